/*
 * Verifies an invitation code. The verify button reads the typed code, and a background task
 * requests the check URL with the code URL-encoded. The JSON reply is handed to the UI thread,
 * which shows a toast and, on success, broadcasts the returned user id. AndroidAnnotations injects
 * the views after setContentView, so title setup waits for @AfterViews, and the invite button
 * starts the generated InviteActivity_.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
public class AddFriendActivity extends BaseActivity {

	private static String TAG = AddFriendActivity.class.getSimpleName();
	Context context;
	@ViewById(R.id.txt_title)
	TextView txtTitle;
	@ViewById(R.id.txt_invite_code)
	EditText txtInviteCode;
	
	MyHttpClient httpClient = new MyHttpClient();
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        context = this;
    }
	
	@AfterViews
	void init(){
		txtTitle.setText(R.string.invite_title_verify);
	}
	
	
	@Click(R.id.btn_back)
	void btnBack(){
		goBack();
	}
	
	@Click(R.id.btn_verify)
	void btnVerify(){
		// An empty field shows a toast and sends no request.
		if(!TextUtils.isEmpty(txtInviteCode.getText())){
			verifySubmit();
		}else{
			Toast.makeText(context, R.string.invite_verify_empty, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Click(R.id.btn_invite)
	void btnInvite(){
		startActivity(new Intent(context, InviteActivity_.class));
	}
	
	
	/**
	 * 邀请码验证
	 */
	@Background
	void verifySubmit(){
		
		String inviteCode = txtInviteCode.getText().toString();
		
		// Uri.encode escapes spaces and characters such as & or =, so the typed code stays a
		// single query value.
		String url = DataUrl.CHECK_INVITATION_URL + "?code=" +Uri.encode(inviteCode);
		
		JSONObject jsonObject = httpClient.requestJson(url);
		// Hands the reply, including a null one, to the @UiThread method, which runs it on the
		// main thread so it can show toasts.
		verifyComplete(jsonObject);
	}
	
	@UiThread
	void verifyComplete(JSONObject jsonObject){
		// The fail message stays in place when the reply is null or does not meet the success test
		// below.
		String info = getString(R.string.invite_verify_fail);
        if (jsonObject != null){
			int actionUid = jsonObject.optInt("values");
			// Success needs code 1 and a positive integer in values. For example,
			// {"code":1,"values":42} broadcasts uid 42 with result "add". optInt gives 0 for a
			// missing or non-numeric value, so a text value fails the test.
			if (jsonObject.optInt("code") == 1 && actionUid > 0){
				//verify success
				info = getString(R.string.invite_verify_success);
				Intent intent = new Intent("com.belbevik.beiguo.data.guanzhuComplete");
				intent.putExtra("uid", actionUid);
				intent.putExtra("result", "add");
				context.sendBroadcast(intent);
			}else{
				// On failure, any non-empty text in values replaces the default message, so the
				// server's own explanation is shown.
				if (!TextUtils.isEmpty(jsonObject.optString("values"))){
					info = jsonObject.optString("values");
				}
			}
		}
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
}
