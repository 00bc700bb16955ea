/*
 * Feedback form built with AndroidAnnotations, whose generated subclass binds the ViewById fields
 * and routes the clicks. Submitting first checks that the text is not empty. verifySubmit then
 * sends it as "message" to FEEDBACK_URL through MyHttpClient on a background thread.
 * submitComplete runs on the UI thread: it shows success and clears the input only when the reply
 * has code 1 and values greater than 0, and shows failure otherwise.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.util.MyHttpClient;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@EActivity
public class FeedbackActivity extends BaseActivity {

	private static String TAG = FeedbackActivity.class.getSimpleName();

	Context context;
	@ViewById(R.id.txt_title)
	TextView txtTitle;
	@ViewById(R.id.txt_content)
	EditText txtContent;

	MyHttpClient httpClient = new MyHttpClient();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		context = this;
	}

	/**
	 * Runs after the views are bound, so txtTitle is non-null here.
	 */
	@AfterViews
	void init() {
		txtTitle.setText(R.string.feedback_title);
	}

	@Click(R.id.img_back)
	void btnBack() {
		goBack();
	}

	@Click(R.id.btn_feedback_submit)
	void btnSubmit() {
		// Empty input never reaches the network; it only shows the feedback_empty toast.
		if (!TextUtils.isEmpty(txtContent.getText())) {
			verifySubmit();
		} else {
			Toast.makeText(context, R.string.feedback_empty, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs off the UI thread, which is why the result is handed to the UiThread method instead of
	 * touching views directly.
	 */
	@Background
	void verifySubmit() {
		String url = DataUrl.FEEDBACK_URL;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message", txtContent.getText()
				.toString()));
		JSONObject jsonObject = httpClient.requestJson(url, params);
		submitComplete(jsonObject);
	}

	@UiThread
	void submitComplete(JSONObject jsonObject) {
		// optInt returns 0 for a missing field, so a reply without code or values counts as
		// failure. For example, {"code":1,"values":0} fails because values must be above 0.
		if (jsonObject != null && jsonObject.optInt("code") == 1
				&& jsonObject.optInt("values") > 0) {
			Toast.makeText(context,
					getString(R.string.feedback_submit_success),
					Toast.LENGTH_LONG).show();
			txtContent.setText(null);
		} else {
			Toast.makeText(context, getString(R.string.feedback_submit_fail),
					Toast.LENGTH_LONG).show();
		}
	}
}
