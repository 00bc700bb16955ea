/*
 * Shows a JavaScript-enabled WebView that loads the "url" intent extra and keeps every followed
 * link inside itself, with image buttons for close, back, forward and reload. A link whose first
 * ';'-separated part is the WTAI make-call prefix opens the phone dialer instead. Each progress
 * update swaps the back and forward images to show whether the WebView can move that way.
 */
package com.belbevik.beiguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belbevik.beiguo.R;

public class ShoppingActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shopping_web);

		mImageBack = (ImageView)this.findViewById(R.id.img_huodong_back);
		mWebHuodong = (WebView)this.findViewById(R.id.web_huodong);
		mImageLeft = (ImageView)this.findViewById(R.id.img_huodong_left);
		mImageRight = (ImageView)this.findViewById(R.id.img_huodong_right);
		mImageRefresh = (ImageView)this.findViewById(R.id.img_huodong_refresh);

		mImageBack.setOnClickListener(this);
		mImageLeft.setOnClickListener(this);
		mImageRight.setOnClickListener(this);
		mImageRefresh.setOnClickListener(this);
		
		mWebHuodong.getSettings().setJavaScriptEnabled(true);
		mWebHuodong.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				System.out.println("override url "+url);
				String []commponents = url.split(";");
				
				// WTAI "make call" links open the dialer with the number filled in
				if(commponents.length >1 && commponents[0].equals("wtai://wp/mc")){
					
					System.out.println("过滤吗");
					Uri uri = Uri.parse("tel:"+commponents[1]);
		            Intent it = new Intent(Intent.ACTION_DIAL, uri);
		            startActivity(it);
				}else{
			        view.loadUrl(url);
				}
		        return true;
			}
		});
		
		mWebHuodong.setWebChromeClient(new WebChromeClient(){
        	@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
            public void onProgressChanged(WebView view, int newProgress) {
				// The activity progress range is 0 to 10000 and WebView reports 0 to 100, so 50
				// becomes 5000.
				ShoppingActivity.this.setProgress(newProgress * 100);
                super.onProgressChanged(view, newProgress);
                
                // The "b" images mark a direction the WebView can move in and the "a" images one
                // it cannot, rechecked on every progress tick.
                if (mWebHuodong.canGoBack())
                	mImageLeft.setImageResource(R.drawable.bt_huodong_left_b);
                else
                	mImageLeft.setImageResource(R.drawable.bt_huodong_left_a);
                
                if(mWebHuodong.canGoForward())
                	mImageRight.setImageResource(R.drawable.bt_huodong_right_b);
                else
                	mImageRight.setImageResource(R.drawable.bt_huodong_right_a);

            }
        });
		
		// With a missing or empty extra, nothing is loaded and the WebView stays blank.
		String url = this.getIntent().getStringExtra("url");
		if(!TextUtils.isEmpty(url))
			mWebHuodong.loadUrl(url);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_huodong_back:
			this.finish();
			break;
			
		case R.id.img_huodong_left:
			mWebHuodong.goBack();
			break;
			
		case R.id.img_huodong_right:
			mWebHuodong.goForward();
			break;
			
		case R.id.img_huodong_refresh:
			mWebHuodong.reload();
			break;
		}
	}

	/**
	 * All set in onCreate; onClick and the chrome client read them afterwards.
	 */
	ImageView mImageLeft;
	ImageView mImageRight;
	ImageView mImageBack = null;
	WebView mWebHuodong = null;
	ImageView mImageRefresh = null;
}
