/*
 * Shows one user's profile: a header filled from a user-info request, plus three paged lists
 * (Dongtai, Fensi and Guanzhu), one shown at a time by the tab group. onCreate binds views and
 * listeners, reads the uid extra and the stored current user, and starts LoadDataThead, whose
 * complete fills the header, builds all three adapters and staggers the first loads of the lists.
 * Each list keeps its own page counter: refresh resets it to 1, load-more raises it, and a failed
 * later page steps it back. A receiver registered in onCreate and removed in onDestroy keeps
 * follow flags in step, and returning from the edit screen with request code 110 reloads the
 * header.
 */
package com.belbevik.beiguo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.GuanzhuThread;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.DateTime;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.view.DongTaiAdapter;
import com.belbevik.beiguo.view.SearchAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extended by UserInfoActivity_, which the item clicks below open for another user's profile, so
 * any new layout binding must suit that class too.
 */
@EActivity
public class UserInfoActivity extends BaseActivity {

	private static String TAG = "UserInfoActivity";
	private ImageView imgAvatar;
	private TextView txtName;
	private TextView txtGender;
	private TextView txtAge;
	private TextView txtStatus;
	private TextView txtSummary;
	private Button btnBack;
	private Button btnGuanzhu;
	private Button btnChange;

    /**
     * Each of the three lists pairs with an adapter and a page counter; the counters start at 1
     * and are placed straight into the request URLs.
     */
    private XListView listDongtai;
    private DongTaiAdapter adapterDongtai;
    private int pageDongtai = 1;
    
    private XListView listFensi;
    private XListView listGuanzhu;
    
    private int pageFensi = 1;
    private int pageGuanzhu = 1;
	
	private ProgressDialog progressDialog;
	/**
	 * Profile being shown; it is 0 when the intent has no "uid" extra, and onActivityResult may
	 * replace it.
	 */
	int uid;
	/**
	 * Signed-in user read from serialized storage; comparing its username with the one in userInfo
	 * decides whether the edit button replaces the follow button.
	 */
	UserInfoBean currentUser;
	/**
	 * Written by the user-info loaders' run methods, then read by fillBaseInfo and the receiver;
	 * null means no profile has loaded.
	 */
	public UserInfoBean userInfo;
	Context context;
	MyHttpClient httpClient = new MyHttpClient();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private SearchAdapter adapterFensi;
	private SearchAdapter adapterGuanzhu;


	
	/**
	 * Uses the same avatar placeholder while loading, for an empty URI and on failure, and caches
	 * in memory and on disc.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.showStubImage(R.drawable.pic_dongtai_avatat)
	.showImageForEmptyUri(R.drawable.pic_dongtai_avatat)
	.showImageOnFail(R.drawable.pic_dongtai_avatat)
	.cacheInMemory()
	.cacheOnDisc()
	.build();

	@ViewById(R.id.rg_tabs)
	RadioGroup rg_tabs;
    
    @ViewById(R.id.rb_dongtai)
    RadioButton rb_dongtai;
    
    @ViewById(R.id.rb_fensi)
    RadioButton rb_fensi;
    
    @ViewById(R.id.rb_guanzhu)
    RadioButton rb_guanzhu;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

		context = this;

		btnBack = (Button) findViewById(R.id.btn_back);
		imgAvatar =  (ImageView) findViewById(R.id.img_avatar);
		txtName = (TextView) findViewById(R.id.txt_name);
		txtGender = (TextView) findViewById(R.id.txt_gender);
		txtAge = (TextView) findViewById(R.id.txt_age);
		txtStatus = (TextView) findViewById(R.id.txt_status);
		txtSummary = (TextView) findViewById(R.id.txt_summary);
		btnGuanzhu = (Button) findViewById(R.id.btn_guanzhu);
		btnChange = (Button) findViewById(R.id.btn_userinfo_change);
        listDongtai = (XListView) findViewById(R.id.list_dongtai); 
        listFensi = (XListView) findViewById(R.id.list_fensi); 
        listGuanzhu = (XListView) findViewById(R.id.list_guanzhu); 
        
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		btnGuanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only starts the follow action for uid; the button's look changes later, when the
				// receiver gets the completion broadcast.
				new GuanzhuThread(context, uid).start();
			}
		});
		
		btnChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same own-profile test as in fillBaseInfo: only a matching, non-empty username
				// opens the edit screen, under request code 110, which onActivityResult checks.
				if(currentUser == null || userInfo == null) return;
				if(!TextUtils.isEmpty(userInfo.getUsername()) &&
						userInfo.getUsername().equals(currentUser.getUsername())) {
					Intent intent = new Intent(UserInfoActivity.this, UserInfoChangeActivity.class);
					startActivityForResult(intent, 110);
				}
			}
		});
		
		// Read before LoadDataThead starts at the end of onCreate, because every request URL is
		// built from uid.
		uid = getIntent().getIntExtra("uid", 0);
		// Read once here and again after an edit, so a changed username is seen in the own-profile
		// test.
		currentUser=(UserInfoBean) Globle.readSerializeData(this, Globle.USER_INFO_SERIALIZE);
		listDongtai.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
            	pageDongtai = 1;
                // The listeners call adapterDongtai and the load threads, which exist only after
                // LoadDataThead.complete has run.
                loadDongtaiThread.start();
            }
            
            @Override
            public void onLoadMore() {
            	// The page only advances when something is already shown, so load-more on an empty
            	// feed does not move past page 1; it only stops the footer's indicator.
            	ArrayList<DongTaiItem> list = adapterDongtai.getList();
            	if(list!=null && list.size()>0){
            		pageDongtai++;
            		loadDongtaiThread.start();
            	}else{
            		listDongtai.stopLoadMore();
            	}
            }
		});
		
		listFensi.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
            	pageFensi = 1;
            	loadFensiThread.start();
            }
            
            @Override
            public void onLoadMore() {
            	// Unlike the Dongtai listener, this advances even when nothing is shown; a null
            	// result in loadFensiThread.complete steps it back.
            	pageFensi++;
            	loadFensiThread.start();
            }
		});
		
		listGuanzhu.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
            	pageGuanzhu = 1;
                loadGuanzhuThread.start();
            }
            
            @Override
            public void onLoadMore() {
            	pageGuanzhu ++;
            	loadGuanzhuThread.start();
                
            }
		});
		
		listDongtai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored and the rest are shifted down by one, so position 3 reads
				// list index 2.
				if(position <= 0) return;
				DongTaiItem item=adapterDongtai.getList().get(position-1);
				Intent intent = new Intent(context, DescriptionActivity.class);
				intent.putExtra("id",item.getDatainfo().getId());
				intent.putExtra("item_data",item);
				intent.putExtra("open_flag",false);
				startActivity(intent);
			}
		});
		listFensi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position <= 0) return;
				UserInfoBean item=adapterFensi.getList().get(position-1);
				// Opens another copy of this profile screen for the tapped user, passing the uid
				// that onCreate reads.
				Intent intent = new Intent(context, UserInfoActivity_.class);
				intent.putExtra("uid",item.getUid());
				startActivity(intent);
			}
		});
		listGuanzhu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				if(position <= 0) return;
				UserInfoBean item=adapterGuanzhu.getList().get(position-1);
				Intent intent = new Intent(context, UserInfoActivity_.class);
				intent.putExtra("uid",item.getUid());
				startActivity(intent);
			}
		});
		
		// Header and lists load in sequence: this thread's complete creates the adapters before
		// any list load starts.
		new LoadDataThead().start();
		// 注册广播
		IntentFilter filter = new IntentFilter();
		// The action must match the one checked in onReceive, or the follow updates never arrive.
		filter.addAction("com.belbevik.beiguo.data.guanzhuComplete");
		registerReceiver(broadcastReceiver, filter);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if(data != null) {
	    	// 110 is the request code used by the edit button; an "update_uid" of 0 or missing
	    	// means nothing to reload.
	    	if(requestCode == 110) {
    			int updateUid = data.getIntExtra("update_uid", 0);
			    	if(updateUid==0) return;
			    	uid = updateUid;
			    	currentUser=(UserInfoBean) Globle.readSerializeData(this, Globle.USER_INFO_SERIALIZE);
			    	new UpdateUserInfo().start();
			}
		// Reached only when data is non-null; a null result returns before this call.
		super.onActivityResult(requestCode, resultCode, data);
	    }
    }

	@AfterViews
	void init(){
		
		// 为RadioGroup设置添加事件 
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
			@Override 
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				// Exactly one list becomes visible for a known tab id; any other id hides all
				// three.
				listDongtai.setVisibility(checkedId == R.id.rb_dongtai ? View.VISIBLE : View.GONE);
				listFensi.setVisibility(checkedId == R.id.rb_fensi ? View.VISIBLE : View.GONE);
				listGuanzhu.setVisibility(checkedId == R.id.rb_guanzhu ? View.VISIBLE : View.GONE);
			} 
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the receiver is removed before the activity
		// finishes.
		unregisterReceiver(broadcastReceiver); // 取消注册广播
		super.onDestroy();
	}	

	private class LoadDataThead extends MyThread {

    	public void prepare() {
    		// The dialog is stored in progressDialog, which the Fensi and Guanzhu completions also
    		// cancel.
    		progressDialog = ProgressDialog.show(context, "", "正在加载", true, true);
    	}
		
		@Override
		public Object run() {
			String url = DataUrl.BASE_URL + "/api/get_userinfo/?uid=" + uid;
			try {
				JSONObject joRoot = httpClient.requestJson(url);
				// The code is read but not used; success is judged only by whether "values" parses
				// into a bean.
				joRoot.optInt("code");
				JSONObject joUserInfo = joRoot.optJSONObject("values");
				Gson gson = new Gson();
				// If the request throws or "values" is missing, userInfo keeps its old value, null
				// on the first load, and complete reports the failure.
				userInfo = gson.fromJson(joUserInfo.toString(), UserInfoBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void complete(Object obj) {
			progressDialog.cancel();
			if (userInfo != null) {
				fillBaseInfo();
			} else {
				Toast.makeText(context, R.string.user_toast_fail, Toast.LENGTH_SHORT).show();
			}			
			
	        // The adapters are created here whether or not the header loaded, so the lists can
	        // still fill for a failed profile.
	        adapterDongtai = new DongTaiAdapter(context);
	        listDongtai.setAdapter(adapterDongtai);
	        
	        adapterFensi = new SearchAdapter(context);
	        listFensi.setAdapter(adapterFensi);
	        
	        adapterGuanzhu = new SearchAdapter(context);
	        listGuanzhu.setAdapter(adapterGuanzhu);
	        
	        loadDongtaiThread.start();
	        
	        // Dongtai starts at once, Fensi after 1000 ms and Guanzhu after 2000 ms, spreading the
	        // three requests over two seconds.
	        new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadFensiThread.start();
				}
			}, 1000);
	        
	        
	        new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadGuanzhuThread.start();
				}
			}, 2000);
			
		}
	}
	
    MyThread loadDongtaiThread=new MyThread() {	    	
    	
        @Override
        public Object run() {

        	ArrayList<DongTaiItem> list = null;
           	// For page 2 and uid 42 this is BASE_URL + "/api/get_useractivity/?page=2&uid=42"; the
           	// page is read at request time, so listeners set it before calling start.
           	String url = DataUrl.BASE_URL + "/api/get_useractivity/?page=" + pageDongtai + "&uid=" + uid;
    		try {
    			JSONObject joRoot = httpClient.requestJson(url);
    			joRoot.optInt("code");
    			JSONArray jaArticles = joRoot.optJSONArray("values");
    			Gson gson = new Gson();
    			// Any failure, including a missing "values" array, leaves list null, which
    			// complete treats as a failed load.
    			list = gson.fromJson(jaArticles.toString(), new TypeToken<List<DongTaiItem>>(){}.getType());
    		} catch ( Exception e) {
    			e.printStackTrace();
    		} 	
        	return list;
        }

        @Override
        public void complete(Object obj) {
        	// Expects the list that run returns; null marks a failed request.
        	ArrayList<DongTaiItem> data = (ArrayList<DongTaiItem>) obj;
    		if(data != null) {
		    	// Page 1 comes from the first load or a refresh and replaces the list, while later
		    	// pages append. A null result (a failed request) leaves the list as it was.
		    	if(pageDongtai == 1) {
		    		adapterDongtai.setList(data);
		    		// The adapter is set again after its data is replaced on page 1.
		    		listDongtai.setAdapter(adapterDongtai);
		        	listDongtai.stopRefresh();
		        	if(data == null || data.isEmpty()){
		        		listDongtai.setFooterTip("暂无数据");
		        	}
		    	}else {
		    		adapterDongtai.addList(data);
		        	adapterDongtai.notifyDataSetChanged();
		        	listDongtai.stopLoadMore();
		        	if(data == null || data.isEmpty()){
		        		//已加载完
		        		listDongtai.setFooterTip("加载完毕");
		        	}
		    	}
    		} else {
    			// The indicators stop, and a failed later page is asked for again next time.
    			if(pageDongtai > 1) pageDongtai--;
    			listDongtai.stopRefresh();
    			listDongtai.stopLoadMore();
    			Toast.makeText(context, "数据加载失败，请检查网络", Toast.LENGTH_SHORT).show();
    		}
    		
        }
    };
    
    MyThread loadFensiThread = new MyThread() {
    	@Override
    	public Object run() {
    		 ArrayList<UserInfoBean> userList = null;
    		 String sUrl = DataUrl.FENSI_URL;
    		 // For uid 42 and page 3 this appends "?uid=42&page=3" to FENSI_URL.
    		 sUrl += String.format("?uid=%s&page=%s",uid,pageFensi);
			try{
				JSONObject joRoot = httpClient.requestJson(sUrl);
		        joRoot.optInt("code");
		        JSONArray jaUserList = joRoot.optJSONArray("values");
		        Gson gson = new Gson();
		        userList = gson.fromJson(jaUserList.toString(), new TypeToken<List<UserInfoBean>>(){}.getType());
			}catch(Exception e){
				e.printStackTrace();
			}			
			return userList;
		}
    	
    	@Override
    	public void complete(Object obj) {
    		// Cancels whichever dialog was last stored in progressDialog, normally the one shown
    		// by LoadDataThead.
    		progressDialog.cancel();
    		ArrayList<UserInfoBean> data = (ArrayList<UserInfoBean>) obj;
    		// Page 1 replaces the adapter's data, even when the request failed and data is null,
    		// and shows the empty tip for null or an empty list.
    		if(pageFensi == 1){
        		adapterFensi.setList(data);
        		listFensi.setAdapter(adapterFensi);
        		listFensi.stopRefresh();
        		listFensi.stopLoadMore();
        		if(data == null || data.isEmpty()){
        			listFensi.setFooterTip("暂无数据");
            	}
        	}else {
        		// Later pages append; an empty page shows the end tip, a null page is retried by
        		// stepping the counter back.
        		adapterFensi.addList(data);
        		adapterFensi.notifyDataSetChanged();
        		listFensi.stopRefresh();
        		listFensi.stopLoadMore();
        		if(data == null){
        			// A failed page is asked for again on the next load-more.
        			pageFensi--;
        		}else if(data.isEmpty()){
        			listFensi.setFooterTip("加载完毕");
            	}
        	}
    	}
    };
	
    MyThread loadGuanzhuThread=new  MyThread() {
    	
    	@Override
    	public Object run(){
    		ArrayList<UserInfoBean> userList = null;
   		 	String sUrl = DataUrl.FRIENDS_URL;
   		 	// Same query shape as the Fensi list, built on FRIENDS_URL with pageGuanzhu.
   		 	sUrl += String.format("?uid=%s&page=%s",uid,pageGuanzhu);
			try{
				JSONObject joRoot = httpClient.requestJson(sUrl);
		        joRoot.optInt("code");
		        JSONArray jaUserList = joRoot.optJSONArray("values");
		        Gson gson = new Gson();
		        userList = gson.fromJson(jaUserList.toString(), new TypeToken<List<UserInfoBean>>(){}.getType());
			}catch(Exception e){
				e.printStackTrace();
			}
   		 	return userList;
   		}
    	
    	@Override
    	public void complete(Object obj){
    		progressDialog.cancel();
    		ArrayList<UserInfoBean> data = (ArrayList<UserInfoBean>) obj;
    		// Follows the same page-1 replace and later-page append rules as
    		// loadFensiThread.complete.
    		if(pageGuanzhu == 1){
        		adapterGuanzhu.setList(data);
        		listGuanzhu.setAdapter(adapterGuanzhu);
        		listGuanzhu.stopRefresh();
        		listGuanzhu.stopLoadMore();
        		if(data == null || data.isEmpty()){
        			listGuanzhu.setFooterTip("暂无数据");
            	}
        	}else {
        		adapterGuanzhu.addList(data);
        		adapterGuanzhu.notifyDataSetChanged();
        		listGuanzhu.stopRefresh();
        		listGuanzhu.stopLoadMore();
        		// The failed page is asked for again on the next load-more.
        		if(data == null){
        			pageGuanzhu--;
        		}else if(data.isEmpty()){
        			listGuanzhu.setFooterTip("加载完毕");
            	}
        	}
    	}
    };
    
    /**
     * Reloads only the header after an edit; the three lists are left as they are.
     */
    private class UpdateUserInfo extends MyThread {

    	public void prepare() {
    		progressDialog = ProgressDialog.show(context, "", "正在刷新", true, true);
    	}
		
		@Override
		public Object run() {
			// Same request and parsing as LoadDataThead.run, with uid possibly replaced by the
			// edit result.
			String url = DataUrl.BASE_URL + "/api/get_userinfo/?uid=" + uid;
			try {
				JSONObject joRoot = httpClient.requestJson(url);
				joRoot.optInt("code");
				JSONObject joUserInfo = joRoot.optJSONObject("values");
				Gson gson = new Gson();
				userInfo = gson.fromJson(joUserInfo.toString(), UserInfoBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void complete(Object obj) {
			// On failure the toast shows and the header keeps the values it last had.
			progressDialog.cancel();
			if (userInfo != null) {
				fillBaseInfo();
			} else {
				Toast.makeText(context, R.string.user_toast_fail, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	
	/**
	 * Runs only after a profile loaded; it writes the views and also clamps out-of-range codes in
	 * userInfo itself.
	 */
	private void fillBaseInfo() {
		txtName.setText(userInfo.getUsername());
		// Values up to 2 index gender_array directly; a larger value such as 3 is stored back as 0
		// and shows entry 0.
		if(userInfo.getSex()>2){
			userInfo.setSex(0);
		}
		txtGender.setText(getResources().getStringArray(R.array.gender_array)[userInfo.getSex()]);
		txtAge.setText(DateTime.getAgeSimple(userInfo.getBirthday()) + "岁");
		// Values up to 4 index babyinfo_array; 5 or more becomes 0.
		if(userInfo.getBabyinfo()>4){
			userInfo.setBabyinfo(0);
		}
		txtStatus.setText(getResources().getStringArray(R.array.babyinfo_array)[userInfo.getBabyinfo()]);
		// The user_summary format takes the photo count first and the article count second.
		String summary = String.format(getResources().getString(R.string.user_summary), 
				userInfo.getPhotos(), userInfo.getArticles());
		txtSummary.setText(summary);
		
		// Focus with Infocus gives bt_attention_eachother, Focus alone gives bt_unattention, and
		// neither gives bt_attention; the receiver repeats this mapping.
		if(userInfo.isFocus() && userInfo.isInfocus()) {
			btnGuanzhu.setBackgroundResource(R.drawable.bt_attention_eachother);
		} else if(userInfo.isFocus()) {
			btnGuanzhu.setBackgroundResource(R.drawable.bt_unattention);
		} else {
			btnGuanzhu.setBackgroundResource(R.drawable.bt_attention);
		}
		
		imageLoader.displayImage(userInfo.getAvatar(), imgAvatar, imageOptions);
		
		// The follow button is hidden and the edit button shown only when the usernames match;
		// otherwise both keep their layout visibility.
		if(currentUser == null || userInfo == null) return;
		if(!TextUtils.isEmpty(userInfo.getUsername()) &&
				userInfo.getUsername().equals(currentUser.getUsername())) {
			btnGuanzhu.setVisibility(View.GONE);
			btnChange.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * 广播接收关注操作完成<br/>
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belbevik.beiguo.data.guanzhuComplete")) {
				int actionUid = intent.getIntExtra("uid", 0);
				String result = intent.getStringExtra("result");
				// Only a change for the profile on screen updates the header button, once the profile
				// has loaded. The two lists below are updated for any uid they contain, once their
				// adapters exist (their loads then ask the server afresh).
				if(actionUid == uid && userInfo != null) {
					// Only "doublefocus", "add" and "remove" change flags, and "remove" clears
					// Focus alone, so a user with Infocus still set then shows bt_attention.
					if("doublefocus".equals(result)) {
						userInfo.setFocus(true);
						userInfo.setInfocus(true);
					} else if("add".equals(result)) {
						userInfo.setFocus(true);
					} else if("remove".equals(result)) {
						userInfo.setFocus(false);
					}
					if(userInfo.isFocus() && userInfo.isInfocus()) {
						btnGuanzhu.setBackgroundResource(R.drawable.bt_attention_eachother);
					} else if(userInfo.isFocus()) {
						btnGuanzhu.setBackgroundResource(R.drawable.bt_unattention);
					} else {
						btnGuanzhu.setBackgroundResource(R.drawable.bt_attention);
					}
				}

				// getItemById looks up actionUid among the loaded Fensi rows; the null check
				// covers broadcasts that arrive before LoadDataThead.complete.
				UserInfoBean contactsItemFensi = adapterFensi == null ? null : adapterFensi.getItemById(actionUid);
				if(contactsItemFensi != null) {
					if("doublefocus".equals(result)) {
						contactsItemFensi.setFocus(true);
						contactsItemFensi.setInfocus(true);
					} else if("add".equals(result)) {
						contactsItemFensi.setFocus(true);
					} else if("remove".equals(result)) {
						contactsItemFensi.setFocus(false);
					}	
					// Refreshes the rows after the item's flags change.
					adapterFensi.notifyDataSetChanged();
				}
				// The same user can be in both lists, so both adapters are checked and updated on
				// their own.
				UserInfoBean contactsItemGuanzhu = adapterGuanzhu == null ? null : adapterGuanzhu.getItemById(actionUid);
				if(contactsItemGuanzhu != null) {
					if("doublefocus".equals(result)) {
						contactsItemGuanzhu.setFocus(true);
						contactsItemGuanzhu.setInfocus(true);
					} else if("add".equals(result)) {
						contactsItemGuanzhu.setFocus(true);
					} else if("remove".equals(result)) {
						contactsItemGuanzhu.setFocus(false);
					}
					adapterGuanzhu.notifyDataSetChanged();
				}
			}
		}
	};

}
