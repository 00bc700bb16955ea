/*
 * Collects static helpers shared across the app: screen metrics cached in public fields, default
 * SharedPreferences access, object serialization to private files, and recursive size, delete and
 * copy for files under the app directory. It also computes ages and day differences between
 * yyyy-MM-dd dates. The only state is gScreenWidth and gScreenHeight, which stay 0 until
 * getScreenWH runs.
 */
package com.belbevik.beiguo.camera.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belbevik.beiguo.util.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 全局数据与工具方法：屏幕尺寸、偏好设置、序列化、文件操作、日期计算
 */
public class Globle {

	/**
	 * 屏幕宽高（像素），由 getScreenWH 在启动时写入
	 */
	public static int gScreenWidth = 0;
	public static int gScreenHeight = 0;

	/**
	 * 序列化文件名（保存在应用私有目录，不在 getPath 之下，清理缓存不会删除）
	 */
	public static final String USER_INFO_SERIALIZE = "user_info.ser";
	public static final String LAST_TEMPLATE_SERIALIZE = "last_template.ser";

	/**
	 * getPath 下的子目录：缩略图/下载图片、相框模板、保存的图片
	 */
	public static final String THUMB = "thumb";
	public static final String TEMPLATE = "template";
	public static final String BeiguoFile = "beiguo";

	/************************** 偏好设置 *************************/

	public static boolean getPref(Context context, String key, boolean defValue) {
		// All the preference helpers use the default SharedPreferences file, so their keys share
		// one namespace.
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	public static int getPref(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static String getPref(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static void setPref(Context context, String key, boolean value) {
		// commit writes synchronously and blocks until the file is written.
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/************************** 序列化 *************************/

	/**
	 * 把对象序列化到应用私有文件 fileName
	 */
	public static void serializeData(Context context, Object object, String fileName) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier file of that name; an IOException is logged and
			// not rethrown.
			oos = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			oos.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(oos);
		}
	}

	/**
	 * 读取序列化的对象，没有保存过或读取失败时返回 null
	 */
	public static Object readSerializeData(Context context, String fileName) {
		// Checked first, so a file that was never saved returns null without logging an exception.
		if (!context.getFileStreamPath(fileName).exists()) {
			return null;
		}
		Object object = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(fileName));
			// Callers cast the result, so the file must hold the type they expect.
			object = ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			close(ois);
		}
		return object;
	}

	public static void deleteSerializeData(Context context, String fileName) {
		context.deleteFile(fileName);
	}

	/************************** 文件 *************************/

	/**
	 * 应用的文件目录（外部存储上的应用目录，没有外部存储时用缓存目录），不带结尾的分隔符。
	 * 下载的图片、相框模板、保存的图片都放在它下面，设置页“清理缓存”会删除整个目录。
	 */
	public static String getPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 文件或目录（含子目录）的总字节数
	 */
	public static long getFileSize(File file) {
		long size = 0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Recurses into subdirectories; an unreadable directory (listFiles returns
					// null) counts as 0.
					size += getFileSize(f);
				}
			}
		} else {
			size = file.length();
		}
		return size;
	}

	/**
	 * 字节数转成可读文字，例如 512B、1.50K、2.25M、1.00G
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 1536 gives 1.50K and 3 * 1024 * 1024 gives 3.00M; 1024 * 1024 * 1024 is 2^30
		// and fits in an int.
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1024 * 1024) {
			return df.format(fileS / 1024.0) + "K";
		} else if (fileS < 1024 * 1024 * 1024) {
			return df.format(fileS / (1024.0 * 1024)) + "M";
		}
		return df.format(fileS / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * 删除文件或目录（连同其中的全部内容）
	 */
	public static boolean deleteDir(File dir) {
		// Children are deleted first because File.delete fails on a non-empty directory; the
		// result reports only the top entry.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteDir(f);
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 复制文件，成功返回 true
	 */
	public static boolean copyFile(File source, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			copyStream(in, out);
			// true is returned after the full copy; finally still closes both streams, and close
			// errors are only logged.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 删除存储卡上的一个文件
	 */
	public static boolean deleteFileFromSD(String path) {
		return new File(path).delete();
	}

	/**
	 * 把 in 的内容全部写入 out
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 at the end of the stream, and each pass writes only len bytes of the 8
		// KB buffer.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	public static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/************************** 屏幕与系统 *************************/

	/**
	 * 记录屏幕宽高到 gScreenWidth、gScreenHeight
	 */
	public static void getScreenWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		gScreenWidth = dm.widthPixels;
		gScreenHeight = dm.heightPixels;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 虚拟按键（导航栏）占用的高度：屏幕真实高度减去可用高度
	 */
	public static int getVirtualHeight(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		DisplayMetrics realDm = new DisplayMetrics();
		display.getRealMetrics(realDm);
		return realDm.heightPixels - dm.heightPixels;
	}

	/************************** 日期 *************************/

	/**
	 * 从 date1 到 date2（yyyy-MM-dd）的年龄文字，例如 "1岁2个月3天"；为 0 的部分不显示
	 */
	public static String getDate(String date1, String date2) {
		Calendar from = parseDay(date1);
		Calendar to = parseDay(date2);
		if (from == null || to == null) {
			return "";
		}
		// age holds years, months and days, in that order.
		int[] age = DateTime.getAge(from, to);
		int years = age[0];
		int months = age[1];
		int days = age[2];
		String str = "";
		if (years > 0) {
			str += years + "岁";
		}
		if (months > 0) {
			str += months + "个月";
		}
		// Zero parts are skipped, but days is written when nothing else is: the same day gives
		// "0天", and 1 year 0 months 5 days gives "1岁5天".
		if (days > 0 || "".equals(str)) {
			str += days + "天";
		}
		return str;
	}

	/**
	 * 从 date1 到 date2（yyyy-MM-dd）相差的天数
	 */
	public static long getDays(String date1, String date2) {
		Calendar from = parseDay(date1);
		Calendar to = parseDay(date2);
		if (from == null || to == null) {
			return 0;
		}
		// 四舍五入，避开夏令时造成的 23/25 小时
		long diff = to.getTimeInMillis() - from.getTimeInMillis();
		// For example, a 23-hour span is 0.958 days and rounds to 1; a date1 later than date2
		// gives a negative count.
		return Math.round(diff / (24 * 60 * 60 * 1000.0));
	}

	private static Calendar parseDay(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c;
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable string yields null, which the two callers turn into "" or 0.
			return null;
		}
	}
}
