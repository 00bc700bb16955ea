/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on, with close, back,
 * forward and refresh buttons. Links open inside the same WebView. Each progress update re-reads
 * the history, so the back and forward images change with it.
 */
package com.belbevik.beiguo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belbevik.beiguo.R;

public class HuoDongWebActivity extends Activity implements View.OnClickListener {

	ImageView mImageBack = null;
	WebView mWebHuodong = null;
	ImageView mImageLeft, mImageRight, mImageRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_web);

		mImageBack = (ImageView) findViewById(R.id.img_huodong_back);
		mWebHuodong = (WebView) findViewById(R.id.web_huodong);
		mImageLeft = (ImageView) findViewById(R.id.img_huodong_left);
		mImageRight = (ImageView) findViewById(R.id.img_huodong_right);
		mImageRefresh = (ImageView) findViewById(R.id.img_huodong_refresh);

		mImageBack.setOnClickListener(this);
		mImageLeft.setOnClickListener(this);
		mImageRight.setOnClickListener(this);
		mImageRefresh.setOnClickListener(this);

		mWebHuodong.getSettings().setJavaScriptEnabled(true);
		mWebHuodong.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);

				return true;
			}
		});

		mWebHuodong.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The activity progress scale runs from 0 to 10000, while the WebView reports 0 to
				// 100, so 50 becomes 5000.
				setProgress(newProgress * 100);
				super.onProgressChanged(view, newProgress);
				// Rechecked on every progress tick: the _b image shows when there is history in
				// that direction, and the _a image when there is none.
				if (mWebHuodong.canGoBack()) {
					mImageLeft.setImageResource(R.drawable.bt_huodong_left_b);

				} else {
					mImageLeft.setImageResource(R.drawable.bt_huodong_left_a);
				}
				if (mWebHuodong.canGoForward()) {
					mImageRight.setImageResource(R.drawable.bt_huodong_right_b);
				} else {
					mImageRight.setImageResource(R.drawable.bt_huodong_right_a);
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		// If the extra is missing or empty, nothing is loaded and the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebHuodong.loadUrl(url);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_huodong_back:
			finish();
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
}
