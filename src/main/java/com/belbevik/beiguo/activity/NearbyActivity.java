package com.belbevik.beiguo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbevik.beiguo.Location;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.view.NearbyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Users near the location fix. The first fix loads page 1; the client is stopped there, so every page
 * is asked for around the same place.
 */
public class NearbyActivity extends ListActivity {

	private static String TAG = "NearbyActivity";
	int page = 1;

	double longitude, latitude;
	NearbyAdapter adapter;

	private LocationClient mLocClient;

	private ProgressDialog progressDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.faxian_nearby);

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				new LoadDataThead().start();
			}
			@Override
			public void onLoadMore() {
				page++;
				new LoadDataThead().start();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(position>0){
					Intent intent = new Intent(context, UserInfoActivity_.class);
					intent.putExtra("uid", adapter.getList().get(position -1).getUid());
					startActivity(intent);
				}
			}
		});

		adapter = new NearbyAdapter(context);
		listView.setAdapter(adapter);

		// The listener is set before mLocClient.start() so the first fix reaches it.
		mLocClient = ((Location) getApplication()).mLocationClient;
		((Location) getApplication()).setOnReceiveLocationListener(new Location.ReceiveLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				Log.i(TAG, String.format("onReceiveLocation: %s, %s", longitude, latitude));
				// One fix is enough: a later one would load the current page again and append it.
				mLocClient.stop();
				new LoadDataThead().start();
			}
		});
		setLocationOption();
		mLocClient.start();

		// Shown once here. complete cancels it only while it is still showing, because every later
		// load finds the same field.
		progressDialog = ProgressDialog.show(this, "", "正在加载", true, true);
	}

	@Override
	protected void onDestroy() {
		// Stops the client started in onCreate, and lets the application drop this screen's listener.
		mLocClient.stop();
		((Location) getApplication()).setOnReceiveLocationListener(null);
		super.onDestroy();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 关闭gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(false);
		option.setAddrType("all");
		// A 500 ms span asks for repeated fixes; the listener stops the client at the first.
		option.setScanSpan(500);
		option.setPriority(1); // 设置定位优先级
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocClient.setLocOption(option);
	}

	class LoadDataThead extends MyThread{

		MyHttpClient httpClient = new MyHttpClient();
		
		@Override
		public Object run() {
			ArrayList<UserInfoBean> items = null;
			
			// 10E5 is 1,000,000, so degrees become integer millionths, truncated toward zero:
			// 117.123456 gives 117123456.
			long lng = (long) (longitude * 10E5), lat = (long) (latitude * 10E5);
			String url = DataUrl.BASE_URL + "/api/get_userlist/"+String.format("?lng=%s&lat=%s&page=%s", lng, lat, page);
			try {
				JSONArray values = httpClient.requestJson(url).optJSONArray("values");
				// An empty lastaction array, as JSONArray.toString() writes it (no space after the
				// colon), is rewritten to null before parsing.
				String sValues = values.toString().replace("\"lastaction\":[]", "\"lastaction\":null");
				Gson gson = new Gson();
				items = gson.fromJson(sValues, new TypeToken<List<UserInfoBean>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return items;
		}

		@Override
		public void complete(Object obj) {
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
			ArrayList<UserInfoBean> items = (ArrayList<UserInfoBean>) obj;
			if(page==1){
				adapter.setList(items);
				listView.setAdapter(adapter);
				listView.stopRefresh();
				if(items==null||items.isEmpty()){
					listView.setFooterTip("暂无数据");
				}
			}else{
				adapter.addList(items);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				if(items==null){
					// A failed page is asked for again on the next load-more.
					page--;
				}else if(items.isEmpty()){
					listView.setFooterTip("加载完毕");
				}
			}
		}
		
	}
	
}
