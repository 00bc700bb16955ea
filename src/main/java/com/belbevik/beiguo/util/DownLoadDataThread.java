/*
 * A one-shot worker thread that performs a single request and posts the parsed result to a
 * Handler. The method string chosen at construction selects the source: "get", "post" (matched
 * ignoring case) or "native", which parses a bundled asset. The setters must all be called before
 * start(), because run() reads them only once. Every result arrives with what 0, arg1 equal to
 * mValue, arg2 equal to 0, and obj holding the parsed object or null.
 */
package com.belbevik.beiguo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbevik.beiguo.camera.data.NativeTplBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class DownLoadDataThread extends Thread{
	private String                   mUrl          = "";
	/**
	 * Template whose runtime class decides what Gson parses into; on success it is replaced by the
	 * parsed instance.
	 */
	private Object                   mObject       = null;
	private Handler                  mHandler      = null;
	
	MyHttpClient httpClict = new MyHttpClient();
	String mRequestMethod = "";
	ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();
	int  mValue = 0;
	Context mContext;
	
	public DownLoadDataThread(Context context, String method){
		mContext = context;
		mRequestMethod = method;
	}
	public void setUrl(String url){
		mUrl = url;
	}
	public DownLoadDataThread addParams(ArrayList<NameValuePair> params){
		// Replaces any earlier list rather than appending to it.
		mParams = params;
		return this;
	}
	
	public DownLoadDataThread setHandler(Handler handler){
		mHandler = handler;
		return this;
	}
	
	public DownLoadDataThread setValue(int value){
		mValue  = value;
		return this;
	}
	
	public DownLoadDataThread setObject(Object object){
		mObject = object;
		return this;
	}
	
	
	private void sendMessage(int what,int value,int errCode,Object obj) {
		// With no handler set, the result is dropped.
		if(null != mHandler){
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = value;
			msg.arg2 = errCode;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void run() {
		JSONObject json = null;
		try {
			// Any other method string leaves json null, so a null result is sent.
			if(mRequestMethod.equalsIgnoreCase("get")){
				json = httpClict.requestJson(mUrl);
			}
			else if(mRequestMethod.equalsIgnoreCase("post")){
				json = httpClict.requestJson(mUrl, mParams);
			}
			else if(mRequestMethod.equalsIgnoreCase("native")){
				String text = getFromAssets("watermark.txt");
				
				// TypeToken keeps the nested generic type, a list of lists of NativeTplBean, which
				// Gson needs.
				Type listType = new TypeToken<ArrayList<ArrayList<NativeTplBean>>>() {}.getType();
				
				Gson gson = new Gson();

				ArrayList<ArrayList<NativeTplBean>> list = gson.fromJson(text, listType);
				sendMessage(0, mValue,0 ,list);
				
				return;
			}
			
			if(json == null){
				
				sendMessage(0, mValue,0 ,null);
			}else{
				String result = json.toString();
				Gson gson = new Gson();
				mObject = gson.fromJson(result,mObject.getClass());
				sendMessage(0, mValue,0 ,mObject);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			
			// If the failure happens before parsing, obj is the unfilled template bean, not null;
			// arg2 stays 0, so the receiver sees no error code.
			sendMessage(0, mValue,0 ,mObject);
		}
	}
	
	
	/**
	 * 解析本地Asset文件
	 */
	public String getFromAssets(String filename) {
		String Result = "";
		try { 
			InputStreamReader inputReader = new InputStreamReader( mContext.getResources().getAssets().open(filename));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			while((line = bufReader.readLine()) != null)
				Result += line;
			bufReader.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		// Returns the empty string when the asset cannot be read.
		return Result;
	} 
}
