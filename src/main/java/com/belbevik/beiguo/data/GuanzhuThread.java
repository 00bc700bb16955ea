/*
 * Runs a focus request for one user id and broadcasts the outcome. run() fetches the JSON reply
 * from the focus endpoint and takes its "values" field as a string. complete() casts its argument
 * to String, so it expects the value run() returns, and sends it in an Intent with the uid.
 */
package com.belbevik.beiguo.data;

import android.content.Context;
import android.content.Intent;

import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;

import org.json.JSONObject;

public class GuanzhuThread extends MyThread {
	MyHttpClient httpClient = new MyHttpClient();
	public final static String ACTION_GUANZHU_COMPLETE = "com.belbevik.beiguo.data.guanzhuComplete";
	
	Context context = null;
	int uid = 0;
	public GuanzhuThread(Context context,int uid){
		this.context = context;
		this.uid = uid;
	}
	
	@Override
	public Object run() {
		// The uid is appended as a query parameter, so a uid of 42 gives BASE_URL +
		// "/api/focus/?uid=42".
		String url = DataUrl.BASE_URL + "/api/focus/?uid="+uid;
		JSONObject json = httpClient.requestJson(url);
		
		// Stays empty when the request yields no JSON, and optString also gives "" when "values"
		// is absent, so complete() always gets a non-null string.
		String result = "";
		if(null != json){
			result = json.optString("values");
		}
		
		return result;
	}

	@Override
	public void complete(Object obj) {
		String result = (String)obj;
		Intent data = new Intent(ACTION_GUANZHU_COMPLETE);
		data.putExtra("uid", uid);
		data.putExtra("result", result);
		// Receivers filter on ACTION_GUANZHU_COMPLETE and read the "uid" and "result" extras to
		// tell which user the reply belongs to.
		context.sendBroadcast(data);
	}

}
