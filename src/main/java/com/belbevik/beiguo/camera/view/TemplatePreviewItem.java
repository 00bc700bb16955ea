/*
 * Shows a frame preview whose caption box (mRelativeTip) holds a title and subtitle in an asset
 * font, plus an icon decoded from assets and scaled to a share of screen width, and a birthday
 * tip. The title is derived from the dates stored by setTime, so setTime must come before setTitle
 * or a title tap. setViewLayout snaps the box to one of nine spots, and dragging it switches to
 * absolute margins kept inside the camera surface size held by MyCameraActivity.
 */
package com.belbevik.beiguo.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.activity.MyCameraActivity;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.util.MyThread;

public class TemplatePreviewItem extends RelativeLayout{
	Context mContext = null;
	View view = null;
	
	/**
	 * Records which title form is on screen. It is 1 after the Globle.getDate text and 0 after the
	 * day count; setTitle chooses it and each title tap flips it.
	 */
	public int gBirthdayShow = 0;
	
	public RelativeLayout mRelativeTip = null;
	LinearLayout mLinearBirthday = null;
	ImageView mImageIcon = null;
	TextView mTxtTitle = null;
	TextView mTxtSubTitle = null;
	
	/**
	 * Raw screen coordinates of the previous touch event. Raw values are used because the dragged
	 * box moves under the finger, which would skew coordinates taken relative to the view.
	 */
	int lastX = 0,lastY = 0;
	String date1 = "",date2 = "";
	
	public TemplatePreviewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	void initView(){
		// Inflating with a null root drops the layout_ attributes of the layout's root, so addView
		// below gives it this RelativeLayout's default params.
		view = LayoutInflater.from(mContext).inflate(R.layout.item_preview_viewpager,null);
		
		mRelativeTip = (RelativeLayout) view.findViewById(R.id.relative_tip);
		mLinearBirthday = (LinearLayout) view.findViewById(R.id.linear_birthday_tip);
		
		mImageIcon = (ImageView) view.findViewById(R.id.img_icon);
		
		mTxtTitle = (TextView) view.findViewById(R.id.tv_template_title);
		mTxtSubTitle = (TextView) view.findViewById(R.id.tv_template_subtitle);
		//设置字体
		final Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "jiankatong.ttf" );
		
		mTxtTitle.setTypeface(tf, Typeface.NORMAL); 
		mTxtSubTitle.setTypeface(tf, Typeface.NORMAL); 
		
		//触摸移动
		mRelativeTip.setOnTouchListener(touchListener);

		mTxtTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap toggles the format. With the flag at 0 the title switches to the
				// Globle.getDate text and the flag becomes 1; the next tap shows the day count,
				// e.g. 120 days, and resets the flag to 0.
				if(gBirthdayShow == 0){
					String str = Globle.getDate(date1, date2);
					mTxtTitle.setText("今天我"+str+"喽！");
					gBirthdayShow = 1;
				}else{
					long days = Globle.getDays(date1, date2);
					mTxtTitle.setText("今天我"+days+"天喽！");
					gBirthdayShow = 0;
				}
			}
		});
		setFocusable(true);
		addView(view);
	}
	
	/**
	 * 设置相框文字位置
	 * @param position
	 */
	public void setViewLayout(int position){
		
		// Positions 1 to 9 form a 3×3 grid: 1–3 are the top row (left, centre, right), 4–6 the
		// middle row and 7–9 the bottom row; e.g. 6 aligns right and centres vertically. The top
		// row needs no vertical rule because children start at the top, and any other number adds
		// no rule, which leaves the box top-left.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(null != lp){
			if(position == 9){
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT ,RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM ,RelativeLayout.TRUE);
			}else if(position == 8){
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			}else if(position == 7){
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			}else if(position == 6){
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT ,RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			}else if(position == 5){
				lp.addRule(RelativeLayout.CENTER_IN_PARENT ,RelativeLayout.TRUE);
			}else if(position == 4){
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			}else if(position == 3){
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT ,RelativeLayout.TRUE);
			}else if(position == 2){
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			}else if(position == 1){
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			}
			
			
			// The new params discard any margins set by dragging, so the box returns to the grid
			// spot. The padding is in pixels.
			mRelativeTip.setLayoutParams(lp);
			mRelativeTip.setPadding(15, 15, 15, 15);
		}
	}
	
	/**
	 * 设置生日提示是否显示
	 * @param state
	 */
	public void setTipShow(int state){
		// state goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
		mLinearBirthday.setVisibility(state);
	}
	
	/**
	 * path is read from the app's assets and ratio is a percentage of screen width: ratio 50 on a
	 * 1080-pixel-wide screen gives a 540-pixel-wide icon. Each call starts a new thread.
	 */
	public void setIcon(String path,int ratio){
		new ScaleImageThread(path,ratio).start();
	}
	
	public void clearIcon(){
		Drawable d = mImageIcon.getDrawable();
		if( d!=null){
			d.setCallback(null);
		}
	}
	
	 class ScaleImageThread extends MyThread{

		String path = "";
		int ratio = 0;
		public ScaleImageThread(String _path,int _ratio) {
			super();
			path = _path;
			ratio = _ratio;
		}

		@Override
		public void prepare() {
			
		}

		@Override
		public Object run() {
			//将此代码放到多线程中
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			//内存较低时释放
			options.inPurgeable = true;
			//不一致时重新解码
			options.inInputShareable = true;
			Bitmap bitmap =ImageUtil.getImageFromAssetsFile(mContext, path,options);
			
			// Dividing by 100.0f keeps the fraction, so ratio 33 gives 0.33 of gScreenWidth where
			// integer division would give 0.
			return ImageUtil.getScaleImgByWidth(bitmap,Globle.gScreenWidth*(ratio/100.0f));
		}

		@Override
		public void complete(Object obj) {
			if(null != obj){
				Bitmap b = (Bitmap) obj;
				mImageIcon.setImageBitmap(b);
			}
		}
	}
	
	/**
	 * Only stores the dates; the text changes on the next setTitle call or title tap.
	 */
	public void setTime(String time1,String time2){
		date1 = time1;
		date2 = time2;
	}
	
	public void setTitle(){
		
		long days = Globle.getDays(date1, date2);
		// A year is taken as 365 days. 400 days sets the flag to 1 and shows the Globle.getDate
		// text, while 100 days shows the plain count.
		if(days>=365){
			gBirthdayShow = 1;
		}else{
			gBirthdayShow = 0;
		}
		if(gBirthdayShow == 1){
			String str = Globle.getDate(date1, date2);
			mTxtTitle.setText("今天我"+str+"喽！");
		}else{
			mTxtTitle.setText("今天我"+days+"天喽！");
		}
	}
	
	public void setSubTitle(String subtitle){
		mTxtSubTitle.setText(subtitle);
	}
	
	OnTouchListener touchListener = new  OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch(event.getAction()){
			
			case MotionEvent.ACTION_DOWN:
				
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				
				int left = v.getLeft() + dx;
				int top = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;
				
				// The clamps keep a 5-pixel margin inside the surface; e.g. left −3 becomes 5 and
				// right becomes 5 plus the width. The right and bottom checks run last, so for a
				// box wider or taller than the surface minus 10 they win and left or top can still
				// end negative.
				if(left < 0){
					left = 5;
					right = left + v.getWidth();
				}
				
				if(right > MyCameraActivity.gSurfaceViewWidth - 5){
					right = MyCameraActivity.gSurfaceViewWidth  - 5;
					left = right - v.getWidth();
				}
				
				if(top < 0){
					top = 5;
					bottom = top + v.getHeight();
				}
				
				if(bottom > MyCameraActivity.gSurfaceViewHeight - 5){
					bottom = MyCameraActivity.gSurfaceViewHeight - 5;
					top = bottom - v.getHeight();
				}
				
				// The fresh params carry only the two margins, which drops the alignment rules
				// from setViewLayout; right and bottom serve only to derive left and top.
				RelativeLayout.LayoutParams lp_ = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp_.leftMargin = left;
				lp_.topMargin = top;
				//更新
				v.setLayoutParams(lp_);
				
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				
				break;
			}
			
			// Returning true for every action keeps the rest of the gesture coming to this
			// listener.
			return true;
		}
	};
	
}
