/*
 * Publishes a post of text and an optional photo, then shares it to WeChat Moments and Sina Weibo.
 * onCreate reads the photo path from the intent, and LoadBitmap decodes a small preview on a
 * worker thread. The publish button starts UploadPictureThread. Its complete() stores the server
 * reply in PUBLISH_ITEM, builds an article link from the returned id, and passes it to share() for
 * each ticked platform. A share box can only be ticked on a platform that is already authorized.
 * Otherwise the click unticks it and starts authorization, and platformActionListener ticks it
 * again through checked() once authorization completes.
 */
package com.belbevik.beiguo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.PublishItem;
import com.belbevik.beiguo.data.UploadPictureBean;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;

import java.util.HashMap;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class PublishActivity extends BaseActivity {
	private static String TAG = "PublishActivity";
	
	/**
	 * Static, so the last upload result (null after a failed one) can still be read after this
	 * screen finishes.
	 */
	public static PublishItem PUBLISH_ITEM = null;

	TopBarView mTopBar;

	ImageView mImagePublish;

	EditText mEditPublicContent;
	CheckBox chkShareMoments, chkShareWeibo;

	private Context context;
	Platform momentsPlatform, weiboPlatform;
	/**
	 * Written by LoadBitmap on its worker, shown in its complete(), and recycled in onDestroy.
	 */
	Bitmap mCurrBitmap = null;
	/**
	 * Comes from the "photo_path" extra and may be null; null and empty both mean a post with text
	 * only.
	 */
	String mPhotoPath = "";
	/**
	 * One bean is reused for every upload; each run overwrites both its content and its picture
	 * path.
	 */
	UploadPictureBean uploadPic = new UploadPictureBean();

	ProgressDialog mLoading = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		context = this;

		// The SDK is initialised before getPlatform, which needs it.
		ShareSDK.initSDK(context);
		momentsPlatform = ShareSDK.getPlatform(context, WechatMoments.NAME);
		weiboPlatform = ShareSDK.getPlatform(context, SinaWeibo.NAME);

		mPhotoPath = getIntent().getStringExtra("photo_path");

		initView();
		initTopBar();

		momentsPlatform.setPlatformActionListener(platformActionListener);
		weiboPlatform.setPlatformActionListener(platformActionListener);
	}
	
	private void initView() {
		mTopBar = (TopBarView) findViewById(R.id.topbar_publish);
		mImagePublish = (ImageView) findViewById(R.id.img_publish_image);
		mEditPublicContent = (EditText) findViewById(R.id.edit_publish_content);

		chkShareMoments = (CheckBox) findViewById(R.id.chk_share_pengyouquan);
		chkShareWeibo = (CheckBox) findViewById(R.id.chk_share_weibo);
		chkShareMoments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A box never stays ticked for an unauthorized platform: it is unticked here, and
				// onComplete ticks it again only after authorization succeeds.
				if (chkShareMoments.isChecked() && !momentsPlatform.isValid()) {
					chkShareMoments.setChecked(false);
					momentsPlatform.authorize();
				}
			}
		});
		chkShareWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkShareWeibo.isChecked() && !weiboPlatform.isValid()) {
					chkShareWeibo.setChecked(false);
					weiboPlatform.authorize();
				}
			}
		});

		// Decoding runs off the UI thread; complete() then shows the preview or hides the image
		// view.
		new LoadBitmap().start();
	}

	private void initTopBar() {
		Button btn_publish = new Button(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.rightMargin = 20;
		btn_publish.setLayoutParams(lp);
		btn_publish.setBackgroundResource(R.drawable.bt_publish);
		mTopBar.setRightView(btn_publish);
		btn_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mEditPublicContent.getText().toString();
				// Either non-empty text or a photo is enough to publish; with both empty only the
				// failure toast is shown.
				if ((content != null && !"".equals(content))

				|| (mPhotoPath != null && !"".equals(mPhotoPath))) {

					new UploadPictureThread(mPhotoPath, content).start();

				} else {

					Toast.makeText(
							PublishActivity.this,
							getResources().getString(R.string.publish_failure),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * AndroidAnnotations runs this on the UI thread, so the platform listener can call it from
	 * whatever thread delivers the callback.
	 */
	@UiThread
	void checked(CheckBox checkBox) {
		checkBox.setChecked(true);
	}

	class LoadBitmap extends MyThread {

		public LoadBitmap() {

		}

		@Override
		public void prepare() {

		}

		@Override
		public Object run() {

			if (mPhotoPath != null && !"".equals(mPhotoPath)) {

				// RGB_565 takes 2 bytes per pixel instead of 4, and inSampleSize 4 cuts each side
				// to a quarter: a 4000x3000 photo decodes as 1000x750.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.inSampleSize = 4;
				// The preview is then scaled to a quarter of the screen width, for example 270 px
				// on a 1080 px screen.
				int maxWidth = Globle.gScreenWidth / 4;
				// decodeFile returns null for a file it cannot read, and complete() then hides the
				// image view.
				mCurrBitmap = BitmapFactory.decodeFile(mPhotoPath, opt);
				mCurrBitmap = ImageUtil
						.getScaleImgByWidth(mCurrBitmap, maxWidth);
			}
			return null;
		}

		@Override
		public void complete(Object obj) {
			if (mCurrBitmap == null) {

				mImagePublish.setVisibility(View.GONE);
			}

			else {

				mImagePublish.setVisibility(View.VISIBLE);
				mImagePublish.setImageBitmap(mCurrBitmap);
			}
		}

	}

	class UploadPictureThread extends MyThread {

		String photoPath = "";
		String content = "";

		public UploadPictureThread(String photoPath, String content) {
			this.photoPath = photoPath;
			this.content = content;
		}

		@Override
		public void prepare() {
			mLoading = ProgressDialog.show(PublishActivity.this, "提示",
					"正在发布，请稍候...", true, true);
		}

		@Override
		public Object run() {
			String url = DataUrl.PICTURE_UPLOAD;
			uploadPic.setContent(content);

			if (mPhotoPath != null && !"".equals(mPhotoPath)) {
				uploadPic.setPicturePath(mPhotoPath);
			
			} else {
				// An empty picture path tells the upload that the post carries text only.
				uploadPic.setPicturePath("");
			}
			// The returned object reaches complete() and is cast there to PublishItem, so null
			// means the upload failed.
			return new DownLoadDataLib(PublishActivity.this, "")
			.publishArticle(url, uploadPic);
		}

		@Override
		public void complete(Object obj) {

			// Dismisses the dialog that prepare() opened.
			mLoading.cancel();
			PUBLISH_ITEM = (PublishItem) obj;
			if (PUBLISH_ITEM != null) {
				// aid stays 0 when the reply has no values, and the link then stays empty. With an
				// id of 57, the link becomes ARTICLE_URL followed by 57.
				int aid = 0;
				DongTaiItem dongTaiItem = PUBLISH_ITEM.getValues();
				if (dongTaiItem != null) {
					aid = dongTaiItem.getDatainfo().getId();
				}
				String url = "";
				if (aid > 0) {
					url = DataUrl.ARTICLE_URL + aid;
				}
				share(content, mPhotoPath, url);
				Toast.makeText(context, "发布成功", Toast.LENGTH_LONG).show();
				// The screen closes only on success, so after a failure the user can press publish
				// again.
				finish();
			} else {
				Toast.makeText(context, "发布失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	PlatformActionListener platformActionListener = new PlatformActionListener() {

		// Errors and cancels are only logged, so the box stays unticked and the user must click it
		// again to retry authorization.
		public void onError(Platform platform, int action, Throwable t) {
			Log.i(TAG, String.format(
					"PlatformActionListener.onError(). platform.getName(): %s, action: %s, t: %s",
					platform.getName(), action, t));
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

			Log.i(TAG, String.format(
					"PlatformActionListener.onComplete(). platform.getName(): %s, action: %s, res: %s",
					platform.getName(), action, res));
			// Only ACTION_AUTHORIZING checks the box again for the platform that completed; other actions
			// are only logged.
			if (action == Platform.ACTION_AUTHORIZING) {
				if (platform.getName().equals(WechatMoments.NAME)) {
					checked(chkShareMoments);
				} else if (platform.getName().equals(SinaWeibo.NAME)) {
					checked(chkShareWeibo);
				}
			}
		}

		public void onCancel(Platform platform, int action) {
			Log.i(TAG, String.format(
					"PlatformActionListener.onCancel(). platform.getName(): %s, arg1: %s",
					platform.getName(), action));
		}
	};

	private void share(String text, String imagePath, String url) {
		// The tick state is read when sharing, and the click handlers only allow a tick once the
		// platform is valid.
		if (chkShareMoments.isChecked()) {
			// 分享到微信朋友圈
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE); // 网页链接
			String textWechat = text;
			// With no text, the app name is used as the title of the webpage share.
			if (TextUtils.isEmpty(textWechat)) {
				textWechat = getString(R.string.app_name);
			}
			sp.setTitle(textWechat);
			sp.setImagePath(imagePath);
			sp.setUrl(url);
			momentsPlatform.share(sp);
		}
		if (chkShareWeibo.isChecked()) {
			// 尝试分享到新浪微博
			Platform.ShareParams sp = new Platform.ShareParams();
			// Weibo gets the text and the link in one string, such as "hello " followed by the
			// link; with no link it ends in a trailing space.
			sp.setText(text + " " + url);
			sp.setImagePath(imagePath);
			weiboPlatform.share(sp);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (mCurrBitmap != null && !mCurrBitmap.isRecycled()) {
			mCurrBitmap.recycle();
		}
	}

}
