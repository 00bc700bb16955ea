/*
 * Lets the signed-in user change their password. The confirm button runs the field checks, and
 * input that passes is sent as a POST form through DownLoadDataLib. The reply comes back to
 * mHandlerChangePsw as a PswChangeReturnBean. The user record is read from serialized storage in
 * onCreate and, after a successful reply, written back with the new password. The fields mCurrPsw,
 * mNewPsw1 and mNewPsw2 carry the trimmed input from the check into both the request and the
 * success handler, so the check must run before the request.
 */
package com.belbevik.beiguo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasswordChangeActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);
		// mUserInfo must be loaded here because the success path in mHandlerChangePsw sets the new
		// password on it and serializes it again.
		mUserInfo=(UserInfoBean)Globle.readSerializeData(this, Globle.USER_INFO_SERIALIZE);
		initView();
	}
	

	TopBarView mTopbar=null;
	EditText mEditCurrPsw=null;  //（当前）原密码
	EditText mEditPswnew1=null;
	EditText mEditPswnew2=null;
	Button mBtnConfirm=null;
	UserInfoBean mUserInfo=null;
	

	/**
	 * @Title: initView
	 * @Description: 初始化界面控件
	 */
	private void initView() {
		
		mTopbar=(TopBarView) findViewById(R.id.topbar_passwordchange);
		mTopbar.setTitle(getResources().getString(R.string.psw_change_title));
		mEditCurrPsw=(EditText) findViewById(R.id.et_pswchange_currpsw);
		mEditPswnew1=(EditText) findViewById(R.id.et_pswchange_newpsw1);
		mEditPswnew2=(EditText) findViewById(R.id.et_pswchange_newpsw2);
		mBtnConfirm=(Button) findViewById(R.id.btn_changepsw_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//检查输入的是否正确
				checkPswError();
			}
		});
	}
	
	String mCurrPsw=null;
	String mNewPsw1=null;
	String mNewPsw2=null;
	
	private void checkPswError() {
		
		mCurrPsw=mEditCurrPsw.getText().toString().trim();
		mNewPsw1=mEditPswnew1.getText().toString().trim();
		mNewPsw2=mEditPswnew2.getText().toString().trim();
		
		// "".endsWith(s) is true only when s is the empty string, so each branch rejects a field
		// left blank after trimming. The checks stop at the first failure, so at most one toast
		// shows per click.
		if("".endsWith(mCurrPsw)){
			Toast.makeText(this, getResources().getString(R.string.psw_is_null), Toast.LENGTH_SHORT).show();
			return;
		}else if("".endsWith(mNewPsw1)){
			Toast.makeText(this, getResources().getString(R.string.new1_is_null), Toast.LENGTH_SHORT).show();
			return;
		}else if("".endsWith(mNewPsw2)){
			Toast.makeText(this, getResources().getString(R.string.new2_is_null), Toast.LENGTH_SHORT).show();
			return;
		}else if(!mNewPsw1.equals(mNewPsw2)){
			Toast.makeText(this, getResources().getString(R.string.psw_change_inconformity), Toast.LENGTH_SHORT).show();
			return;
		}
		changePsw();
	}
	
	ProgressDialog mProgress=null;
	/**
	 * @Title: changePsw
	 * @Description: 执行密码修改请求
	 */
	private void changePsw() {
		// The dialog is indeterminate and cancelable. It is kept in a field so the handler can
		// close it when the reply arrives.
		mProgress = ProgressDialog.show(this, "提示", "正在修改", true,
				true);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oldpassword", mCurrPsw));
		params.add(new BasicNameValuePair("password", mNewPsw1));
		params.add(new BasicNameValuePair("repassword", mNewPsw2));
		// The reply is delivered to mHandlerChangePsw, which closes the dialog before reading the
		// result.
		new DownLoadDataLib(this, "post").setHandler(mHandlerChangePsw).changePassword(params);
		
	}
	
	Handler mHandlerChangePsw=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgress.cancel();
			
			// A null obj is treated as a failed request and gets a generic failure toast.
			PswChangeReturnBean info=(PswChangeReturnBean) msg.obj;
			if (info!=null) {
				int code=info.getCode();
				String values=info.getValues();
				// Only code 1 counts as success; in both cases the text in values is what the user
				// sees.
				if (code!=1) {
					//修改失败
					Toast.makeText(PasswordChangeActivity.this, values, Toast.LENGTH_SHORT).show();
				}else {
					//修改成功
					Toast.makeText(PasswordChangeActivity.this, values, Toast.LENGTH_SHORT).show();
					mUserInfo.setPassword(mNewPsw1);
					// Saving before finish keeps the stored user record matching the password the
					// reply just accepted.
					Globle.serializeData(PasswordChangeActivity.this, mUserInfo, Globle.USER_INFO_SERIALIZE);
					finish();
				}
			}else {
				Toast.makeText(PasswordChangeActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Holds the reply; code defaults to 0, which the handler treats as failure if it is never set.
	 */
	public static class PswChangeReturnBean implements Serializable {
		private int code = 0;
		private String values;
		
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getValues() {
			return values;
		}
		public void setValues(String values) {
			this.values = values;
		}
		
	}
}
