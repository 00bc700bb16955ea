/*
 * Static image helpers used around the camera and templates. Network images are fetched with
 * HttpURLConnection into a file under Globle.getPath and reused from disk afterwards;
 * getBitmapFromUrl chains download, decode and width scaling. The rest scale, rotate, compose and
 * decode bitmaps, and startPicCut sends a gallery crop sized to the camera preview back to
 * MyCameraActivity. Failures are logged and reported as null or an empty path rather than thrown.
 */
package com.belbevik.beiguo.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.belbevik.beiguo.camera.activity.MyCameraActivity;
import com.belbevik.beiguo.camera.data.Globle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：下载与缓存、缩放、旋转、合成、裁剪
 */
public class ImageUtil {

	/**
	 * Connect and read timeouts of 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	/************************** 下载 *************************/

	/**
	 * 取网络图片：先下载到 getPath/folder/文件名（已下载过就直接用），再按宽度缩放。
	 * width 为 0 时保持原尺寸；下载或解码失败返回 null。
	 */
	public static Bitmap getBitmapFromUrl(Context context, String url, float width, String folder) {
		String path = downloadBitmap(context, url, Globle.getPath(context), folder);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// decodeFile returns null for a corrupt file, and getScaleImgByWidth passes null through.
		Bitmap b = BitmapFactory.decodeFile(path);
		Bitmap scaled = getScaleImgByWidth(b, width);
		// The original is recycled only when scaling made a new bitmap, so an unscaled result
		// stays usable.
		if (b != null && b != scaled) {
			b.recycle();
		}
		return scaled;
	}

	/**
	 * 下载图片到 dir/folder/getFileName(url)，文件已存在时不再下载。
	 * 返回本地路径，失败返回 ""。
	 */
	public static String downloadBitmap(Context context, String url, String dir, String folder) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		File file = new File(dir + File.separator + folder + File.separator + getFileName(url));
		// The cache key is only the last URL segment, so two URLs ending in the same name share
		// one file.
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return download(url, file) ? file.getAbsolutePath() : "";
	}

	/**
	 * 下载图片到 savePath/fileName（已有同名文件时覆盖）。
	 * 返回本地路径，失败返回 ""。
	 */
	public static String downloadBitmapTo(Context context, String url, String savePath, String fileName) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		File file = new File(savePath + File.separator + fileName);
		// There is no existence check here, so the file is downloaded again and replaced.
		return download(url, file) ? file.getAbsolutePath() : "";
	}

	/**
	 * 把 url 的内容写入 file；失败时删除写了一半的文件
	 */
	private static boolean download(String url, File file) {
		File dir = file.getParentFile();
		// Creates missing parent folders, such as the thumb folder on first use.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only HTTP 200 is saved; any other status leaves ok false.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				Globle.copyStream(in, out);
				ok = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Globle.close(in);
			Globle.close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!ok) {
			// Removes a partial file so that downloadBitmap's existence check never reuses it.
			file.delete();
		}
		return ok;
	}

	/**
	 * url 中最后一个 "/" 之后的文件名
	 */
	public static String getFileName(String url) {
		// Example: ".../img/a.jpg" gives "a.jpg"; with no slash, lastIndexOf returns -1 and the
		// whole string is kept.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 图片文件的尺寸文字 "宽x高"（只读文件头，不解码像素）；读不出时宽高为 0 或 -1
	 */
	public static String getBitmapSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are read, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth + "x" + options.outHeight;
	}

	/************************** 缩放与变换 *************************/

	/**
	 * 按宽度等比缩放；width 不大于 0 时原样返回，宽度已相同时可能返回原图对象
	 */
	public static Bitmap getScaleImgByWidth(Bitmap bitmap, float width) {
		if (bitmap == null || width <= 0) {
			return bitmap;
		}
		float scale = width / bitmap.getWidth();
		// Example: 400x300 scaled to width 200 gives scale 0.5 and height 150.
		int newHeight = Math.round(bitmap.getHeight() * scale);
		return Bitmap.createScaledBitmap(bitmap, Math.round(width), newHeight, true);
	}

	/**
	 * 等比缩放到 width x height 之内；宽或高为 0 时原样返回
	 */
	public static Bitmap getScaleImgBySize(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The smaller factor keeps both sides inside the box: 400x300 into 200x200 uses min(0.5,
		// 0.667) = 0.5, giving 200x150.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int newWidth = Math.round(bitmap.getWidth() * scale);
		int newHeight = Math.round(bitmap.getHeight() * scale);
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * 取居中的正方形缩略图，边长 size
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int size) {
		// Crops the centre to a square of side size and scales it.
		return ThumbnailUtils.extractThumbnail(bitmap, size, size);
	}

	/**
	 * 字节数据（如相机返回的 JPEG）解码成位图，失败返回 null
	 */
	public static Bitmap byteToBiamap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 顺时针旋转 degrees 度（负数为逆时针）
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap with the matrix sizes the output to the rotated bounds, so 90 degrees swaps
		// width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读取 assets 中的图片，失败返回 null
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName, BitmapFactory.Options options) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			// options may be null for a default decode.
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			Globle.close(is);
		}
	}

	/**
	 * 把 View 当前的样子画成位图（大小同 View）
	 */
	public static Bitmap viewConvertBitmap(View view) {
		// The view must already be laid out, because its current width and height set the bitmap
		// size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 合成：把 front（相框文字）画到 background（照片）的 (x, y) 处，返回新位图，两张原图不变
	 */
	public static Bitmap montage(Bitmap front, Bitmap background, int x, int y) {
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		// front is drawn over the background, and any part beyond the background's edges is
		// clipped.
		canvas.drawBitmap(front, x, y, null);
		return result;
	}

	/**
	 * 读取 uri 指向的图片，失败返回 null
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			Globle.close(is);
		}
	}

	/************************** 裁剪 *************************/

	/**
	 * 从相册选一张图并裁剪成相机预览的宽高比，结果写到 MyCameraActivity.imageUri，
	 * 以 SYSTEM_PHOTO_CUT 返回（MyCameraActivity 再从 imageUri 读取）
	 */
	public static void startPicCut(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，outputX outputY 是裁剪图片宽高，都取预览画面的大小
		intent.putExtra("aspectX", MyCameraActivity.gSurfaceViewWidth);
		intent.putExtra("aspectY", MyCameraActivity.gSurfaceViewHeight);
		intent.putExtra("outputX", MyCameraActivity.gSurfaceViewWidth);
		intent.putExtra("outputY", MyCameraActivity.gSurfaceViewHeight);
		intent.putExtra("scale", true);
		// 大图不经 Intent 返回，写到文件
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, MyCameraActivity.imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, MyCameraActivity.SYSTEM_PHOTO_CUT);
	}
}
