/*
 * Shows the user's own invite code from the server, lets them copy it or share it through WeChat
 * or QQ, and submits a code they were given for checking. Both network calls run in @Background
 * methods, which pass their result to a matching @UiThread method that updates the view or shows a
 * toast. The copy and share handlers read the code from txtInviteCode rather than from a field, so
 * they use whatever that view shows at the time, including the failure text.
 */
package com.belbevik.beiguo.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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
public class InviteActivity extends BaseActivity {

	private static String TAG = "InviteActivity";
	
	Context context;
	
	@ViewById(R.id.txt_title)
	TextView txtTitle;
	@ViewById(R.id.txt_invite_code)
	TextView txtInviteCode;
	@ViewById(R.id.edit_invite_code)
	EditText editInviteCode;

	MyHttpClient httpClient = new MyHttpClient();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		context = this;

		// ShareSDK is set up here because the share handlers look up platforms through it.
		ShareSDK.initSDK(context);
	}

	@AfterViews
	void init() {
		txtTitle.setText(R.string.invite_title_invite);

		getInviteCodeStart();
	}

	@Click(R.id.btn_back)
	void btnBack() {
		goBack();
	}

	@Background
	void getInviteCodeStart() {
		String inviteCode = null;
		// A null response is treated as a failure: inviteCode stays null and the UI shows the
		// failure text.
		JSONObject jsonObject = httpClient.requestJson(DataUrl.GET_INVITATION_URL);
		if(jsonObject != null) {
			// optString returns an empty string when the "values" key is missing, which the empty
			// check below also treats as a failure.
			inviteCode = jsonObject.optString("values");
		}
		
		getInviteCodeComplete(inviteCode);
	}

	@UiThread
	void getInviteCodeComplete(String inviteCode) {
		if(!TextUtils.isEmpty(inviteCode)) {
			txtInviteCode.setText(inviteCode);
		} else {
			txtInviteCode.setText(R.string.invite_getcode_fail);
		}
	}
	
	@SuppressLint("NewApi")
	@Click(R.id.btn_copy)
	void btnCopy() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is the view's current text, so after a failed fetch the failure message
		// is what gets copied.
		ClipData clip = ClipData.newPlainText("", txtInviteCode.getText());
		cm.setPrimaryClip(clip);

		Toast.makeText(context, R.string.invite_copy_success, Toast.LENGTH_LONG).show();
	}
	
	@Click(R.id.btn_invite_wechat)
	void btnInviteWeixin() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(String.format(getString(R.string.invite_share_wechat_title), txtInviteCode.getText()));
		sp.setText(getString(R.string.invite_share_wechat_text));
		sp.setUrl(DataUrl.DOWNLOAD_WAP_URL);

		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		wechat.share(sp);
	}


	@Click(R.id.btn_invite_qq)
	void btnInviteQQ() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Unlike the WeChat share, no share type is set here; the code is embedded in the text,
		// with the download page as the URL.
		sp.setText(String.format(getString(R.string.invite_share_qq_text), txtInviteCode.getText()));
		sp.setUrl(DataUrl.DOWNLOAD_WAP_URL);

		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.share(sp);
	}

	@Click(R.id.btn_verify)
	void btnVerify() {
		// An input of only spaces passes this check and is sent to the server.
		if(!TextUtils.isEmpty(editInviteCode.getText())) {
			verifySubmit();
		} else {
			Toast.makeText(context, R.string.invite_verify_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Background
	void verifySubmit() {
		String inviteCode = editInviteCode.getText().toString();
		// Uri.encode keeps the code from breaking the query string; for example "a b&c" is sent as
		// "a%20b%26c".
		String url = DataUrl.CHECK_INVITATION_URL + "?code="+Uri.encode(inviteCode);
		JSONObject jsonObject = httpClient.requestJson(url);
		
		verifyComplete(jsonObject);
	}

	@UiThread
	void verifyComplete(JSONObject jsonObject) {
		// This is the fallback message, kept when the response is null or carries no usable
		// "values".
		String msg = getString(R.string.invite_verify_fail);
		
		if(jsonObject != null) {
			int actionUid;
			// Success needs code 1 and a positive uid in "values". For example
			// {"code":1,"values":42} broadcasts uid 42, while {"code":1,"values":0} falls through
			// to the else branch.
			if(jsonObject.optInt("code") == 1 && (actionUid = jsonObject.optInt("values")) > 0) {
				//直接关注
				Intent intent = new Intent("com.belbevik.beiguo.data.guanzhuComplete");
				intent.putExtra("uid", actionUid);
				intent.putExtra("result", "add");
				context.sendBroadcast(intent);
				
				msg = getString(R.string.invite_verify_success);
			} else {
				// optString also stringifies numbers, so a response like {"code":1,"values":0}
				// shows "0" as the toast text.
				if(!TextUtils.isEmpty(jsonObject.optString("values"))) {
					msg = jsonObject.optString("values");
				}
			}
		}
		
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

}
