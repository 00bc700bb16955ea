/*
 * A registration step that receives the UserInfoBean passed under "user_info". Its babyinfo value
 * decides which fields appear: either the baby fields (birthday, sex, nickname) or only the
 * due-date field. On "next" it validates the visible fields, stores them in the bean, and forwards
 * the bean under the same key to AddUserInfoActivity. The birthday and due-date rows share one
 * date picker and one Calendar. The sex dialog updates both mCurrentSelect and the bean. The
 * activity also adds itself to the static list kept by LoginActivity.
 */
package com.belbevik.beiguo.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.util.MyDateTime;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.UserInfoBean;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class AddBabyInfoActivity extends BaseActivity implements View.OnClickListener{

	TopBarView mTopbar = null;
	TextView mTxtBabyInfoBirthday = null;
	TextView mTxtBabyInfoYuchanqi = null;
	EditText mEditBabyInfoNickname = null;
	TextView mTxtBabyInfoSex = null;
	Button mBtnBabyInfoNext = null;
	
	//用户注册参数
	UserInfoBean mUserInfoBean = new UserInfoBean();
	
	//弹出框相关
	DateFormat fmtDateAndTime = DateFormat.getDateInstance();
	/**
	 * Shared by openPicker and the date listener. The picker opens at the last chosen date (the
	 * current date at first), and each selection is written back here.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	
	/**
	 * Index of the chosen item in the sex dialog, passed back as the preselected item when the
	 * dialog reopens.
	 */
	int mCurrentSelect = 0;	//0:男   1：女
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_baby_info);
        LoginActivity.gActivityList.add(this);
        mUserInfoBean = (UserInfoBean)getIntent().getSerializableExtra("user_info");
        
        initView();
    }
	
    private void initView(){
    	mTopbar = (TopBarView)findViewById(R.id.topbar_add_baby_info);
    	mTxtBabyInfoBirthday = (TextView)findViewById(R.id.tv_baby_info_birthday);
    	mTxtBabyInfoYuchanqi = (TextView)findViewById(R.id.tv_baby_info_yuchanqi);
    	mEditBabyInfoNickname = (EditText)findViewById(R.id.edit_baby_info_nickname);
    	mTxtBabyInfoSex = (TextView)findViewById(R.id.tv_baby_info_sex);
    	mBtnBabyInfoNext = (Button)findViewById(R.id.btn_baby_info_next);
    	
    	// With babyinfo 1 the baby rows are shown and the due date is hidden. With 2 only the due
    	// date is shown; the nickname uses INVISIBLE, so it keeps its space while the GONE rows
    	// collapse. Any other value leaves the layout defaults.
    	if(mUserInfoBean.getBabyinfo() == 1){
    		mTxtBabyInfoBirthday.setVisibility(View.VISIBLE);
        	mTxtBabyInfoSex.setVisibility(View.VISIBLE);
        	mEditBabyInfoNickname.setVisibility(View.VISIBLE);
        	mTxtBabyInfoYuchanqi.setVisibility(View.GONE);
    	}else if(mUserInfoBean.getBabyinfo() == 2){
    		mTxtBabyInfoYuchanqi.setVisibility(View.VISIBLE);
    		mTxtBabyInfoBirthday.setVisibility(View.GONE);
    		mTxtBabyInfoSex.setVisibility(View.GONE);
    		mEditBabyInfoNickname.setVisibility(View.INVISIBLE);
    	}
    	
    	mTxtBabyInfoBirthday.setOnClickListener(this);
    	mTxtBabyInfoYuchanqi.setOnClickListener(this);
    	mEditBabyInfoNickname.setOnClickListener(this);
    	mTxtBabyInfoSex.setOnClickListener(this);
    	mBtnBabyInfoNext.setOnClickListener(this);
    	
    	mTopbar.setTitle(getResources().getString(R.string.register));
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_baby_info_birthday:
				openPicker();
				break;
			case R.id.tv_baby_info_yuchanqi:
				openPicker();
				break;
			case R.id.tv_baby_info_sex:
				createSingleDialog();
				break;
			case R.id.btn_baby_info_next:
				checkInfo();
				break;
			default:
				break;
		}
	}
    
    
    /**
     * Validates only the fields of the current mode and returns at the first empty one with a
     * toast, so nothing is forwarded until they are filled. A state other than 1 or 2 skips
     * validation and forwards the bean unchanged.
     */
    private void checkInfo(){
    	int state = mUserInfoBean.getBabyinfo();
    	if(state == 1){	//是宝宝
    		String birthday = mTxtBabyInfoBirthday.getText().toString();
			String nickname = mEditBabyInfoNickname.getText().toString();
			if(birthday == null || "".equals(birthday)){
				showToast(getResources().getString(R.string.add_baby_birthday_error));
				return;
			}
			if(nickname == null || "".equals(nickname)){
				showToast(getResources().getString(R.string.add_baby_nickname_error));
				return;
			}
			
			// The birthday text was written by the date listener in the yyyy-MM-dd pattern, so
			// parsing it back with the same pattern gives the timestamp stored in the bean.
			mUserInfoBean.setBabybirthday(MyDateTime.getTimesTamp("yyyy-MM-dd", birthday));
			mUserInfoBean.setBabyname(nickname);
    	}else if(state == 2){	//是妈妈
    		String yuchanqi = mTxtBabyInfoYuchanqi.getText().toString();
    		if(yuchanqi == null || "".equals(yuchanqi)){
    			showToast(getResources().getString(R.string.add_baby_yuchanqi_error));
				return;
    		}
    		
    		mUserInfoBean.setEdd(MyDateTime.getTimesTamp("yyyy-MM-dd", yuchanqi));
    	}
    	
    	intoAddUserInfo();
    }
    
    /**
     * Passes the same bean onward under the key it arrived with, so the next screen reads it the
     * same way onCreate does here.
     */
    private void intoAddUserInfo(){
    	Intent intent = new Intent(this, AddUserInfoActivity.class);
    	intent.putExtra("user_info", mUserInfoBean);
    	startActivity(intent);
    }
    
    private void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * 日期
     */
    DatePickerDialog.OnDateSetListener dataDialog = new DatePickerDialog.OnDateSetListener() {
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String datetime = MyDateTime.convertDate(dateAndTime.getTime(), "yyyy-MM-dd");
			
			mTxtBabyInfoBirthday.setText(datetime);
			mTxtBabyInfoYuchanqi.setText(datetime);
	    }
	};
	
	private void openPicker(){
		new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, dataDialog, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Sex is stored 1-based: choosing index 0 calls setSex(1), and index 1 calls setSex(2). The
	 * displayed text and mCurrentSelect keep the raw index.
	 */
	private void createSingleDialog(){
		final String[] items = { "男", "女"  };  
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setSingleChoiceItems(items, mCurrentSelect, new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {
		    	mTxtBabyInfoSex.setText(items[which]);
		    	mCurrentSelect = which;
		    	mUserInfoBean.setSex(which+1);
		    	// The dialog closes as soon as an item is tapped; there is no confirm button.
		    	dialog.cancel();
		    }  
		});  
		singleChoiceDialog.show();
	}
	
}
