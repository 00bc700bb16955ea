/*
 * Rotates this view to follow device orientation, and sizes it to a bitmap background.
 * openOrientationListener creates and enables a sensor listener. Each time the reading crosses
 * into a new quadrant, it updates mAngulation and calls the OnOrientationListener. The default
 * listener, installed by the constructor, fixes the current size and animates over 300 ms about
 * the centre, from the last angle to 90 - mAngulation. Attaching to and detaching from a window
 * re-enables and disables an existing listener.
 */
package com.belbevik.beiguo.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbevik.beiguo.camera.util.MyAnimation;

public class RotateView extends View {

	Context mContext=null;
	OrientationEventListener mOrientationEventListener=null;
	
	MyAnimation myAnimation=new MyAnimation();
	
	/**
	 * This holds the end angle of the last animation, so the next one starts from it. For example,
	 * mAngulation 90 ends at 0, and a later 180 animates from 0 to -90.
	 */
	int mStartDegree=0;

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOnOrientationListener(new OnOrientationListener() {
			
			@Override
			public void orientation() {
				// The cast requires the parent to be a RelativeLayout; the current pixel size is
				// written into the params before animating.
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) getLayoutParams();
				lp.width=getWidth();
				lp.height=getHeight();
				setLayoutParams(lp);
				startAnimation(myAnimation.getRotateAnim(mStartDegree,90-mAngulation, 300,getMeasuredWidth()/2, getMeasuredHeight()/2));
				mStartDegree=90-mAngulation;
			}
		});
	}

	/**
	 * This starts at 0, so the first reading outside 225 to 314 triggers a rotation.
	 */
	private int mAngulation = 0;
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		 // Only a bitmap sizes the view. While the view is inflated, the base constructor sets the
		 // layout's background before the view has layout params; the layout's own size then holds.
		 Bitmap b=d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		 if(b!=null && getLayoutParams()!=null){
			 RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) getLayoutParams();
			 lp.width=b.getWidth();
			 lp.height=b.getHeight();
			 setLayoutParams(lp);
		 }
	}
	
	OnOrientationListener onOrientationListener;
	
	public interface OnOrientationListener{
		void orientation();
	}
	
	private void orientationListener() {
		if(onOrientationListener!=null){
			onOrientationListener.orientation();
		}
	}
	
	public void setOnOrientationListener(OnOrientationListener onOrientationListener){
		this.onOrientationListener=onOrientationListener;
	}
	
	/**
	 * This must be called to start tracking; onAttachedToWindow only re-enables a listener created
	 * here.
	 */
	public void openOrientationListener() {
		mOrientationEventListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(int orientation) {
				// 方向改变时更新角度并通知监听
				if ((orientation >= 0 && orientation < 45)
						|| (orientation >= 315 && orientation < 360)) {
					if (mAngulation != 90) {
						mAngulation = 90;
						// The callback fires only when the quadrant changes, not on every sensor
						// reading.
						orientationListener();
					}
				}
				if (orientation >= 45 && orientation < 135) {
					if (mAngulation != 180) {
						mAngulation = 180;
						orientationListener();
					}
				}
				if (orientation >= 135 && orientation < 225) {
					if (mAngulation != 270) {
						mAngulation = 270;
						orientationListener();
					}
				}
				if (orientation >= 225 && orientation < 315) {
					if (mAngulation != 0) {
						mAngulation = 0;
						orientationListener();
					}
				}
			}
		};
		mOrientationEventListener.enable();
	}

	// The listener runs only while the view is in a window: it stops when the screen goes, and
	// starts again if the view comes back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mOrientationEventListener!=null){
			mOrientationEventListener.enable();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(mOrientationEventListener!=null){
			mOrientationEventListener.disable();
		}
		super.onDetachedFromWindow();
	}

}
