/*
 * Shows a local image file whose path arrives in the "display_path" extra, and can copy that file
 * into the app's BeiguoFile folder. onCreate checks the path, and initView wires the save and
 * image taps and then starts LoadBitmap. LoadBitmap decodes and scales the file into mBitmap; its
 * complete either shows the bitmap or a failure toast. Tapping the image or destroying the
 * activity recycles mBitmap.
 */
package com.belbevik.beiguo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.util.MyThread;

import java.io.File;

public class DisplayImageActivity extends BaseActivity
{
	String mPath = "";
	ImageView mImage = null;
	ImageView mImageSave = null;
	Bitmap mBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_displayimage);

		mPath = getIntent().getStringExtra("display_path");
		Log.e("path", ImageUtil.getBitmapSize(mPath) + "--");
		// With a null or empty path, no view is wired and no load starts; only a toast appears and
		// the activity stays open.
		if (mPath != null && !"".equalsIgnoreCase(mPath))
		{
			initView();
		}
		else
		{
			Toast.makeText(this, "图片不存在...", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView()
	{
		mImage = (ImageView) findViewById(R.id.img_display_bitmap);
		mImageSave = (ImageView) findViewById(R.id.img_display_save);

		mImageSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Saving copies the source file rather than the bitmap, but it still requires a
				// decoded bitmap to exist.
				if (mBitmap == null || mPath == null || "".equals(mPath))
				{
					Toast.makeText(DisplayImageActivity.this, "保存失败...", Toast.LENGTH_SHORT).show();
					return;
				}
				downLoad();
			}
		});

		mImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mImage.setVisibility(View.GONE);
				if (mBitmap != null)
				{
					mBitmap.recycle();
				}
				finish();
			}
		});

		new LoadBitmap().start();
	}

	private void downLoad()
	{
		File sourceFile = new File(mPath);
		// The copy keeps the source file name and goes under Globle.getPath plus BeiguoFile, with
		// the folder created first if it is missing.
		String dirString = Globle.getPath(this) + File.separator + Globle.BeiguoFile;
		File targetDir = new File(dirString);
		if (!targetDir.exists())
		{
			targetDir.mkdirs();
		}
		String target = dirString + File.separator + sourceFile.getName();
		File targetFile = new File(target);
		if (Globle.copyFile(sourceFile, targetFile))
		{
			Toast.makeText(this, "图片保存到" + targetFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	class LoadBitmap extends MyThread
	{

		@Override
		public void prepare()
		{
			super.prepare();
		}

		@Override
		public Object run()
		{
			// Decoding uses RGB_565 at half size. A 2000x1000 file decodes to 1000x500 at 2 bytes
			// per pixel before being scaled to screen width.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = 2;
			try
			{
				Bitmap b = BitmapFactory.decodeFile(mPath, options);
				mBitmap = ImageUtil.getScaleImgByWidth(b, Globle.gScreenWidth);
				// The intermediate bitmap is recycled only when scaling returned a different
				// object, so mBitmap itself is never recycled here.
				if (b != null && b != mBitmap)
				{
					b.recycle();
				}
			}
			catch (Error e)
			{
				// Errors such as OutOfMemoryError are caught, which leaves mBitmap null so that
				// complete shows the load-failure toast.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void complete(Object obj)
		{
			super.complete(obj);
			if (mBitmap != null)
			{
				mImage.setImageBitmap(mBitmap);
			}
			else
			{
				Toast.makeText(DisplayImageActivity.this, "图片加载失败...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mImage != null)
		{
			mImage.setVisibility(View.GONE);
		}
		// Frees the decoded bitmap when the screen closes.
		if (mBitmap != null)
		{
			mBitmap.recycle();
		}
	}

}
