/*
 * Runs a camera preview on this surface and turns captures into bitmaps for a GetPicturePath
 * listener. When the surface is created, initSurfaceView opens the camera by mCameraId, sets sizes
 * from StartActivity.gCameraConfig and restarts the preview. takePicture autofocuses then captures
 * on the back camera, or captures directly on the front. The JPEG callback starts SavePicThread,
 * which decodes, scales and rotates the image. mFlagTakePic is cleared when a capture starts and
 * set again only in SavePicThread.complete, so one capture runs at a time and orientation tracking
 * pauses meanwhile.
 */
package com.belbevik.beiguo.camera.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.StartActivity;
import com.belbevik.beiguo.camera.activity.MyCameraActivity;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.data.SystemPhotoManage;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.util.MyThread;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	Camera mCamera = null;
	SurfaceHolder mSurfaceHolder = null;
	Camera.Parameters mParameters = null;
	Context mContext = null;
	String mPicPath = "";
	OrientationEventListener mOrientationEventListener = null;
	/**
	 * This holds the shooting angle set by the orientation listener: 0, 90, 180 or 270.
	 */
	private int mAngulation = 0;

	Bitmap mPhotoFrame = null;
	int mFrameWidth = 0;
	int mFrameHeight = 0;

	SystemPhotoManage mPhotoManage = null;

	/**
	 * This is true when no capture is in flight. takePicture clears it, and SavePicThread.complete
	 * sets it again.
	 */
	private boolean mFlagTakePic = true;
	// 闪光灯默认状态
	public String mFlashState = "";

	public String getmFlashState() {
		return mFlashState;
	}

	public void setmFlashState(String mFlashState) {
		this.mFlashState = mFlashState;
	}

	// cameraId
	public int mCameraId = 0;

	public int getmCameraId() {
		return mCameraId;
	}

	public void setmCameraId(int mCameraId) {
		this.mCameraId = mCameraId;
	}

	// 获得返回的bitmap
	private GetPicturePath mGetPicturePath;

	public interface GetPicturePath {
		public void picturePath(Bitmap bitmap);
	}

	public void setGetPicturePath(GetPicturePath getPicturePath) {
		mGetPicturePath = getPicturePath;
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPhotoManage = new SystemPhotoManage(mContext);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 初始化，打开相机并设置参数
	 * 
	 * @param cameraId
	 *            : 相机id
	 * @param holder
	 *            : 显示相机预览的surfaceView
	 */
	void initCameraParameters(int cameraId, SurfaceHolder holder) {
		try {

			// Any earlier camera and orientation listener are released first, since the camera
			// cannot be reopened while it is still held.
			closeCamera();

			mCamera = Camera.open(cameraId);
			mCamera.setPreviewDisplay(holder);
			mParameters = mCamera.getParameters();
			mParameters.setPreviewFormat(ImageFormat.NV21);

			Camera.Size size_preview=null;
			Camera.Size size_picture=null;

			// Id 0 takes the back-camera sizes; every other id takes the front-camera sizes.
			if(cameraId==0){
				size_preview=StartActivity.gCameraConfig.getmBestPreviewSizeBack();
				size_picture=StartActivity.gCameraConfig.getmBestPictureSizeBack();
			}
			else{
				size_preview=StartActivity.gCameraConfig.getmBestPreviewSizeFront();
				size_picture=StartActivity.gCameraConfig.getmBestPictureSizeFront();
			}
			mParameters.setPreviewSize(size_preview.width, size_preview.height);
			mParameters.setPictureSize(size_picture.width, size_picture.height);
			mParameters.setPictureFormat(PixelFormat.JPEG);
			mParameters.setJpegQuality(100);
			mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			getOrientationInfo(); // 获得方向信息
			// The preview is rotated 90 degrees for portrait display.
			mCamera.setDisplayOrientation(90);
			mCamera.setParameters(mParameters);

		} catch (Exception e) {
			// On any failure the camera is released and mCamera becomes null, so later preview and
			// capture calls do nothing.
			e.printStackTrace();
			closeCamera();
		}
	}

	// ////////////////////////////////相机拍照////////////////////////////////////
	// 自动聚焦的回调函数
	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {
		// The picture is taken whether focus succeeded or not.
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				mCamera.takePicture(null, null, jpeg);
			} else {
				mCamera.takePicture(null, null, jpeg);
			}
		}
	};

	/**
	 * 拍照
	 */
	public void takePicture() {
		if (mCamera != null) {
			new Thread() {
				public void run() {
					// The check and clear of the flag happen inside the new thread, so a second
					// tap is ignored only once the first thread has cleared the flag.
					if (mFlagTakePic) {
						mFlagTakePic = false;
						if (mCameraId == 0) {
							// Flash mode is applied only on the back camera, just before focusing.
							mParameters.setFlashMode(getmFlashState());
							mCamera.setParameters(mParameters);
							mCamera.autoFocus(mAutoFocusCallBack);// 自动对焦后拍照
						} else {
							mCamera.takePicture(null, null, jpeg);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * When both values are non-zero, SavePicThread scales using mFrameHeight instead of 1280.
	 */
	public void setPhotoFrameSize(int width, int height) {
		mFrameWidth = width;
		mFrameHeight = height;
	}

	/**
	 * 打开预览窗口
	 */
	public void openPreviewWindow() {
		if (mCamera != null) {
			try {
				mCamera.startPreview();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 关闭预览窗口
	 */
	public void closePreviewWindow() {
		try {
			// If mCamera is null, the resulting exception is caught and printed here.
			mCamera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 切换相机
	public void switchCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// The loop looks for the first camera facing the other way. It then sets the id to 1 or 0
		// whatever index it found, and if no such camera exists nothing changes.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (getmCameraId() == 0) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					setmCameraId(1);
					closeCamera();
					new initSurfaceView(1).start();
					break;
				}

			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				setmCameraId(0);
				closeCamera();
				new initSurfaceView(0).start();
				break;
			}
		}
	}

	// //////////////////////////SurfaceHolder的3个接口实现方法：surfaceCreated
	// surfaceChanged surfaceDestoryed/////////////////
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (StartActivity.gCameraConfig != null) {
			try {
				// The back preview size is used for both cameras. For example, a 1280x720 preview
				// on a 720 px screen gives a height of 720*1280/720 = 1280.
				int previewWidth=StartActivity.gCameraConfig.getmBestPreviewSizeBack().width;
				int previewHeight=StartActivity.gCameraConfig.getmBestPreviewSizeBack().height;
				int newwidth= Globle.gScreenWidth;
				int newheight= newwidth*previewWidth/previewHeight;
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(newwidth, newheight);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				setLayoutParams(lp);
				if (mCamera != null) {
					openPreviewWindow();
				}
				MyCameraActivity.gSurfaceViewWidth=newwidth;
				MyCameraActivity.gSurfaceViewHeight=newheight;
			} catch (Error  e) {
				e.printStackTrace();
				closeCamera();
			} catch(Exception e){
				e.printStackTrace();
				closeCamera();
			}
		} else {
			if (mCamera != null) {
				openPreviewWindow();
			}
			// Without a config the layout is left unchanged and a fixed 480x600 size is recorded.
			MyCameraActivity.gSurfaceViewWidth=480;
			MyCameraActivity.gSurfaceViewHeight=600;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened on a background thread with the current id.
		new initSurfaceView(getmCameraId()).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	// ///////////////////////////////相关方法////////////////////////////////////

	// 回调返回的位图
	private void picturePath(Bitmap bitmap) {
		if (mGetPicturePath != null) {
			mGetPicturePath.picturePath(bitmap);
		}
	}

	/**
	 * 关闭相机
	 */
	public void closeCamera() {
		// The orientation listener goes with the camera; opening a camera enables a new one.
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
		if (mCamera != null) {
			try {
				// The preview callback is cleared before stopping and releasing, so no frames are
				// delivered to a released camera.
				mCamera.setPreviewCallback(null);
				closePreviewWindow();
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得当前拍摄方向
	 */
	public void getOrientationInfo() {
		// ORIENTATION_UNKNOWN (-1) matches no range, so the last angle is kept.
		mOrientationEventListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(int orientation) {
				// 未在拍照时记录拍摄方向
				if (mFlagTakePic) {
					// Readings 0 to 44 and 315 to 359 give 90, 45 to 134 give 180, 135 to 224 give
					// 270, and 225 to 314 give 0. For example, 100 maps to 180.
					if ((orientation >= 0 && orientation < 45)
							|| (orientation >= 315 && orientation < 360)) {
						if (mAngulation != 90) {
							mAngulation = 90;
						}
					}
					if (orientation >= 45 && orientation < 135) {
						if (mAngulation != 180) {
							mAngulation = 180;
						}
					}
					if (orientation >= 135 && orientation < 225) {
						if (mAngulation != 270) {
							mAngulation = 270;
						}
					}
					if (orientation >= 225 && orientation < 315) {
						if (mAngulation != 0) {
							mAngulation = 0;
						}
					}
				}
			}
		};
		mOrientationEventListener.enable();
	}
	
	class initSurfaceView extends MyThread{

		int cameraId=0;
		
		public initSurfaceView(int cameraId) {
			this.cameraId=cameraId;
		}
		
		@Override
		public void prepare() {

		}

		@Override
		public Object run() {
			initCameraParameters(cameraId,mSurfaceHolder);
			return null;
		}

		@Override
		public void complete(Object obj) {
			// The preview is stopped and then started again after the camera opens.
			if (mCamera != null) {
				closePreviewWindow();
				openPreviewWindow();
			}
		}
		
	}
	
	// 进度条
	private ProgressDialog mProgressDialog;
	
	/**
	 * 将原始图像转化成位图并回调返回
	 */
	class SavePicThread extends MyThread{

		byte[] data = null;
		
		public SavePicThread(byte[] data){
			this.data=data;
		}
		
		@Override
		public void prepare() {
			try {
				// The dialog is cancelable, so the user can dismiss it while decoding runs.
				mProgressDialog = ProgressDialog.show(mContext, "",
						getResources().getString(R.string.compresspic_loading),
						true, true);
				// 点击对话框之外时取消对话框
				mProgressDialog.setCanceledOnTouchOutside(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object run() {
			Bitmap bitmap=null;
			bitmap = ImageUtil.byteToBiamap(data);
			if (bitmap != null) {
				// The width-scaling call is given mFrameHeight as its target; otherwise it is
				// given 1280.
				if (mFrameWidth != 0 && mFrameHeight != 0) {
					bitmap = ImageUtil.getScaleImgByWidth(bitmap,
							mFrameHeight);
				} else {
					bitmap = ImageUtil.getScaleImgByWidth(bitmap, 1280.0F);
				}
				if (bitmap != null) {
					// The back image is turned 90 degrees and the front image -90.
					if (getmCameraId() == 0) {
						bitmap = ImageUtil.rotateBitmap(bitmap, 90);
					} else {
						bitmap = ImageUtil.rotateBitmap(bitmap, -90);
					}
				}
				return bitmap;
			}
			return null;
		}

		@Override
		public void complete(Object obj) {
			try {
				// This is wrapped in try because prepare may have failed to create the dialog,
				// leaving it null.
				mProgressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (obj != null) {
				Bitmap b=(Bitmap) obj;
				picturePath(b);
			}else{
				// On failure the preview is restarted and a message is shown; on success the
				// preview is left as it is for the listener.
				openPreviewWindow();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.save_failure),
						Toast.LENGTH_SHORT).show();
				System.gc();
			}
			// The flag is reset in both paths, so takePicture works again afterwards.
			mFlagTakePic = true;
		}
	}

	// 拍照回调
	private Camera.PictureCallback jpeg = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] data, Camera camera) {
			// The JPEG bytes are handed to SavePicThread for decoding off the callback.
			new SavePicThread(data).start();
		}
	};

}
