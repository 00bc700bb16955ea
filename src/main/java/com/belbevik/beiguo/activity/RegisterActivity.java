/*
 * Registration form with username, password, email and an optional code. Three image tiles choose
 * a user kind, stored in state as 1, 2 or 4. The next button checks that the three required fields
 * are filled, copies them into mUserInfoBean and posts them to the server. mHandlerCheckRegister
 * reads the reply: code 1 opens the next step, with AddUserInfoActivity for state 4 and
 * AddBabyInfoActivity otherwise, and passes the bean along. Any other reply shows a message.
 */
package com.belbevik.beiguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	TopBarView mTopBarRegiter = null;

	EditText mEditRegisterUsername = null, mEditRegisterPassword1 = null,
			mEditRegisterEmail = null, mEditRegisterCode = null;
	ImageView mImageRegister1 = null, mImageRegister2 = null,
			mImageRegister3 = null;
	/**
	 * Parallel to mBlockViews by index: mResBgsYes holds the selected image of each tile and
	 * mResBgsNo the unselected one.
	 */
	int[] mResBgsYes = { R.drawable.bt_register_parent_b,
			R.drawable.bt_register_pregnant_b, R.drawable.bt_register_other_b };

	int[] mResBgsNo = { R.drawable.bt_register_parent_a,
			R.drawable.bt_register_pregnant_a, R.drawable.bt_register_other_a };
	ImageView[] mBlockViews;
	Button mBtnRegisterNext = null;

	UserInfoBean mUserInfoBean = new UserInfoBean();
	/**
	 * Defaults to 1, the first tile's value, when no tile is tapped. The value is sent on as
	 * babyinfo.
	 */
	int state = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The activity adds itself to LoginActivity's static gActivityList, which other screens
		// share.
		LoginActivity.gActivityList.add(this);
		initView();
	}

	private void initView() {
		mTopBarRegiter = (TopBarView) findViewById(R.id.topbar_register);
		mEditRegisterUsername = (EditText) findViewById(R.id.edit_register_username);
		mEditRegisterPassword1 = (EditText) findViewById(R.id.edit_register_password1);
		mEditRegisterEmail = (EditText) findViewById(R.id.edit_register_email);
		mEditRegisterCode = (EditText) findViewById(R.id.edit_register_code);
		mImageRegister1 = (ImageView) findViewById(R.id.img_register_1);
		mImageRegister2 = (ImageView) findViewById(R.id.img_register_2);
		mImageRegister3 = (ImageView) findViewById(R.id.img_register_3);

		mImageRegister1.setOnClickListener(this);
		mImageRegister2.setOnClickListener(this);
		mImageRegister3.setOnClickListener(this);
		mBtnRegisterNext = (Button) findViewById(R.id.btn_register_next);
		mBlockViews = new ImageView[] { mImageRegister1, mImageRegister2,
				mImageRegister3 };
		mBtnRegisterNext.setOnClickListener(this);
		mTopBarRegiter.setTitle(getResources().getString(R.string.register));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_register_1:
			state = 1;
			setBlockState(R.id.img_register_1);
			break;
		case R.id.img_register_2:
			state = 2;
			setBlockState(R.id.img_register_2);
			break;
		case R.id.img_register_3:
			state = 4;
			setBlockState(R.id.img_register_3);
			break;
		case R.id.btn_register_next:
			checkUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查用户非空
	 */
	private void checkUserInfo() {
		// The code field is left out of this check, so it is optional; it is stored as the city.
		ArrayList<String> list_null = new ArrayList<String>();
		String username = mEditRegisterUsername.getText().toString();
		String password1 = mEditRegisterPassword1.getText().toString();
		String email = mEditRegisterEmail.getText().toString();
		String code = mEditRegisterCode.getText().toString();
		list_null.add(username);
		list_null.add(password1);
		list_null.add(email);
		if (isNull(list_null)) {
			Toast.makeText(this,
					getResources().getString(R.string.is_null),
					Toast.LENGTH_SHORT).show();
		} else {
			mUserInfoBean.setUsername(username);
			mUserInfoBean.setPassword(password1);
			mUserInfoBean.setEmail(email);
			mUserInfoBean.setBabyinfo(state);
			mUserInfoBean.setCity(code);
			checkRegister();
		}
	}

	/**
	 * 判断数组是否存在为null或""
	 */
	private boolean isNull(ArrayList<String> list) {
		for (String temp : list) {
			// A field holding only spaces is neither null nor empty, so it passes.
			if (temp == null || "".equals(temp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 跳转到添加个人或宝宝信息
	 */
	private void intoAddUserInfo() {
		Intent intent = null;
		// The third tile (state 4) goes to AddUserInfoActivity; states 1 and 2 go to
		// AddBabyInfoActivity.
		if (state == 4) {
			intent = new Intent(this, AddUserInfoActivity.class);
		} else {
			intent = new Intent(this, AddBabyInfoActivity.class);
		}
		// The bean travels as an intent extra, so UserInfoBean must be Serializable or Parcelable.
		intent.putExtra("user_info", mUserInfoBean);
		startActivity(intent);
	}

	/**
	 * 设置显示
	 */
	private void setBlockState(int id) {
		// Tapping img_register_2, for example, gives index 1 bt_register_pregnant_b while indexes
		// 0 and 2 get their _a images.
		for (int i = 0; i < mBlockViews.length; i++) {
			if (id == mBlockViews[i].getId()) {
				mBlockViews[i].setImageResource(mResBgsYes[i]);
			} else {
				mBlockViews[i].setImageResource(mResBgsNo[i]);
			}
		}
	}

	/**
	 * 检查是否被注册
	 */
	private void checkRegister() {
		// Only username, password and email go to the server check; babyinfo and city stay in the
		// bean for the next screen.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", mUserInfoBean
				.getUsername()));
		params.add(new BasicNameValuePair("password", mUserInfoBean
				.getPassword()));
		params.add(new BasicNameValuePair("email", mUserInfoBean.getEmail()));

		// The reply arrives on mHandlerCheckRegister rather than as a return value.
		new DownLoadDataLib(this, "post")
				.setHandler(mHandlerCheckRegister).checkRsgister(params);

	}

	Handler mHandlerCheckRegister = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null reply is treated as a server error. Code 1 continues to the next screen, and
			// any other code shows values as the server's message.
			RegisterCheck info = (RegisterCheck) msg.obj;
			if (info != null) {
				if (info.getCode() != 1) {
					String message = info.getValues();
					Toast.makeText(RegisterActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					intoAddUserInfo();
				}
			} else {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.server_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Reply to the registration check; code 1 means registration may continue, and values holds
	 * the message shown otherwise.
	 */
	public static class RegisterCheck {
		int code;
		String values = "";

		public RegisterCheck() {
			super();
		}

		public int getCode() {
			return code;
		}

		public String getValues() {
			return values;
		}

	}

}
