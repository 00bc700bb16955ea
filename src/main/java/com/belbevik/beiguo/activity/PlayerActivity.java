/*
 * Plays one audio program described by a MamiBean passed in the intent. A background thread
 * resolves the playback address, then the main-thread handler starts and binds AudioService with
 * the bean. Once connected, a polling thread asks the handler every 100 ms to refresh the seek
 * bar, time labels, play button and idle notice from the remote service. The handler tells its two
 * roles apart by message what: 101 carries the resolved address and any other value triggers a UI
 * refresh. Play, pause and seeking go straight to the remote interface, and onDestroy unbinds and
 * stops the polling loop.
 */
package com.belbevik.beiguo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.MamiBean;
import com.belbevik.beiguo.jar.Info;
import com.belbevik.beiguo.service.AudioService;
import com.belbevik.beiguo.service.IRemoteAudioService;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PlayerActivity extends BaseActivity {

	private static String TAG = "PlayerActivity";
	// 服务远程接口
	private IRemoteAudioService mRemoteService;
	@ViewById(R.id.txt_title)
	TextView txtTitle;
	@ViewById(R.id.txt_radio_title)
	TextView txtRadioTitle;
	@ViewById(R.id.btn_play)
	Button btnPlay;
	@ViewById(R.id.txt_duration)
	TextView txtDuration;
	@ViewById(R.id.txt_presenter)
	TextView txtPresenter;
	@ViewById(R.id.seekbar)
	SeekBar seekbar;
	@ViewById(R.id.txt_current)
	TextView txtCurrent;
	@ViewById(R.id.txt_specialist)
	TextView txtSpecialist;
	@ViewById(R.id.img_photo)
	ImageView imgPhoto;
	@ViewById(R.id.txt_radio_state)
	TextView txtRadioState;
	@ViewById(R.id.layout_playtime)
	RelativeLayout layoutPlaytime;
	
	Context context;
	
	public static final int UPDATE = 2;
	// 用于更新UI的循环线程
	private Thread mUIThread;
	private boolean isRunning = true;

	/**
	 * Static, so the last program shown carries over into later launches whose intent has no bean.
	 */
	static MamiBean mamiBean;
	/**
	 * Maps presenter names to drawables; a name without an entry leaves the image view unchanged.
	 */
	public static Map<String,Integer> PHOTOS=new HashMap<String, Integer>();
	static{
		PHOTOS.put("春雨", R.drawable.pic_chunyu);
		PHOTOS.put("小绒", R.drawable.pic_xiaorong);
		PHOTOS.put("远笑", R.drawable.pic_yuanxiao);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
	}
	
	@AfterViews
	void init(){
		context=PlayerActivity.this;
		// A missing extra keeps the previous static bean rather than clearing it.
		MamiBean intentBean=(MamiBean) getIntent().getSerializableExtra("mamiBean");
		if (intentBean!=null) {
			mamiBean=intentBean;
		}
		txtTitle.setText(R.string.mami_title);
		if (mamiBean!=null) {
			 txtRadioTitle.setText(mamiBean.getTitle());
			 txtPresenter.setText(mamiBean.getZhuchiren_name());
			 txtSpecialist.setText(mamiBean.getZhuanjia_name());
			 seekbar.setOnSeekBarChangeListener(seekListener);
			 if (PHOTOS.containsKey(mamiBean.getZhuchiren_name())) {
				imgPhoto.setImageResource(PHOTOS.get(mamiBean.getZhuchiren_name()));
			}
			// Address resolution runs off the main thread, and its result returns through handler
			// as message 101.
			new GetUrlThread().start();
		}else {
			//暂无节目
			Toast.makeText(context, R.string.mami_nomedia, Toast.LENGTH_LONG).show();
		}
		 
	}

	class GetUrlThread extends Thread{
		@Override
		public void run() {
			
			// When media is null or ends in .mp3 no lookup is made, so url stays empty and the
			// handler keeps the bean's own media value.
			String baseurl=mamiBean.getMedia();
			String url="";
			if (baseurl!=null&&!baseurl.endsWith(".mp3")) {
				Info mInfo=new Info();
				 url=mInfo.getUrl(mamiBean.getMedia());
			}
			Message mess=new Message();
			mess.what=101;
			mess.obj=url;
			handler.sendMessage(mess);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Click(R.id.btn_back)
	void btnBack(){
		goBack();
	}
	
	// 服务连接
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName cname, IBinder ib) {
			// Polling starts only after binding succeeds, because the handler's refresh branch
			// calls mRemoteService without a null check.
			mRemoteService = IRemoteAudioService.Stub.asInterface(ib);
			// 启动线程更新UI
			isRunning = true;
			mUIThread = new UIThread();
			mUIThread.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mRemoteService = null;
			// 关闭更新
			handler.removeMessages(UPDATE);
			isRunning = false;
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			//取到播放地址后开启服务
			if (msg.what==101) {
				String url=(String) msg.obj;
				if (!TextUtils.isEmpty(url)) {
					mamiBean.setMedia(url);
				}
				if (mamiBean.getMedia()!=null&&mamiBean.getMedia().contains("rtsp://")) {
					layoutPlaytime.setVisibility(View.GONE);
				}
				//开启服务~
				if (mRemoteService == null){
					if (mamiBean!=null) {
						Intent service = new Intent(PlayerActivity.this, AudioService.class);
						service.putExtra("audioInfo", mamiBean);
						// startService keeps the service running apart from this binding, and
						// bindService then delivers the interface to connection.
						startService(service);// 启动
						bindService(service, connection, BIND_AUTO_CREATE);// 绑定
						// The no-program toast is skipped for the live media type even when the
						// address is empty.
						if (TextUtils.isEmpty(mamiBean.getMedia())&&!"live".equals(mamiBean.getMediatype())) {
							Toast.makeText(context, R.string.mami_nomedia, Toast.LENGTH_LONG).show();
						}
					}
				}
			}else {
				try {
					// 播放状态: 4 空闲, 1 播放中, 3 停止
					if(mRemoteService.getState() == AudioService.PLAYING){
						long duration = mRemoteService.getDuration();
						long position = mRemoteService.getCurrentPosition();
						// Progress is a percentage: position 30000 of duration 120000 gives 25. A
						// zero duration gives 0 instead of dividing by zero.
						int progress = duration == 0 ? 0 : (int) (100 * position / duration);
						seekbar.setProgress(progress);
						btnPlay.setBackgroundResource(R.drawable.bt_player_pause);
						txtDuration.setText(timeToString(duration));
						txtCurrent.setText(timeToString(position));
					}else if(mRemoteService.getState() == AudioService.STOP){
						btnPlay.setBackgroundResource(R.drawable.bt_player_play);
					}
					//空闲状态时显示电台状态提示
					if(mRemoteService.getState() == AudioService.IDLE){
						txtRadioState.setVisibility(View.VISIBLE);
					}else {
						txtRadioState.setVisibility(View.GONE);
					}
						
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	};

	class UIThread extends Thread {

		public void run() {
			// Loops until onServiceDisconnected or onDestroy clears isRunning. Each pass sleeps
			// 100 ms and then queues one UPDATE message.
			while (isRunning) {
				try {
					Thread.currentThread().sleep(100);
					handler.sendEmptyMessage(UPDATE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are forwarded. The setProgress calls from the refresh branch also
			// fire this callback, but with fromUser false, so they are ignored.
			if (fromUser && mRemoteService != null) {
				try {
					// The bar's progress value is passed to seek unchanged.
					mRemoteService.seek(progress);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Click(R.id.btn_play)
	void play() {
		try {
			// Until the service connects, the button does nothing.
			if (mRemoteService != null) {
				if (mRemoteService.getState() == AudioService.PLAYING) {
					mRemoteService.pause();
					btnPlay.setBackgroundResource(R.drawable.bt_player_play);
				} else {
					mRemoteService.start();
					btnPlay.setBackgroundResource(R.drawable.bt_player_pause);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		try {
			// This sits in a try because unbindService throws if the connection was never bound,
			// as when no bean was available.
			unbindService(connection);
			// Removing the queued UPDATE messages and clearing the flag stops the polling loop
			// from refreshing views after destruction.
			handler.removeMessages(UPDATE);
			isRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	};

	/**
	 * Formats milliseconds as MM:SS: 125000 gives 2 minutes 5 seconds, "02:05". Minutes are not
	 * wrapped at 60, so 3600000 gives "60:00", and negative input gives "00:00".
	 */
	public static String timeToString(long duration) {
		if (duration < 0) {
			return "00:00";
		}
		StringBuffer sb = new StringBuffer();
		long minute = duration / (60 * 1000);
		sb.append(minute < 10 ? "0" + minute : minute).append(":");
		long second = (duration % (60 * 1000)) / 1000;
		sb.append(second < 10 ? "0" + second : second);
		return sb.toString();
	}
}
