package com.belbevik.beiguo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLegacyBitmap;

/** Stand-ins for the parts of a device the host lacks: its media store, its pictures, its image code. */
public final class Device {

	private Device() {
	}

	/** The device's media store, registered under its authority. */
	public static MediaProvider mediaStore() {
		return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The device's media store: each scanned or inserted image is a file, its path the row's DATA column. */
	public static class MediaProvider extends ContentProvider {
		public final ArrayList<File> files = new ArrayList<File>();

		private Uri add(File file) {
			files.add(file);
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
			ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
			resolver.registerOutputStreamSupplier(uri, () -> stream(() -> new FileOutputStream(file)));
			resolver.registerInputStreamSupplier(uri, () -> stream(() -> new FileInputStream(file)));
			return uri;
		}

		private static <T> T stream(Callable<T> open) {
			try {
				return open.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { files.get((int) ContentUris.parseId(uri) - 1).getPath() });
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/** A blank JPEG picture of this size, as a camera or a gallery hands one over. */
	public static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return out.toByteArray();
	}

	/** Such a picture in a new file of the app's cache. */
	public static File photo(int width, int height) {
		try {
			File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
			Files.write(file.toPath(), jpeg(width, height));
			return file;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Reads an image file as the device does (Robolectric's own decoder reads streams only). */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
			return nCreate(new FileInputStream(fd), new byte[4096], animated, src);
		}
	}

	/** The device's bitmaps: the host's cannot draw a scaled RGB_565 bitmap, so such bitmaps scale as ARGB_8888. */
	@Implements(Bitmap.class)
	public static class ScaledBitmap extends ShadowLegacyBitmap {
		@Implementation
		protected static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
			return ShadowLegacyBitmap.createScaledBitmap(src.getConfig() == Bitmap.Config.RGB_565
					? src.copy(Bitmap.Config.ARGB_8888, false) : src, width, height, filter);
		}
	}

	/** The device's check for SDK sandbox activities, which the host cannot answer (LocalActivityManager asks it). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
