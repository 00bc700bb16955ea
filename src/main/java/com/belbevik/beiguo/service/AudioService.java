/*
 * Streams one audio item at a time through a MediaPlayer. Requests arrive three ways: start
 * intents carrying a serialized MamiBean under "audioInfo", play/pause broadcasts, and the binder
 * returned from onBind. The static state and radioInfo fields are shared by the binder, the player
 * listeners and the static getters, so other components can read playback status without binding.
 * play() resets the player, points it at radioInfo's media URL, prepares it asynchronously and
 * puts the service in the foreground; the prepared listener then starts playback. initPlayer (run
 * from onCreate) acquires the wifi lock that onDestroy releases.
 */
package com.belbevik.beiguo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.PlayerActivity_;
import com.belbevik.beiguo.data.MamiBean;

public class AudioService extends Service{
	private static String TAG="AudioService";
	public static final String ACTION_PLAY = "com.belbevik.beiguo.service.action.PLAY";
	public static final String ACTION_PAUSE = "com.belbevik.beiguo.service.action.PAUSE";
	public static final int PLAYING = 1;//播放
	public static final int PAUSE = 2;//暂停
	public static final int STOP = 3;//停止
	public static final int IDLE = 4;//闲置
	public static final int PREPARE = 0;//准备
	/**
	 * Static, so it outlives any one service instance and is readable through getState() without
	 * binding; it starts at IDLE and is changed by play, pause, the binder, both player listeners,
	 * reset() and onDestroy.
	 */
	private static int state = IDLE;
	public static final int UPDATE = 2;
	MediaPlayer mMediaPlayer = null;
	WifiManager.WifiLock mWifiLock;
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * Static current item, read by play() for the URL and by notification() for the title; it is
	 * only replaced by an intent that carries an item.
	 */
	static MamiBean radioInfo;
	
	@Override
	public void onCreate() {
		Log.i(TAG,"AudioService.onCreate()");
		// The player, wake mode, wifi lock and listeners are set up before the receiver can
		// deliver a play request.
		initPlayer();
		//注册广播接收
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(ACTION_PLAY);
    	intentFilter.addAction(ACTION_PAUSE);
    	// Paired with unregisterReceiver in onDestroy.
    	registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG,"AudioService.onStart(Intent intent, int startId: "+startId+")");
		
		MamiBean intentInfo = null;
		boolean needPlay = true;
		if (intent != null) {
			// The intent is null when the system restarts the service; then radioInfo and playback
			// are left as they are.
			intentInfo =  (MamiBean)intent.getSerializableExtra("audioInfo");
		}
		
		if (intentInfo != null) {
			// An item with the current id does not restart playback. For example, with id 7
			// playing, another start with id 7 gives needPlay false, while id 8 resets the player
			// and plays the new URL.
			if (radioInfo == null || intentInfo.getId() != radioInfo.getId()) {
				needPlay = true;
			} else {
				needPlay = false;
			}
			// Replaced even when not replaying, so the stored bean always reflects the latest
			// intent.
			radioInfo = intentInfo;
			if (needPlay) {
				play();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG,"AudioService.onBind(Intent intent)");
		return binder;
	}


	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG,"AudioService.onUnbind(Intent intent)");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG,"AudioService.onDestroy()");
		if (mMediaPlayer != null) {
			state = IDLE;
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		// Releases the lock acquired in initPlayer.
		mWifiLock.release();
		// Removes the notification posted by startForeground in notification().
		stopForeground(true);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	
	/**
	 * ACTION_PLAY goes through play(), which resets and prepares the stream from the start rather
	 * than resuming; ACTION_PAUSE only takes effect while the player is actually playing.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, String.format("BroadcastReceiver. intent.getAction(): %s", intent.getAction()));
			if (intent.getAction().equals(ACTION_PLAY)) {
				play();
			} else if (intent.getAction().equals(ACTION_PAUSE)) {
				pause();
			}
		}
	};

	/**
	 * Interface handed to bound clients; every call acts directly on mMediaPlayer and the shared
	 * state field.
	 */
	private IRemoteAudioService.Stub binder = new IRemoteAudioService.Stub() {

		@Override
		public int getDuration() throws RemoteException {
			return mMediaPlayer.getDuration();
		}

		@Override
		public int getCurrentPosition() throws RemoteException {
			return mMediaPlayer.getCurrentPosition();
		}

		@Override
		public void pause() throws RemoteException {
			AudioService.this.pause();
		}

		@Override
		public void seek(int percent) throws RemoteException {
			// percent is a share of the duration. For example, duration 200000 ms with percent 25
			// gives seekTo(50000). Multiplying before dividing keeps small percentages from
			// truncating to 0, but duration*100 must fit in an int.
			mMediaPlayer.seekTo(mMediaPlayer.getDuration() * percent / 100);
		}

		@Override
		public void start() throws RemoteException {
			// A stopped MediaPlayer must be prepared again before it can start, so STOP goes
			// through play(); PAUSE resumes at the current position; any other state does nothing.
			if(state==STOP){
				play();
			}else if(state==PAUSE){
				mMediaPlayer.start();
				state = PLAYING;
			}
		}

		@Override
		public void stop() throws RemoteException {
			// Sets STOP so that a later start() rebuilds the stream via play().
			mMediaPlayer.stop();
			state = STOP;
		}

		@Override
		public int getState() throws RemoteException {
			return state;
		}
	};
	
	public static int getState(){
		return state;
	}
	
	/**
	 * Changes only the flag; the player itself is not touched.
	 */
	public static void reset(){
		state = IDLE;
	}
	
	/**
	 * 获取当前播放列表信息
	 */
	public static MamiBean getRadioInfo(){
		return radioInfo;
	}

	/**
	 * 初始化播放器
	 */
	private void initPlayer(){
		//初始化MediaPlayer
		mMediaPlayer = new MediaPlayer();
		// The partial wake lock keeps the CPU running while the screen is off, and the full wifi
		// lock keeps the radio up for streaming.
		mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		WifiManager mWm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		mWifiLock.acquire();
		mMediaPlayer.setOnPreparedListener(preListener);
		mMediaPlayer.setOnCompletionListener(compListener);
	}
	
	/**
	 * 显示通知
	 */
	private void notification(){
		if(radioInfo!=null){
			// Tapping the notification opens PlayerActivity_; FLAG_UPDATE_CURRENT refreshes an
			// existing PendingIntent instead of creating a second one.
			PendingIntent pi = PendingIntent.getActivity(AudioService.this.getApplicationContext(), 0, 
					new Intent(getApplicationContext(),PlayerActivity_.class), PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notification = new Notification();
			notification.tickerText = getString(R.string.mami_title);
			notification.icon = R.drawable.icon;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// Rebuilds the bare Notification through a Builder so a title and "playing" text with
			// the item title can be added.
			notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(getString(R.string.mami_title)).setContentText(getString(R.string.mami_playing)+radioInfo.getTitle()).setContentIntent(pi).build();
			// Running in the foreground lowers the chance that the system kills the service while
			// it streams.
			startForeground(NOTIFICATION_ID, notification);
		}
	}
	
	/**
	 * Runs once prepareAsync finishes. If start() did not take effect, the state becomes STOP, so
	 * a later binder start() retries through play().
	 */
	private MediaPlayer.OnPreparedListener preListener = new MediaPlayer.OnPreparedListener(){
		@Override
		public void onPrepared(MediaPlayer mp) {
			mMediaPlayer.start();
			if(mMediaPlayer.isPlaying()){
				state = PLAYING;
			}else{
				state = STOP;
			}
		}
	};
	private MediaPlayer.OnCompletionListener compListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Marks the end of the stream so that start() replays from the beginning.
			state = STOP;
		}
	};
	
	private void play() {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			} else {
				// setDataSource is only allowed on an idle player, so a reused player is reset
				// first.
				mMediaPlayer.reset();
			}
			String url = radioInfo.getMedia();
			Log.i(TAG, "url: "+url);
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
			// The state stays PREPARE until onPrepared fires; the notification is posted before
			// any sound plays.
			state = PREPARE;
			notification();
		} catch (Exception e) {
			// The player was reset above: nothing plays.
			state = IDLE;
			e.printStackTrace();
		}
	}
	
	private void pause(){
		// Outside of playback, for example while still preparing, the call does nothing and the
		// state is unchanged.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			state = PAUSE;
		}
	}
}
