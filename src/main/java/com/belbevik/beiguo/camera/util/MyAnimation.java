package com.belbevik.beiguo.camera.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 动画工具
 */
public class MyAnimation {

	/**
	 * 绕 (pivotX, pivotY)（相对 View 左上角的像素）从 fromDegrees 转到 toDegrees，
	 * 用时 durationMillis 毫秒，结束后停在终点角度
	 */
	public Animation getRotateAnim(float fromDegrees, float toDegrees, long durationMillis, float pivotX, float pivotY) {
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(durationMillis);
		animation.setFillAfter(true);
		return animation;
	}
}
