/*
 * Shows the settings screen as a five-row list and runs the action for the tapped row: password
 * change, a version check, cache clearing after a confirmation, the about screen, or logout after
 * a confirmation. The order of entries in mSetting is what both the click switch and the adapter's
 * getView branch on. Logout sends a request whose reply arrives on mHandlerLoginout. Cache
 * clearing runs in a MyThread subclass whose complete step rebinds the list so the size subtitle
 * is read again. Starting the activity with a true "loginout" extra sends the logout request at
 * once.
 */
package com.belbevik.beiguo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.AppVersionInfo;
import com.belbevik.beiguo.data.CheckVersionThread;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity2 extends BaseActivity{
	public Context mContext;
	TopBarView mTopBar = null;
	
	/**
	 * Each label's index is the list position that the click switch and getView test, so
	 * reordering or inserting entries changes which action and subtitle a row gets.
	 */
	String []mSetting = {"修改账户密码","版本信息","手动清理缓存","关于", "退出"};
	ArrayList<String> mList = new ArrayList<String>();
	SettingAdapter2 mAdapter = null;
	ListView mListView = null;
	ProgressDialog mLoading = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.mContext = this;
		this.setContentView(R.layout.activity_setting2);
		
		this.mAdapter = new SettingAdapter2();
		
		mTopBar = (TopBarView) findViewById(R.id.setting2_topbar);
		mTopBar.setTitle(getResources().getString(R.string.setting_title));
		
		mListView = (ListView) this.findViewById(R.id.listview_setting);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow mSetting: 0 password, 1 version check, 2 clear cache, 3 about,
				// 4 logout; any other position does nothing.
				switch(position){
				case 0:
					intoPasswordChange();
					break;
				case 1:
					// The check runs on its own thread and reports through checkVersionListener,
					// either with a toast or with an update dialog.
					new CheckVersionThread(SettingActivity2.this, checkVersionListener).start();
					break;
				case 2:
					AlertDialog dialog = new AlertDialog.Builder(SettingActivity2.this).setMessage("确定要清除缓存吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The cache path is read only when the user confirms;
										// ClearChche's prepare shows the progress dialog that its
										// complete later cancels.
										new ClearChche(Globle.getPath(SettingActivity2.this)).start();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{

									}
								}).create();
						dialog.show();
					break;
				case 3:
					Intent intent = new Intent(SettingActivity2.this, AboutActivity.class);
					startActivity(intent);
					break;
				case 4:
					AlertDialog dialog1 = new AlertDialog.Builder(SettingActivity2.this).setMessage("退出登录？").setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loginout();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();
					dialog1.show();
					break;
				}
			}
			
		});
		
		// The adapter keeps this same list object, because setList stores the reference rather
		// than copying it.
		for(int i=0; i<this.mSetting.length; i++)
		{
			this.mList.add(mSetting[i]);
		}
		this.mAdapter.setList(mList);
		this.mListView.setAdapter(mAdapter);
		// This path sends the logout request without the confirmation dialog that row 4 shows.
		if(getIntent().getBooleanExtra("loginout", false)) loginout();
	}

	private void intoPasswordChange()
	{
		Intent intent = new Intent(SettingActivity2.this,PasswordChangeActivity.class);
		this.startActivity(intent);
	}

	public void loginout(){
		// The reply is delivered later to mHandlerLoginout; this method returns without waiting
		// for it.
		DownLoadDataLib downLoader = new DownLoadDataLib(this, "get");
		downLoader.setHandler(mHandlerLoginout).userLoginOut();
	}

	// On successful logout: drop the stored user, open the login screen and close all open activities
	Handler mHandlerLoginout = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// obj is null when the request failed.
			LoginoutReturn return_info = (LoginoutReturn) msg.obj;
			// Only code 1 counts as success; a failed request or any other code leaves the user
			// logged in without feedback.
			if(return_info!=null && return_info.code==1){
				Globle.deleteSerializeData(SettingActivity2.this, Globle.USER_INFO_SERIALIZE);

				Intent intent =new Intent(SettingActivity2.this,LoginActivity.class);
				startActivity(intent);
				// Every activity held in gActivity is finished, and then this one is, so that only
				// the newly started login screen stays open.
				if(MainActivity.gActivity!=null){
					int num = MainActivity.gActivity.size();
					for(int i=0;i<num;i++){
						((Activity) MainActivity.gActivity.get(i)).finish();
					}
				}
				finish();
			}


		}

	};

	/**
	 * Reply of the logout request; the handler reads code directly, and values is reachable only
	 * through its getter.
	 */
	public static class LoginoutReturn{
		private int code;
		private String values;

		public int getCode() {
			return code;
		}

		public String getValues() {
			return values;
		}
	}

	/**
	 * Binds the label strings to a_setting_item rows; getItem and getItemId both return the
	 * position, not the label.
	 */
	public class SettingAdapter2 extends BaseAdapter
	{
		ArrayList<String> mList;
		/**
		 * One holder field is shared by all getView calls and reassigned on each call, so it
		 * refers to the current row only while that call runs.
		 */
		ViewHolder viewHolder = null;

		public SettingAdapter2()
		{
			mList = new ArrayList<String>();
		}

		public void setList(ArrayList<String> list)
		{
			this.mList = list;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView)
		{
			// A new row is inflated and its child views are looked up once, then stored as the
			// tag; a recycled row gets its holder back from that tag.
			if(convertView==null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.a_setting_item,null);			
				viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_setting_title);
				viewHolder.txtTitleSub = (TextView) convertView.findViewById(R.id.tv_setting_sub);
				viewHolder.imageSplit = (ImageView) convertView.findViewById(R.id.img_setting_split);

				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}				
			
			// Subtitles are handled only for positions 1 to 4: 1 shows the version name, 2 shows
			// the cache size, and 3 and 4 hide it.
			if(position!=0){
				if(position == 1){
					String versionName = null;
					try {
						versionName = CheckVersionThread.getAppVersion(mContext).getVersionName();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// If getAppVersion throws or the name is empty, the subtitle is not touched.
					if(!TextUtils.isEmpty(versionName)){
						viewHolder.txtTitleSub.setVisibility(View.VISIBLE);
						viewHolder.txtTitleSub.setText("当前版本："+versionName);
					}
					
				}else if(position == 2){					
					viewHolder.txtTitleSub.setVisibility(View.VISIBLE);
					// The cache size is computed from disk each time row 2 is bound, and that is
					// how it refreshes after the cache is cleared.
					viewHolder.txtTitleSub.setText(Globle.FormetFileSize(Globle.getFileSize(new File(Globle.getPath(mContext)))));				
				}else{
					viewHolder.txtTitleSub.setVisibility(View.GONE);
				}
			}
			
		
			// Row 3 gets 40 pixels of bottom padding and a different divider image. All other rows
			// reset both, because a recycled view may still carry row 3's styling.
			if(position== 3 ){
				viewHolder.txtTitle.setPadding(0, 0, 0, 40);
				viewHolder.imageSplit.setImageResource(R.drawable.pic_split_line);
			}else{
				viewHolder.txtTitle.setPadding(0, 0, 0, 0);
				viewHolder.imageSplit.setImageResource(R.drawable.pic_line2);
			}			
			
			viewHolder.txtTitle.setText(mList.get(position));			

			return convertView;
		}
		class ViewHolder{
			TextView txtTitle = null;
			TextView txtTitleSub = null;
			ImageView imageSplit = null;
		}
	}
	
	 /**
	  * run deletes the directory and returns null, which complete ignores; prepare stores its
	  * dialog in the activity's mLoading field so that complete can cancel it.
	  */
	 class ClearChche extends MyThread{
		 String path ;
		 public ClearChche(String path) {
			this.path =path;
		}
		@Override
		public void prepare() {
			mLoading = ProgressDialog.show(mContext, "", "正在清除缓存...",true,true);
		}

		@Override
		public Object run() {
			Globle.deleteDir(new File(path));
			return null;
		}

		@Override
		public void complete(Object obj) {
			// Setting the same adapter again makes every row rebind, so row 2 shows the new,
			// smaller cache size.
			mAdapter.setList(mList);
			mListView.setAdapter(mAdapter);
			mLoading.cancel();
			Toast.makeText(SettingActivity2.this, "成功清除缓存", Toast.LENGTH_SHORT).show();
		}	    
	}

	/**
	 * onFindNothing shows an up-to-date toast; onFindNewVersion builds the update dialog with the
	 * change log when there is one.
	 */
	CheckVersionThread.CheckVersionListener checkVersionListener = new CheckVersionThread.CheckVersionListener() {
		
		@Override
		public void onFindNothing() {
			Toast.makeText(SettingActivity2.this, "已是最新版本", Toast.LENGTH_LONG).show();	
		}
		
		@Override
		public void onFindNewVersion(AppVersionInfo newVersion,
				final AppVersionInfo localVersion) {			

			View v = LayoutInflater.from(SettingActivity2.this).inflate(R.layout.view_dialog_update, null);
			final TextView txt_change_log = (TextView) v.findViewById(R.id.txt_change_log);
			final CheckBox chk_ignore = (CheckBox) v.findViewById(R.id.chk_ignore);
			
			if(!TextUtils.isEmpty(newVersion.getUpdateNotes())){
				txt_change_log.setText("更新日志：\n" + newVersion.getUpdateNotes());
			}
			else{
				// With no update notes, the change-log view is hidden instead of showing an empty
				// heading.
				txt_change_log.setVisibility(View.GONE);	
			}
			
			// The ignore checkbox is always hidden on this screen, so the user can only update or
			// cancel.
			chk_ignore.setVisibility(View.GONE);
							
			AlertDialog updateDialog = new AlertDialog.Builder(SettingActivity2.this)
			.setTitle("版本更新")
			.setMessage("发现新版本" + newVersion.getVersionName() + "，请更新！")
			.setView(v)
			.setPositiveButton("更新版本", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download address is handed to whatever app handles ACTION_VIEW for it,
					// so nothing is downloaded inside this app.
					Uri uri = Uri.parse(DataUrl.DOWNLOAD_URL);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);		
								
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			}).create();			
			updateDialog.setCanceledOnTouchOutside(false);
			// The check finishes on another thread and may report after the user has left, so the
			// dialog is shown only while the activity is not finishing.
			if(!isFinishing()){
				updateDialog.show();
			}
		}
	};
		
}
