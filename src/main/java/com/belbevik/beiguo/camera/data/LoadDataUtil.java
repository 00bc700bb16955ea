/*
 * Talks to the server through one MyHttpClient per instance. getTemplateType turns a JSON reply
 * into template types. uploadPicture sends a message with an optional picture and reports whether
 * the server accepted it.
 */
package com.belbevik.beiguo.camera.data;

import com.belbevik.beiguo.data.UploadPictureBean;
import com.belbevik.beiguo.util.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDataUtil {
	private MyHttpClient httpClient = new MyHttpClient();
	
	/**
	 * 获取模板类型
	 */
	public ArrayList<TplTypeBean> getTemplateType(String url){
		// Reads the types array and maps id, title and ordernum into each bean, keeping server
		// order. It returns null when the array is empty, or when the request, a missing key or a
		// wrong value type throws.
		ArrayList<TplTypeBean> arrayList = new ArrayList<TplTypeBean>();

		try {
		    JSONObject json = httpClient.requestJson(url);
		    JSONArray jaTypes = json.getJSONArray("types");
			
		    int size = jaTypes.length();
            if(size == 0) return null;

            for(int i=0; i<size; i++){
                JSONObject joType = jaTypes.getJSONObject(i);
                TplTypeBean ttb = new TplTypeBean();
                
                ttb.setTypeId( joType.getInt("id") );
                ttb.setTypeName( joType.getString("title") );
                ttb.setOrder( joType.getInt("ordernum") );
                
                arrayList.add(ttb);
            }
		}catch (Exception e) {
		    e.printStackTrace();
            return null;
        }
		
		return arrayList;
	}
	
	/**
	 * 上传图片
	 */
	public boolean uploadPicture(String url,UploadPictureBean uploadPic){
		boolean result = false;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message", uploadPic.getContent()));
		
		try {
		    JSONObject json = null;
		    
		    String path = uploadPic.getPicturePath();
		    // A null or empty path sends only the message; otherwise the picture is sent in the
		    // file field qqfile along with it.
		    if( path!=null && !"".equals(path) ){
		        json = httpClient.upload(url, params, "qqfile", path);
		    }else{
		        json = httpClient.requestJson(url, params);
		    }
		    
            if(json != null){
                // Success means the reply has code 1; a null reply, any other code or an exception
                // gives false.
                int code = json.getInt("code");
                
                if(code == 1) result = true;
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
