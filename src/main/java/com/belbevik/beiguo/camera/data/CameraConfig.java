/*
 * Probes a camera once and picks, from its supported preview and picture sizes, the one whose
 * shape and length best fit the screen, keeping the results for later getters. initConfig must run
 * for a camera before its getters return non-null values; camera 0 fills the back fields and any
 * other id the front ones.
 */
package com.belbevik.beiguo.camera.data;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 相机配置：启动时打开各个相机一次，按屏幕选出最合适的预览尺寸和拍照尺寸后释放相机。
 * 相机 0 为后置，其他为前置（与 MySurfaceView 一致）。
 */
public class CameraConfig {

	/**
	 * 宽高比与最接近的相差不超过这个值时视为同一比例，再比较尺寸
	 */
	private static final double RATIO_TOLERANCE = 0.05;

	Context mContext = null;

	Camera.Size mBestPreviewSizeBack = null;
	Camera.Size mBestPictureSizeBack = null;
	Camera.Size mBestPreviewSizeFront = null;
	Camera.Size mBestPictureSizeFront = null;

	public CameraConfig(Context context) {
		mContext = context;
	}

	/**
	 * 打开 cameraId 对应的相机，读取它支持的尺寸并选出最合适的，然后释放相机。
	 * 相机打不开时（没有该相机或被占用）该相机的尺寸保持为 null。
	 */
	public void initConfig(int cameraId) {
		Camera camera = null;
		try {
			// Camera.open throws RuntimeException when the camera is missing or busy. The catch
			// leaves the fields unchanged, and finally releases any camera that did open.
			camera = Camera.open(cameraId);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size preview = getBestSize(parameters.getSupportedPreviewSizes());
			Camera.Size picture = getBestSize(parameters.getSupportedPictureSizes());
			if (cameraId == 0) {
				mBestPreviewSizeBack = preview;
				mBestPictureSizeBack = picture;
			} else {
				mBestPreviewSizeFront = preview;
				mBestPictureSizeFront = picture;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}

	/**
	 * 相机尺寸是横向的（宽大于高），和竖屏的 长边/短边 比较：
	 * 先取宽高比最接近屏幕的，同比例中再取长边最接近屏幕长边的
	 */
	private Camera.Size getBestSize(List<Camera.Size> sizes) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenLong = Math.max(dm.widthPixels, dm.heightPixels);
		int screenShort = Math.min(dm.widthPixels, dm.heightPixels);
		double screenRatio = (double) screenLong / screenShort;

		double minRatioDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			minRatioDiff = Math.min(minRatioDiff, Math.abs((double) size.width / size.height - screenRatio));
		}

		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			double ratioDiff = Math.abs((double) size.width / size.height - screenRatio);
			// Example: on a 1080x1920 screen the ratio is 1.778. Among 1920x1080, 1280x720 and
			// 640x480, the first two differ by 0 and fall within the 0.05 tolerance; 1920x1080
			// wins because its width of 1920 equals the long side. An empty list returns null.
			if (ratioDiff <= minRatioDiff + RATIO_TOLERANCE) {
				if (best == null || Math.abs(size.width - screenLong) < Math.abs(best.width - screenLong)) {
					best = size;
				}
			}
		}
		return best;
	}

	public Camera.Size getmBestPreviewSizeBack() {
		return mBestPreviewSizeBack;
	}

	public Camera.Size getmBestPictureSizeBack() {
		return mBestPictureSizeBack;
	}

	public Camera.Size getmBestPreviewSizeFront() {
		return mBestPreviewSizeFront;
	}

	public Camera.Size getmBestPictureSizeFront() {
		return mBestPictureSizeFront;
	}
}
