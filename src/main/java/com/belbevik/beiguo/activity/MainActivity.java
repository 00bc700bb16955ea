/*
 * Runs the app's main screen: a three-page ViewPager (DongTaiView, FaXianView, MamiView) with tab
 * labels, a sliding indicator bar, and a top bar whose add button opens the cover panel and whose
 * more button toggles the settings panel. onCreate reads the UserInfoBean from the intent, then
 * builds views in a fixed order, because initTopbar needs mTopBarMain from initTextView and the
 * click listeners need the images initTopbar creates. It then starts a version check, whose answer
 * arrives in checkVersionListener, and an avatar load, whose bitmap goes to the settings panel.
 * The unread-message badge is driven by mHandlerMessageNum. Back presses close the cover panel
 * first, then depend on AudioService state.
 */
package com.belbevik.beiguo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.data.AppVersionInfo;
import com.belbevik.beiguo.data.CheckVersionThread;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.service.AudioService;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.util.PushUtils;
import com.belbevik.beiguo.view.CoverPanleView;
import com.belbevik.beiguo.view.DongTaiView;
import com.belbevik.beiguo.view.FaXianView;
import com.belbevik.beiguo.view.GuideLayout;
import com.belbevik.beiguo.view.MainSettingView;
import com.belbevik.beiguo.view.MamiView;
import com.belbevik.beiguo.view.TopBarMainView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity 
{
	public static final int MSG_DONGTAI_UPDATE = 0;
	
	private ViewPager mViewPagerMain;  
    private List<View> mViewList;
     
    RelativeLayout mRelatvieMain = null;
    GuideLayout mLayoutGuide = null;
    TopBarMainView mTopBarMain = null;
    ImageView mImageMiddle = null;
    ImageView mImageRight = null;
    private TextView mTxtDongTai,mTxtFaXian,mTxtRadio;
    private ImageView mImageScroll;
    /**
     * Set in initImageView to one third of the screen width, so mOffset below always comes out 0
     * there.
     */
    private int mScrollImageWidth;
    private int mOffset = 0;
    /**
     * Page the indicator bar rests on; onPageSelected uses it as the animation start before
     * overwriting it, and onResume checks it for the feed page.
     */
    private int mCurrentPagerIndex = 0;
    private ImageView mImageMessageNum;
    private FaXianView mViewFaxian = null;
    private DongTaiView mViewDontai;
    private MamiView mViewRadio = null;
    MainSettingView mSettingView = null;
    ImageView mImageSettingCover = null;
    
    /**
     * Each MainActivity instance is appended in onCreate.
     */
    public static ArrayList<Context> gActivity = new ArrayList<Context>();
    public static final String PREF_KEY_IGNORED_VERSIONCODE = "ignoredVersionCode";
    
    public CoverPanleView mCoverPanle = null;
    
    Context mContext;
    UserInfoBean mUserInfo = new UserInfoBean();
    
    /**
     * Receives the message-count result requested by loadMessageNum; a null result or a code other
     * than 1 leaves the badge as it was, a positive count shows it, zero or less hides it.
     */
    Handler mHandlerMessageNum = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    		FaXianView.MessageNumResult info = (FaXianView.MessageNumResult)msg.obj;
    		if (info != null)
    		{
    			if(info.getCode() == 1)
    			{
    				int num = info.getValues();
    				if(num > 0)
    				{
    					mImageMessageNum.setVisibility(View.VISIBLE);
    				}
    				else
    				{
    					mImageMessageNum.setVisibility(View.GONE);
    				}
    			}
    		}
    	};
    };	
	
	@Override    
    public void onCreate(Bundle savedInstanceState) 
	{    
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.activity_main);
        
        mContext = this;
        
        gActivity.add(this);
        // The launching intent must carry a UserInfoBean under "user_info"; this replaces the
        // default instance, and initViewPager and the avatar thread read it.
        mUserInfo = (UserInfoBean) getIntent().getSerializableExtra("user_info");
        initImageView();
        initTextView();
        initViewPager();
        
        //初始化顶部栏
        initTopbar();
        
        // Attached only after initTopbar, which creates mImageMiddle and mImageRight.
        mImageMiddle.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
				mCoverPanle.setVisibility(View.VISIBLE);
				mCoverPanle.openAnim();
			}
		});
        
        // Toggles the settings panel together with the cover image behind it; tapping that cover
        // hides both again (see initViewPager).
        mImageRight.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
				if(mSettingView.getVisibility() == View.GONE)
				{
					mSettingView.setVisibility(View.VISIBLE);
					mImageSettingCover.setClickable(true);
					mImageSettingCover.setVisibility(View.VISIBLE);
				}
				else
				{
					mSettingView.setVisibility(View.GONE);
					mImageSettingCover.setVisibility(View.GONE);
				}
			}
		});
        
        new CheckVersionThread(mContext, checkVersionListener).start();
        
        new SetAvatarThread(mUserInfo.getAvatar()).start();
        
        // Forwards a push target to PushUtils, then drops the key so the launching intent no
        // longer carries it, since onNewIntent merges that intent's extras into every new one and
        // would otherwise reopen the same target.
        if(!TextUtils.isEmpty(getIntent().getStringExtra(PushUtils.PUSH_OPEN_ACTIVITY)))
        {
        	PushUtils.startActivity(mContext, getIntent().getStringExtra(PushUtils.PUSH_OPEN_ACTIVITY),
        			getIntent().getExtras());
        	getIntent().removeExtra(PushUtils.PUSH_OPEN_ACTIVITY);       	
        }
    }    
  
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Scrolls the feed to the top only when on page 0 and a published item with values is
    	// waiting; PUBLISH_ITEM is cleared on every resume, so this happens once per publish.
    	if(mCurrentPagerIndex == 0 && PublishActivity.PUBLISH_ITEM != null && PublishActivity.PUBLISH_ITEM.getValues() != null)
    	{
    		mViewDontai.scrollToFirst();
    	}
    	PublishActivity.PUBLISH_ITEM = null;
    	// Both the discover page's count and the top badge are refreshed each time the screen
    	// returns.
    	mViewFaxian.loadMessageNum();
    	loadMessageNum();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// getIntent() still returns the launching intent here. Its extras are merged into the new
    	// intent, whose own extras win where a key is in both.
    	intent.replaceExtras(new Intent(getIntent()).putExtras(intent).getExtras());
    	if(!TextUtils.isEmpty(intent.getStringExtra(PushUtils.PUSH_OPEN_ACTIVITY)))
        {
        	PushUtils.startActivity(mContext, intent.getStringExtra(PushUtils.PUSH_OPEN_ACTIVITY),
        			intent.getExtras());
        	// Cleared on the launching intent because that intent is the merge source the next
        	// time this method runs.
        	getIntent().removeExtra(PushUtils.PUSH_OPEN_ACTIVITY);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results without data are ignored; only request code 0 is handled, deleting the current
    	// feed item when "delete_flag" is true and otherwise updating it with the "update_data"
    	// item.
    	if(data != null)
    	{
	    	if(requestCode == 0)
	    	{	
	    		DongTaiItem itemInfo = (DongTaiItem)data.getSerializableExtra("update_data");
	    		boolean isDelete = data.getBooleanExtra("delete_flag", false);
	    		if(isDelete)
	    		{
	    			mViewDontai.deleteItemData();
	    		}
	    		else
	    		{
	    			mViewDontai.updateData(itemInfo);
	    		}
	    	}
    	}
    }
    
    @Override
    protected void onDestroy() 
    {
    	// The radio view is released before ShareSDK is stopped and the activity is torn down.
    	mViewRadio.onDestroy();
    	
    	ShareSDK.stopSDK(this);
    	super.onDestroy();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// isFirstTime clears its flag when read, so the main guide appears only on the first focus
    	// gain ever and is hidden on every later one. The add button's window position is valid
    	// here because layout has run; the guide is placed 5 px below its top edge.
    	if(isFirstTime())
    	{
    		mLayoutGuide.setVisibility(View.VISIBLE);
    		int[] positionInWindow = new int[2];
    		mImageMiddle.getLocationInWindow(positionInWindow);
    		mLayoutGuide.setGuideCoord(R.drawable.pic_guide_main, RelativeLayout.ALIGN_PARENT_RIGHT, 
    				0, positionInWindow[1] + 5, RelativeLayout.CENTER_VERTICAL, 0);
    	}
    	else
    	{
    		mLayoutGuide.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void goBack()
    {
    	// An open cover panel takes the back press first and is closed with its animation.
    	if(mCoverPanle.getVisibility() == View.VISIBLE)
    	{
    		mCoverPanle.closeAnim();
    	}
    	else
    	{
			// In any state other than IDLE, back shows a three-way dialog. In IDLE it uses the
			// press-twice exit instead.
			if(AudioService.getState() != AudioService.IDLE)
			{
				AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setMessage("是否退出？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() 
	    			{
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) 
	    				{
	    					// Exit resets and stops AudioService before killing the process; the
	    					// neutral button only finishes the activity and leaves the service
	    					// running.
	    					AudioService.reset();
	    					stopService(new Intent(mContext, AudioService.class));

	    					android.os.Process.killProcess(android.os.Process.myPid());
	    					finish();
	    				}
	    			})
	    			.setNeutralButton("后台", new DialogInterface.OnClickListener() 
	    			{
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) 
	    				{
	    					finish();
	    				}
	    			})
	    			.setNegativeButton("取消", new DialogInterface.OnClickListener() 
	    			{
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) 
	    				{
	    				}
	    			}).create();
				dialog.show();
			}
			else
			{
				exitAPP();
			}
    	}
    }
    
    /**
     * Builds the top bar: app name on the left, add image in the middle-right slot, more image on
     * the right.
     */
    private void initTopbar()
    {
    	TextView tv_left = new TextView(this);
    	tv_left.setText(getResources().getString(R.string.app_name));
    	tv_left.setTextColor(getResources().getColor(R.color.orange));
    	tv_left.setTextSize(20);
    	mTopBarMain.setLeftView(tv_left);
    	
    	mImageMiddle = new ImageView(this);
    	mImageMiddle.setImageResource(R.drawable.pic_main_add);
    	mTopBarMain.setMiddleRightView(mImageMiddle);
    	
    	mImageRight = new ImageView(this);
    	mImageRight.setImageResource(R.drawable.pic_main_more);
    	mTopBarMain.setRightView(mImageRight);
    }
    
    private void initViewPager()
    {
    	mRelatvieMain = (RelativeLayout)findViewById(R.id.relative_main);
    	mLayoutGuide = (GuideLayout)findViewById(R.id.layout_guide_main);
    	mViewPagerMain = (ViewPager) findViewById(R.id.viewpager_main);
    	mCoverPanle = (CoverPanleView)findViewById(R.id.view_main_cover);
    	
    	mViewList = new ArrayList<View>();
    	mViewDontai = new DongTaiView(this, null);    	
    	mViewFaxian = new FaXianView(this, null);
    	mViewFaxian.setUserId(mUserInfo.getUid());
    	mViewRadio = new MamiView(this, null);
    	mSettingView = (MainSettingView)findViewById(R.id.main_setting);
    	mImageSettingCover = (ImageView)findViewById(R.id.img_setting_cover);
    	mImageSettingCover.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				mSettingView.setVisibility(View.GONE);
				mImageSettingCover.setVisibility(View.GONE);
			}
		});
    	mLayoutGuide.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				mLayoutGuide.setVisibility(View.GONE);
			}
		});
    	
    	mSettingView.setUserName(mUserInfo.getUsername());
    	
    	mViewList.add(mViewDontai);
    	mViewList.add(mViewFaxian);
    	mViewList.add(mViewRadio);
    	
    	mViewPagerMain.setAdapter(new MyViewPagerAdapter(mViewList));
    	mViewPagerMain.setCurrentItem(0);
    	mViewPagerMain.setOnPageChangeListener(new MyOnPageChangeListener()); 
    	
    	mViewDontai.loadDongTaiData();
    	mViewRadio.onInit();
    }
    
    private void initTextView()
    {
    	mTopBarMain = (TopBarMainView)findViewById(R.id.topbar_main);
    	mTxtDongTai = (TextView)findViewById(R.id.text1);  
        mTxtFaXian = (TextView)findViewById(R.id.text2);  
        mTxtRadio = (TextView)findViewById(R.id.text3);  
         
        mTxtDongTai.setOnClickListener(new MyOnClickListener(0));  
        mTxtFaXian.setOnClickListener(new MyOnClickListener(1));  
        mTxtRadio.setOnClickListener(new MyOnClickListener(2));          
    }
    
    private void initImageView()
    {
    	// The indicator bar is one third of the screen wide and 3 px high; with gScreenWidth 1080
    	// it is 360 px wide, mOffset is (360 - 360) / 2 = 0, and the matrix translation is 0.
    	mImageScroll = (ImageView)findViewById(R.id.img_main_scroll);
    	mImageMessageNum = (ImageView)findViewById(R.id.img_message_num_tip);
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageScroll.getLayoutParams();
    	lp.width = Globle.gScreenWidth / 3;
    	lp.height = 3;
    	mImageScroll.setLayoutParams(lp);
        mScrollImageWidth = lp.width;
        mOffset = ((Globle.gScreenWidth / 3) - mScrollImageWidth)/2;     
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mImageScroll.setImageMatrix(matrix); 
    }
    
    /* 点击标题栏切换界面 */  
    private class MyOnClickListener implements View.OnClickListener  
    {   
    	/**
    	 * Page index this tab label selects; 0, 1 and 2 are bound in initTextView.
    	 */
    	private int index = 0;  
  
        public MyOnClickListener(int i) {  
            index = i;  
        }  
        @Override  
        public void onClick(View v) 
        {   
        	// Moving to another page fires onPageSelected, which animates the indicator bar.
        	mViewPagerMain.setCurrentItem(index);  
        }  
     };    
    
     /* 页卡切换监听 */  
     public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener 
     {  
  
        /**
         * Field initializers run when the listener is built in initViewPager, after initImageView
         * has set mOffset and mScrollImageWidth, so the distances are fixed then.
         */
        int onePageOffset = mOffset * 2 + mScrollImageWidth;// 页卡1 -> 页卡2 偏移量  
        int twoPageOffset = onePageOffset * 2;// 页卡1 -> 页卡3 偏移量  
  
        @Override  
        public void onPageSelected(int position)
        {   
        	//检测显示“播放”界面帮助
        	if(position == 2 && isFirstTimeByPlay() && 
        			mViewRadio.hasLive())
        	{
        		int top = mViewRadio.getPosition();
        		mLayoutGuide.setVisibility(View.VISIBLE);
        		mLayoutGuide.setGuideCoord(R.drawable.pic_guide_play, RelativeLayout.ALIGN_PARENT_LEFT, 
        				0, top, 0, 0);        		
        	}
        	else
        	{
        		mLayoutGuide.setVisibility(View.GONE);
        	}
        	
            // The start offset uses the old page index, so mCurrentPagerIndex must be updated only
            // after this line. With gScreenWidth 1080, onePageOffset is 360, and moving from page 0 to page
            // 2 slides the bar from 0 to 720 px.
            Animation animation = new TranslateAnimation(onePageOffset*mCurrentPagerIndex,onePageOffset*position,0,0);
            mCurrentPagerIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置   
            animation.setDuration(300);  
            mImageScroll.startAnimation(animation);
            mViewPagerMain.setCurrentItem(mCurrentPagerIndex);  
            // The current page index is stored as the cover panel's tag.
            mCoverPanle.setTag(mCurrentPagerIndex);
            
            if(position == 1)
            {
            	// The discover page reloads its message count each time it is selected.
            	mViewFaxian.loadMessageNum();
            }
        }

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}  
     }; 
    
    public void loadMessageNum()
    {
    	// The result is delivered to mHandlerMessageNum, which shows or hides the badge.
    	new DownLoadDataLib(mContext, "get").setHandler(mHandlerMessageNum).getMessageNum();
    }
    
    /**
     * Returns true only on the first call ever (the default is true) and writes false at once, so
     * every call consumes the flag.
     */
    private boolean isFirstTime()
    {
    	String KEY = "main_first";
    	boolean result = Globle.getPref(this, KEY, true);
    	Globle.setPref(this, KEY, false);
    	return result;
    }
    
    private boolean isFirstTimeByPlay()
    {
    	String KEY = "main_first_play";
    	boolean result = Globle.getPref(this, KEY, true);
    	Globle.setPref(this, KEY, false);
    	return result;
    }
    
    /**
     * Static, so the press-twice state is shared by every instance of this activity.
     */
    private static Boolean isExit = false;

	private void exitAPP() 
	{
		// The first press sets the flag and shows a toast; a second press within 2000 ms finishes
		// the activity. Each first press creates a new Timer whose task clears the flag on the
		// timer's thread.
		if (!isExit) {    
	        isExit = true;    
	        Toast.makeText(MainActivity.this, getResources().getString(R.string.app_exit_tip), Toast.LENGTH_SHORT).show();    
	        // 两秒后重置退出状态
	        Timer timer = new Timer();   
	        TimerTask timerTask = new TimerTask() {   
	   
	            @Override
	            public void run() {   
	                isExit = false;   
	            }   
	   
	        };   
	        timer.schedule(timerTask, 2000);   
	    } else {   
	        finish();   
	    }
	}
    
    /* 定义一个填充器，存放ViewPager */  
    public class MyViewPagerAdapter extends PagerAdapter 
    {  
    	/**
    	 * Holds the same three page views for the adapter's lifetime; pages are never recreated,
    	 * only added to and removed from the container.
    	 */
    	private List<View> mListViews;   
    	public MyViewPagerAdapter(List<View> mListViews) 
    	{  
    		this.mListViews = mListViews;
    	}   
    	@Override  
    	public void destroyItem(ViewGroup container, int position, Object object)
    	{   
    		// Removes the exact view so a later instantiateItem can add it again, since a view may
    		// have only one parent.
    		container.removeView(mListViews.get(position));
    	}    
    	
    	@Override  
    	public Object instantiateItem(ViewGroup container, int position)
    	{ 
    		// The stored view is inserted at child index 0 and returned as the page key.
    		container.addView(mListViews.get(position), 0);
    		return mListViews.get(position);  
    	}   
    	@Override
    	public int getCount() {  
    		return mListViews.size();  
    	}   
    	
    	@Override
    	public boolean isViewFromObject(View view, Object object) 
    	{   
    		// Identity comparison works because instantiateItem returns the view itself as the
    		// key.
    		return view == object;
    	}
    }
    
    CheckVersionThread.CheckVersionListener checkVersionListener = new CheckVersionThread.CheckVersionListener()
    {
		
		@Override
		public void onFindNewVersion(AppVersionInfo newVersion, AppVersionInfo localVersion) 
		{
			// With the default of -1, any new version code of 0 or more shows the dialog unless a
			// higher code has been stored as ignored.
			int ignoredVersionCode = Globle.getPref(mContext, PREF_KEY_IGNORED_VERSIONCODE, -1);
			if(newVersion.getVersionCode() > ignoredVersionCode)
			{
				View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_update , null);  
				final TextView txt_change_log = (TextView)view.findViewById(R.id.txt_change_log);
				// Empty update notes hide the change-log text instead of showing an empty heading.
				if (!TextUtils.isEmpty(newVersion.getUpdateNotes())) 
				{
					txt_change_log.setText("更新日志：\n" + newVersion.getUpdateNotes());
				} 
				else 
				{
					txt_change_log.setVisibility(View.GONE);
				}
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("版本更新")
						.setMessage("发现新版本" + newVersion.getVersionName() + "，请更新！")
						.setView(view)
						.setCancelable(false)
						.setPositiveButton("更新版本",
					new DialogInterface.OnClickListener() 
	    			{
						@Override
						public void onClick(DialogInterface dialog, int which) 
	    				{
							// 阻止对话框在点击后关闭
							try {
								// The field is looked up on the superclass of the dialog's runtime
								// class and set to false, so the button's follow-up dismiss treats
								// the dialog as not showing and leaves it open while the download
								// page opens; if the lookup fails, the trace is printed and the
								// dialog closes as usual.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							Uri uri = Uri.parse(DataUrl.DOWNLOAD_URL);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
	    				}
	    			})
	    			.setNegativeButton("退出", new DialogInterface.OnClickListener() 
	    			{
	    				@Override
	    				public void onClick(DialogInterface dialog, int whichButton) 
	    				{
	    					// Declining the update finishes the activity; the dialog is not
	    					// cancelable and ignores outside touches, so these two buttons are the
	    					// only exits.
	    					finish();
	    				}
	    			}).create();
				dialog.setCanceledOnTouchOutside(false);
				// Skips showing when the activity is already finishing, because a dialog cannot be
				// attached to a window that is going away.
				if(!MainActivity.this.isFinishing())
				{
					dialog.show();
				}
			}
		}
		
		@Override
		public void onFindNothing() 
		{
			
		}
	};
	
	/**
	 * Loads the user's avatar: run fetches the bitmap from the given URL, and complete hands the
	 * result to the settings panel.
	 */
	class SetAvatarThread extends MyThread
	{
		String url;
		
		public SetAvatarThread(String url) 
		{
			this.url = url;
		}

		@Override
		public void prepare() {
			super.prepare();
		}

		@Override
		public Object run() 
		{
			// The target size is one fourteenth of the screen width as a float, for example 1080 /
			// 14 ≈ 77.14, with Globle.THUMB passed as the last argument.
			return ImageUtil.getBitmapFromUrl(mContext, url, Globle.gScreenWidth / 14.0F, Globle.THUMB);
		}

		@Override
		public void complete(Object obj) {
			super.complete(obj);
			// The result object is cast straight to Bitmap; a null result is passed to
			// setUserAvatar unchanged.
			mSettingView.setUserAvatar((Bitmap)obj);
		}
	}

}
