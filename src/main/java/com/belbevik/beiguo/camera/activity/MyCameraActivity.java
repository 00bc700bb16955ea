/*
 * Runs the camera screen: a live preview in MySurfaceView, shooting or picking and cropping an
 * existing image, previewing the result, optionally laying a template overlay over it, and saving
 * the result to the system photo store before passing its path to PublishActivity_. A photo
 * reaches mPhoto from one of two places: the capture callback set in initView, or the crop result
 * in onActivityResult. Either one leads to switchToPreview. Confirm starts PicMontageThread, which
 * reads mPhoto and mCurrentSelectView off the main thread and returns a saved path.
 * WaitSurfaceLoadThread waits until the static preview size is nonzero, then sizes the overlay to
 * match the preview.
 */
package com.belbevik.beiguo.camera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.BaseActivity;
import com.belbevik.beiguo.activity.PublishActivity_;
import com.belbevik.beiguo.activity.StartActivity;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.data.NativeTplBean;
import com.belbevik.beiguo.camera.data.SystemPhotoManage;
import com.belbevik.beiguo.camera.data.TplBean;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.camera.util.MyDateTime;
import com.belbevik.beiguo.camera.view.MySurfaceView;
import com.belbevik.beiguo.camera.view.TemplatePreviewItem;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.view.GuideLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MyCameraActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read here but never written in this class; WaitSurfaceLoadThread loops until both this and
	 * the height are nonzero, and OriginalGalleryAdapter sizes its items from them.
	 */
	public static volatile int gSurfaceViewWidth = 0;
	public static volatile int gSurfaceViewHeight = 0;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp file
	public static String gCurrentPath = "";
	/**
	 * In the SYSTEM_PHOTO_CUT branch, the cropped image is decoded back from this URI.
	 */
	public static Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	public static final int FRAME_REQUEST = 0;
	public static final int TEMPLATE_SELECT_RESULT = 1;
	public static final int DELETE_FRAME_RESULT = 2;
	public static final int SYSTEM_PHOTO_RESULT = 3;
	public static final int SYSTEM_PHOTO_CUT = 4;
	
	SurfaceHolder mSurfaceHolder=null;
	MySurfaceView mSurfaceView=null;
	RelativeLayout mRelativeCameraTopbar=null;
	GuideLayout mLayoutGuide=null;
	ImageView mImageFlash=null;
	ImageView mImageCameraSwitch=null;
	ImageView mImagePhotoPreview=null;
	ImageView mImageCameraConfirm=null;
	ImageView mImageIntoTemplate=null;
	ImageView mImageBack=null;
	ImageView mImageTakePic=null;
	ImageView mImageRetakepic=null;
	ImageView mImageSdcardPhoto=null;
	RelativeLayout mRelativeBottom=null;
	Bitmap mPhoto=null;
	Bitmap mCurrentMontagePhoto=null;
	String mCurrentPhotoPath=null;
	TemplatePreviewItem mCurrentSelectView=null;
	UserInfoBean mUserInfoBean = new UserInfoBean();
	SystemPhotoManage mSystemPhoto= null;
	ArrayList<TplBean> mCurrentTemplateList = new ArrayList<TplBean>();
	int mCurrentTypeId = 0;
	int mCurrentSelectIndex =0;
	int mCurrentPageNum =0;
	/**
	 * Top edge of the bottom bar, recorded in onWindowFocusChanged; the first-time guide is
	 * positioned from it, so it stays 0 until the window has gained focus.
	 */
	int mTakeTop = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycamera);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setBrightness(1.0f);
		// Replaces the default bean with the stored one; onActivityResult later reads the birthday
		// and baby info from it.
		mUserInfoBean = (UserInfoBean)Globle.readSerializeData(this,Globle.USER_INFO_SERIALIZE);
		
		mSystemPhoto = new SystemPhotoManage(this);
		initView();
		// The overlay cannot be sized until the preview has a size, so this thread waits for it
		// and applies the layout afterwards.
		new WaitSurfaceLoadThread().start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(TEMPLATE_SELECT_RESULT==requestCode) {
			if(null == data) {
				return;
			}
			NativeTplBean bean = (NativeTplBean)data.getSerializableExtra("select_tpl");
			if(bean!=null){
				mCurrentSelectView.setVisibility(View.VISIBLE);
				// Builds the overlay image path from the type id and watermark, e.g. type id "01"
				// with watermark "a" gives "01/a.png".
				String path = bean.getTypeid()+File.separator+bean.getWatermark()+".png";
				mCurrentSelectView.setIcon(path, bean.getPercent());
				String birthday = MyDateTime.convertDate(new Date(mUserInfoBean.getBabybirthday()), "yyyy-MM-dd");
				String today = MyDateTime.getCurrentDateTime();
				// The tip is shown only for type id "01" when the stored baby info equals 1; every
				// other template hides it.
				if("01".equals(bean.getTypeid()) && 1==mUserInfoBean.getBabyinfo()) {
					mCurrentSelectView.setTipShow(View.VISIBLE);
				}else{
					mCurrentSelectView.setTipShow(View.GONE);
				}
				 mCurrentSelectView.setTime(birthday, today);
				 mCurrentSelectView.setTitle();
				 mCurrentSelectView.setSubTitle(MyDateTime.getCurrentDateTime());
				 mCurrentSelectView.setViewLayout(bean.getPosition());
			}
		}else if(SYSTEM_PHOTO_RESULT==requestCode) { 
			if(null == data) {
				return;
			}
			// A picked image is not shown directly; it is sent on to the crop step, whose result
			// arrives under SYSTEM_PHOTO_CUT.
			ImageUtil.startPicCut(this);
		}else if(SYSTEM_PHOTO_CUT==requestCode) {
			if(null == data) {
				return;
			}
			Bitmap bmp = ImageUtil.decodeUriAsBitmap(this, imageUri);
			if(null== bmp) {
				Toast.makeText(this, "保存失败，请重试...", Toast.LENGTH_SHORT).show();
				return;
			}
			mPhoto =  bmp;
			// The preview image takes the live preview's layout params, so the still image covers
			// the same area as the camera feed.
			mImagePhotoPreview.setLayoutParams(mSurfaceView.getLayoutParams());
			mImagePhotoPreview.setImageBitmap(mPhoto);
			switchToPreview();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus);
		// Cached here because view positions are only laid out by the time the window gains focus;
		// isFirstTime's guide placement reads it.
		mTakeTop = mRelativeBottom.getTop();
	}
	
    private void setBrightness(float brightness){
    	// The window attribute accepts values from 0 to 1; onCreate passes 1.0 for full brightness
    	// while this screen is shown.
    	WindowManager.LayoutParams lp = getWindow().getAttributes();  
    	lp.screenBrightness = brightness;
    	getWindow().setAttributes(lp);  
    } 
    
	void initView() {
		mSurfaceView = (MySurfaceView)findViewById(R.id.camera_preview);
		// Starts on camera id 0; the switch button's handler reads the id back to choose its icon.
		mSurfaceView.setmCameraId(0);
		mRelativeCameraTopbar = (RelativeLayout)findViewById(R.id.relative_camera_topbar);
		mLayoutGuide = (GuideLayout)findViewById(R.id.layout_guide_camera);
		mCurrentSelectView = (TemplatePreviewItem)findViewById(R.id.template_select);
		mImageFlash = (ImageView)findViewById(R.id.btn_flash);
		// Flash starts at "off", matching the first state in the onClick flash cycle.
		mSurfaceView.setmFlashState("off");
		mImageCameraSwitch = (ImageView)findViewById(R.id.btn_camera_switch);
		// Hides the camera switch button when only one camera was counted.
		switchState();
		mImagePhotoPreview = (ImageView)findViewById(R.id.img_photo_preview);
		mImageBack = (ImageView)findViewById(R.id.img_camera_back);
		mRelativeBottom = (RelativeLayout)findViewById(R.id.relative_camera_bottombar);
		mImageTakePic = (ImageView)findViewById(R.id.img_takepic);
		mImageRetakepic = (ImageView)findViewById(R.id.img_retakepic);
		mImageSdcardPhoto = (ImageView)findViewById(R.id.img_sdcard_photo);
		mImageIntoTemplate = (ImageView)findViewById(R.id.img_into_template);
		mImageCameraConfirm = (ImageView)findViewById(R.id.img_camera_confirm);
		mImageFlash.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mImageCameraSwitch.setOnClickListener(this);
		mImageTakePic.setOnClickListener(this);
		mImageRetakepic.setOnClickListener(this);
		mImageSdcardPhoto.setOnClickListener(this);
		mImageIntoTemplate.setOnClickListener(this);
		mImageCameraConfirm.setOnClickListener(this);
		findViewById(R.id.txt_download_frame).setOnClickListener(this);
		mSurfaceView.setGetPicturePath(new MySurfaceView.GetPicturePath() {
			@Override
			public void picturePath(Bitmap photo) {
				mPhoto = photo;
				mImagePhotoPreview.setLayoutParams(mSurfaceView.getLayoutParams());
				mImagePhotoPreview.setImageBitmap(mPhoto);
				switchToPreview();
				// The guide is considered only while the template button is visible, which
				// switchToPreview just ensured.
				if(View.VISIBLE==mImageIntoTemplate.getVisibility()){
					if(isFirstTime()) {
						mLayoutGuide.setVisibility(View.VISIBLE);
						int coordy = 0;
						if(Globle.getAndroidSDKVersion()>=Build.VERSION_CODES.HONEYCOMB) {
							// Places the guide above the bottom bar. For example, with mTakeTop
							// 1700, a virtual height of 96 and a bar 250 high, this gives 1700 -
							// 96 - 50 = 1554; the older branch would give 1700 - 375 = 1325.
							coordy = mTakeTop-Globle.getVirtualHeight(MyCameraActivity.this) - mRelativeBottom.getHeight()/5;
						}else{
							coordy = mTakeTop - mRelativeBottom.getHeight()*3/2;
						}
						mLayoutGuide.setGuideCoord(R.drawable.pic_guide_camera, 14, 0, coordy, 0, 0);	
					}else{
						mLayoutGuide.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mLayoutGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutGuide.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Returns to shooting mode: the capture and pick buttons come back, and mPhoto is set to null,
	 * so PicMontageThread has nothing to save until the next photo.
	 */
	public void switchToCamera() {
		switchState();
		mImageTakePic.setVisibility(View.VISIBLE);
		mImageSdcardPhoto.setVisibility(View.VISIBLE);
		mImageBack.setVisibility(View.GONE);
		mImagePhotoPreview.setVisibility(View.GONE);
		mPhoto=null;
		mImageRetakepic.setVisibility(View.GONE);
		mImageIntoTemplate.setVisibility(View.GONE);
		mImageCameraConfirm.setVisibility(View.GONE);
		mCurrentSelectView.setVisibility(View.GONE);
	}
	
	/**
	 * Preview mode: hides the capture controls and shows retake, template and confirm. The
	 * overlay's visibility is left to onActivityResult.
	 */
	public void switchToPreview() {
		mImageCameraSwitch.setVisibility(View.GONE);
		mImageTakePic.setVisibility(View.GONE);
		mImageCameraSwitch.setVisibility(View.GONE);
		mImageSdcardPhoto.setVisibility(View.GONE);
		mImagePhotoPreview.setVisibility(View.VISIBLE);
		mImageRetakepic.setVisibility(View.VISIBLE);
		mImageIntoTemplate.setVisibility(View.VISIBLE);
		mImageCameraConfirm.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.img_camera_back:
				mSurfaceView.openPreviewWindow();
				switchToCamera();
				if(mCurrentMontagePhoto!=null)
					mCurrentMontagePhoto.recycle();
				break;
			case R.id.btn_flash:
				// The flash cycles off → on → auto → off; each tap advances one step and swaps the
				// icon to match the new state.
				if(mSurfaceView.getmFlashState().equals("off")){
					mSurfaceView.setmFlashState("on");
					mImageFlash.setImageResource(R.drawable.bt_flash_open);
				}else if(mSurfaceView.getmFlashState().equals("auto")) {
					mSurfaceView.setmFlashState("off");
					mImageFlash.setImageResource(R.drawable.bt_flash_close);
				}else if(mSurfaceView.getmFlashState().equals("on")){
					mSurfaceView.setmFlashState("auto");
					mImageFlash.setImageResource(R.drawable.bt_flash_auto);
				}
				break;
			case R.id.btn_camera_switch:
				// The icon is chosen from the id before the switch, so it shows the camera that
				// the next tap will select.
				if(mSurfaceView.getmCameraId()==1){
					mImageCameraSwitch.setImageResource(R.drawable.pic_camera_switch_back);
				}else{
					mImageCameraSwitch.setImageResource(R.drawable.pic_camera_switch_front);
				}
				mSurfaceView.switchCamera();
				break;
			case R.id.img_takepic:
				mSurfaceView.takePicture();
				break;
			case R.id.img_into_template:
				Intent intent = new Intent(MyCameraActivity.this,TemplateSelectActivity.class);
				startActivityForResult(intent, TEMPLATE_SELECT_RESULT);
				break;
			case R.id.txt_download_frame:
				// The result for FRAME_REQUEST has no branch in onActivityResult, so nothing
				// happens when it returns.
				startActivityForResult(new Intent(this, DownLoadFrameActivity.class), FRAME_REQUEST);
				break;
			case R.id.img_retakepic:
				if(mCurrentMontagePhoto!=null && !mCurrentMontagePhoto.isRecycled())
					mCurrentMontagePhoto.recycle();
				// Clears the chosen overlay so that a retaken photo starts without a template.
				mCurrentSelectView.clearIcon();
				mSurfaceView.openPreviewWindow();
				// Recycled before switchToCamera drops the reference to it.
				if(mPhoto!=null && !mPhoto.isRecycled())
					mPhoto.recycle();
				switchToCamera();
				break;
			case R.id.img_sdcard_photo:
				ImageUtil.startPicCut(this);
				break;
			case R.id.img_camera_confirm:
				// Saving happens in PicMontageThread. The screen changes only if a path comes
				// back; until the thread completes, a second tap saves nothing more.
				mImageCameraConfirm.setEnabled(false);
				new PicMontageThread().start();
				break;
		}
	}
	
	private void switchState() {
		// Reads a camera count kept statically in StartActivity; it is reapplied every time the
		// screen returns to camera mode.
		if(StartActivity.gCameraCount==1){
			mImageCameraSwitch.setVisibility(View.GONE);
		}else{
			mImageCameraSwitch.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Switches on the event's key code; the return still goes through super, so the
		// framework's own back handling runs after finish.
		switch(event.getKeyCode()){
		case KeyEvent.KEYCODE_BACK:
			mSurfaceView.closeCamera();
			// Saves the template list before finishing, so that it is kept when the user leaves
			// with back.
			saveLastTemplate();
			if(null!= mPhoto && !mPhoto.isRecycled())
				mPhoto.recycle();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Puts the overlay onto the photo and inserts the result into the system photos; run's result,
	 * a path or null, is handed to complete.
	 */
	class PicMontageThread extends MyThread{
		@Override
		public void prepare() {
		}
		@Override
		public Object run() {
			String imagePath=null;
			// With no photo, imagePath stays null and complete only re-enables the confirm button.
			if(null!=mPhoto) {
				if(mCurrentSelectView.getVisibility()==View.GONE || null == mCurrentSelectView) { // 用户未选择相框
					mCurrentMontagePhoto = mPhoto;
					imagePath = mSystemPhoto.insertSystemPhoto(mPhoto);
				}else{
					// The overlay's position inside its parent, scaled from the preview to the photo,
					// is the offset where it is drawn, scaled likewise, onto the photo.
					float scale = (float) mPhoto.getWidth() / mCurrentSelectView.getWidth();
					int left =Math.round(mCurrentSelectView.mRelativeTip.getLeft()*scale);
					int top = Math.round(mCurrentSelectView.mRelativeTip.getTop()*scale);
					Bitmap overview = ImageUtil.getScaleImgByWidth(ImageUtil.viewConvertBitmap(mCurrentSelectView.mRelativeTip), mCurrentSelectView.mRelativeTip.getWidth()*scale);
					mCurrentMontagePhoto = ImageUtil.montage(overview, mPhoto,left,top);
					// If montage returns null, nothing is inserted and imagePath stays null.
					if(null!=mCurrentMontagePhoto) {
						imagePath = mSystemPhoto.insertSystemPhoto(mCurrentMontagePhoto);
					}
				}
			}
			return imagePath;
		}
		@Override
		public void complete(Object invalue) {
			// Re-enabled before the path check, so a failed save lets the user tap confirm again.
			mImageCameraConfirm.setEnabled(true);
			if(null != invalue) {
				mCurrentPhotoPath=String.valueOf(invalue);
				// Shows the composited image and hands its saved path to the publish screen under
				// "photo_path", then closes this screen.
				mImagePhotoPreview.setImageBitmap(mCurrentMontagePhoto);
				Intent intent = new Intent(MyCameraActivity.this, PublishActivity_.class);
				intent.putExtra("photo_path", mCurrentPhotoPath);
				startActivity(intent);
				finish();
			}
		}
	}
	
	class WaitSurfaceLoadThread extends MyThread{
		@Override
		public void prepare() {
		}
		@Override
		public Object run() {
			int count=0;
			// Spins until both static sizes are nonzero. The counter caps the loop at
			// Integer.MAX_VALUE iterations, so it cannot run forever.
			while(true){
				count++;
				if(count==Integer.MAX_VALUE)
					break;
				if(gSurfaceViewWidth!=0 && gSurfaceViewHeight!=0)
					break;
			}
			try {
				// After the size appears, waits another 200 ms before complete applies the layout.
				Thread.currentThread().sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public void complete(Object invalue) {
			// Gives the overlay the same layout params as the preview, so its coordinates line up
			// with the photo area that PicMontageThread scales from.
			mCurrentSelectView.setLayoutParams(mSurfaceView.getLayoutParams());
		}
	}
	
	private void saveLastTemplate() {
		// Uses the list stored under key 0 of the shared template map; a missing or empty list is
		// not written, so the last saved copy is kept.
		ArrayList<NativeTplBean> lastTemplateList = StartActivity.gNativeTplMap.get(0);
		if(lastTemplateList!=null && lastTemplateList.size()>0){
			Globle.serializeData(this, lastTemplateList, Globle.LAST_TEMPLATE_SERIALIZE);
		}
	}
	
	/**
	 * Reads the flag with a default of true and then clears it, so it returns true only on the
	 * first call for this preference store; each call consumes the flag.
	 */
	private boolean isFirstTime() {
		String key = "main_first_camera";
		boolean isFirstTime = Globle.getPref(this, key, true);
		Globle.setPref(this, key, false);
		return isFirstTime;
	}
	
}
