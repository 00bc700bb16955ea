/*
 * Lets a user ask for a password reset by email. A click on submit checks that the input is not
 * empty. A background call then sends the entered address as a query parameter to the server, and
 * the JSON reply goes back to the UI thread, which shows a success text or a toast. The annotated
 * methods run through the AndroidAnnotations subclass: init runs only after the views are bound,
 * sendEmail runs off the main thread, and sendEmailComplete runs on it.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.util.MyHttpClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class FindPasswordActivity extends BaseActivity {


	@ViewById(R.id.txt_title)
	TextView txtTitle;
	@ViewById(R.id.edit_input_1)
	EditText editInput1;
	@ViewById(R.id.btn_submit)
	Button btnSubmit;
	@ViewById(R.id.txt_result)
	TextView txtResult;

	private static String TAG = "FindPasswordActivity";
	MyHttpClient httpClient = new MyHttpClient();
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		// Kept so the toasts shown from sendEmailComplete have a Context.
		context = this;
	}

	@AfterViews
	void init() {
		this.txtTitle.setText(R.string.find_password_title);
	}

	@Click(R.id.btn_back)
	void btnBack() {
		this.goBack();
	}

	@Click(R.id.btn_submit)
	void btnSubmit() {
		// TextUtils.isEmpty is true only for null or zero length, so an input of spaces still goes
		// on to sendEmail.
		if (TextUtils.isEmpty(this.editInput1.getText())) {
			Toast.makeText(context, R.string.find_password_tips, Toast.LENGTH_LONG).show();
		} else {
			sendEmail();
		}
	}

	@Background
	void sendEmail() {
		JSONObject jsonObject = httpClient.requestJson(DataUrl.FIND_PASSWORD_URL + "?email=" + Uri.encode(this.editInput1.getText().toString()));
		Log.i(TAG, String.format("send email: %s", jsonObject));
		// Called from the background thread, but the @UiThread annotation posts it to the main
		// thread, so views can be touched there.
		sendEmailComplete(jsonObject);
	}

	/**
	 * Reads a dotted path such as "data.user.name". Every part but the last is walked as a nested
	 * object ("data", then "user"), and the last part is read with optString. If any step is
	 * missing, the result is null. A one-part filter goes straight to json.optString.
	 */
	static class JSONUtils {
		static String optString(JSONObject json, String filter) {
			String result = null;
			if (json != null && !TextUtils.isEmpty(filter)) {
				String[] arrayFilter = filter.split("\\.");
				if (arrayFilter.length == 1) {
					result = json.optString(filter);
				} else {
					JSONObject jo = null;
					for (int i = 0; i < arrayFilter.length - 1; i++) {
						if (i == 0) {
							jo = json.optJSONObject(arrayFilter[i]);
						} else {
							if (jo != null) {
								jo = jo.optJSONObject(arrayFilter[i]);
							} else {
								break;
							}
						}
					}
					if (jo != null) {
						result = jo.optString(arrayFilter[arrayFilter.length - 1]);
					}
				}
			}
			return result;
		}
	}

	@UiThread
	void sendEmailComplete(JSONObject jsonObject) {
		if (jsonObject != null) {
			// optInt gives 0 when "code" is absent, so only an explicit 1 counts as success.
			if (jsonObject.optInt("code") == 1) {
				this.txtResult.setText(R.string.find_password_success);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				// Shows the server's own message from "values" when there is one; otherwise it
				// shows the generic failure string.
				if (!TextUtils.isEmpty(jsonObject.optString("values"))) {
					Toast.makeText(context, jsonObject.optString("values"), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.find_password_fail, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(context, R.string.find_password_fail, Toast.LENGTH_LONG).show();
		}
	}

}
