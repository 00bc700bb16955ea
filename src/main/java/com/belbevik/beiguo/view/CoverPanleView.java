/*
 * Full-screen overlay panel with two publish buttons, one for text and one for the camera.
 * openAnim slides the panel up from one screen height below into place with an overshoot. A tap on
 * either button opens the matching activity and hides the panel, and a tap anywhere else on the
 * panel also hides it. Hiding is immediate: the layout is collapsed and the panel set to GONE.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.PublishActivity_;
import com.belbevik.beiguo.camera.activity.MyCameraActivity;
import com.belbevik.beiguo.camera.data.Globle;

public class CoverPanleView extends RelativeLayout implements View.OnClickListener 
{

    Context mContext = null;
    ImageView mImageTxt = null;
    ImageView mImageCamera = null;
    
    View mView = null;

    TranslateAnimation mTranslateOpen;
    TranslateAnimation mTranslateClose;
    
    public CoverPanleView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        mContext = context;
        
        // Y moves from Globle.gScreenHeight to 0, so the panel enters from below; fillAfter keeps
        // it at the end position once the 500 ms run finishes.
        mTranslateOpen = new TranslateAnimation(
                0, 0, Globle.gScreenHeight, 0);
        mTranslateOpen.setDuration(500);
        // The overshoot interpolator carries the panel briefly past its final position before
        // settling back.
        mTranslateOpen.setInterpolator(new OvershootInterpolator());
        mTranslateOpen.setFillAfter(true);
        
        mTranslateClose = new TranslateAnimation(
                0, 0, 0, Globle.gScreenHeight);
        mTranslateClose.setDuration(500);
        mTranslateClose.setFillAfter(true);
        
        initView();
    }

    private void initView()
    {
        // Inflated with a null parent, so the root's XML layout params are dropped; MATCH_PARENT
        // params are set below so the content fills the panel.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_cover_panle,null);
        mImageTxt = (ImageView)mView.findViewById(R.id.img_cover_publish_txt);
        mImageCamera  = (ImageView)mView.findViewById(R.id.img_cover_publish_camera);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lp);
        
        this.addView(mView);
        
        mImageTxt.setOnClickListener(this);
        mImageCamera.setOnClickListener(this);
        
        // Clicks on the panel outside the two buttons reach this listener, which hides the panel.
        setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                closeAnim();
            }
        });
    }
     
    public void openAnim()
    {
        startAnimation(mTranslateOpen);
    }
    
    public void closeAnim()
    {         
        // Collapses the bounds to zero before GONE, so the panel stops covering the screen at once
        // instead of waiting for a new layout pass.
        layout(0, 0, 0, 0);
        setVisibility(View.GONE);
    }
    
    Animation.AnimationListener animCloseListener = new Animation.AnimationListener() 
    {
        
        @Override
        public void onAnimationStart(Animation animation) 
        {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) 
        {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation) 
        {
            layout(0, 0, 0, 0);
            setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cover_publish_txt:
                // The activity is started with the view's own context before the panel hides.
                Intent intent = new Intent(mContext, PublishActivity_.class);
                mContext.startActivity(intent);
                closeAnim();
                break;
            case R.id.img_cover_publish_camera:
                Intent intent2 = new Intent(mContext, MyCameraActivity.class);
                mContext.startActivity(intent2);
                closeAnim();
                break;
            default:
                break;
        }
    }

}
