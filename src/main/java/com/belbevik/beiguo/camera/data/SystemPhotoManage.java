/*
 * Wraps the Android MediaStore image table for the camera screen. It launches the system image
 * picker, maps a returned content Uri to a file path, writes a Bitmap into the gallery as a JPEG,
 * deletes a gallery row by its file path, and decodes the most recently modified gallery image as
 * a thumbnail. Every query and write goes through the one ContentResolver taken from the context
 * at construction. The thumbnail lookup refills the shared list before it reads the first entry.
 */
package com.belbevik.beiguo.camera.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.belbevik.beiguo.camera.activity.MyCameraActivity;
import com.belbevik.beiguo.camera.util.ImageUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SystemPhotoManage {

	Context mContext = null;

	private ContentResolver cr;

	/**
	 * Rows from the latest select call, one map per image with the keys "_id" and "path".
	 */
	private ArrayList<HashMap<String, String>> list;

	public SystemPhotoManage(Context context) {
		mContext = context;
		list = new ArrayList<HashMap<String, String>>();
		cr = mContext.getContentResolver();
	}

	/**
	 * mContext must be an Activity, or the cast throws ClassCastException; the chosen image comes
	 * back to that activity's onActivityResult under MyCameraActivity.SYSTEM_PHOTO_RESULT.
	 */
	public void getSystemPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) mContext).startActivityForResult(intent, MyCameraActivity.SYSTEM_PHOTO_RESULT);
	}

	/**
	 * Reads the DATA column of the first row returned for the Uri carried by data.
	 */
	public String uriConvertPath(Intent data) {
		String picturePath;
		// 得到图片的Uri
		Uri selectedImage = data.getData();
		// 得到图片的全路径
		// android多媒体数据库的封装接口
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		Cursor c = mContext.getContentResolver().query(selectedImage,
				filePathColumns, null, null, null);
		c.moveToFirst();
		int columnIndex = c.getColumnIndex(filePathColumns[0]);
		picturePath = c.getString(columnIndex);
		c.close();
		return picturePath;
	}

	/**
	 * 保存到系统
	 */
	public String insertSystemPhoto(Bitmap photoBitmap) {
		// The stored title comes from the current time inside insertImage, not from these empty
		// arguments.
		return insertImage(photoBitmap, "", "");
	}

	/**
	 * 删除系统照片库中的照片
	 */
	public void deleteSystemPhoto(String path) {
		deletePhotoByPath(path);
	}

	/**
	 * 获取系统照片库中的最后一张图
	 */
	public Bitmap getSystemPhotoThumb(int size) {
		String[] projection = new String[] {
				MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATE_MODIFIED };
		// Newest modification first, so the first row that select stores is the latest image.
		String orderby = MediaStore.Images.Media.DATE_MODIFIED + " desc";

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, orderby);
		Bitmap btimap = null;
		if (null != cursor) {
			// Stores every row in list, but only the first entry is used below.
			select(cursor);
			cursor.close();
			if (null != list && list.size() > 0) {
				String path = list.get(0).get("path");
				if (null != path && !"".equals(path)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					// Decodes at a quarter of the width and height, so a 4000x3000 file gives a
					// 1000x750 bitmap, before ImageUtil.zoomImage scales it to size.
					opts.inSampleSize = 4;

					Bitmap bm = BitmapFactory.decodeFile(path, opts);

					if (null != bm) {
						btimap = ImageUtil.zoomImage(bm, size);
						bm.recycle();
					}
				}
			}
		}
		return btimap;
	}

	/**
	 * 通知相册刷新
	 */
	public void updateSystemPhoto() {
		update();
	}

	private final String insertImage(Bitmap source, String title,
			String description) {
		// One timestamp in milliseconds serves as TITLE, DATE_MODIFIED and DATE_TAKEN.
		long dateTaken = System.currentTimeMillis();

		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.TITLE, String.valueOf(dateTaken));
		cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		cv.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken);
		cv.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		cv.put(MediaStore.Images.Media.SIZE, source.getWidth() * source.getHeight());

		Uri tempUri = null;
		try {
			// The row is inserted first to get a Uri, and that Uri's output stream then receives
			// the JPEG bytes at quality 80.
			tempUri = cr.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
			if (source != null) {
				OutputStream imageOut = cr.openOutputStream(tempUri);
				try {
					source.compress(Bitmap.CompressFormat.JPEG, 80, imageOut);
				} finally {
					imageOut.close();
				}

			} else {
				cr.delete(tempUri, null, null);
				tempUri = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (tempUri != null) {
				cr.delete(tempUri, null, null);
				tempUri = null;
			}
		}
		String path = null;
		if (tempUri != null) {
			// Returns the file path the provider assigned to the new row.
			path = uriToPath(tempUri);
		}
		return path;
	}

	/**
	 * 删除指定路径的照片
	 */
	private void deletePhotoByPath(String path) {
		String[] projection = {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN };
		// Matches rows whose DATA equals path exactly; only the first match is deleted, by its
		// _id.
		String selection = MediaStore.Images.Media.DATA + "=?";

		String[] selectionArgs = new String[] { path };

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs, null);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				// Column 0 is _ID, the first entry of projection.
				String _id = cursor.getString(0);
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=" + _id, null);
			}
			cursor.close();
		}
	}

	private void select(Cursor cur) {
		// 只保留本次查询的结果
		list.clear();

		if (cur.moveToFirst()) {

			int _id;

			// Column indexes are looked up once before the loop and reused for every row.
			int image_id_col = cur
					.getColumnIndex(MediaStore.Images.Media._ID);
			int image_data_col = cur
					.getColumnIndex(MediaStore.Images.Media.DATA);
			int image_date_col = cur
					.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
			do {

				_id = cur.getInt(image_id_col);
				String image_path = cur.getString(image_data_col);
				cur.getString(image_date_col);
				HashMap<String, String> hash = new HashMap<String, String>();
				// The id is stored as text so that both values fit in one String map.
				hash.put("_id", _id + "");
				hash.put("path", image_path);
				list.add(hash);

			} while (cur.moveToNext());
		}

	}

	private void update() {
		// Asks the media scanner to scan the single file at the fixed path below.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File("/sdcard/image.jpg")));
		mContext.sendBroadcast(intent);
	}

	private String uriToPath(Uri tempUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// tempUri must name an existing row; the path is read from the DATA column of its first
		// row.
		Cursor actualimagecursor = cr.query(tempUri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		actualimagecursor.close();
		return img_path;
	}
}
