/*
 * Loads a province-and-city list from a JSON asset and answers lookups on it. The constructor
 * parses cities.txt into an array of province objects, and getProvinces lists their quName values.
 * getCities(index) picks one province and keeps its cities array in jaCities. getCityName and
 * getCityId index into that kept array, so getCities must run first and their indices refer to its
 * result. getCityIdByName scans every province and overwrites jaCities as it goes.
 */
package com.belbevik.beiguo.camera.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityList {
    /**
     * Cities of the province last chosen by getCities or reached by getCityIdByName; null until
     * one of them runs.
     */
    private JSONArray jaCities;
    private JSONArray jaProvinces;
    
    Context mContext = null;
    
    public CityList(Context context) {
        super();
        
        mContext = context;
        
        try {
            // If the asset cannot be read or parsed, the JSONException is caught and jaProvinces
            // stays null, so getProvinces then returns null.
            jaProvinces = new JSONArray( getFromAssets(mContext,"cities.txt") );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String[] getProvinces() {
    	String[] result = null;
    	// Returns null rather than an empty array when the list is missing or empty.
    	if(jaProvinces!=null && jaProvinces.length()>0){
	    	result = new String[ jaProvinces.length() ];
	    	for(int i=0; i<jaProvinces.length(); i++){
	    		result[i] = jaProvinces.optJSONObject(i).optString("quName");
	    	}
    	}
    	
    	return result;
    }
    
    public String[] getCities(int index) {
    	String[] result = null;
    	
    	// index is a position in the array from getProvinces, since both walk jaProvinces in the
    	// same order.
    	jaCities = jaProvinces.optJSONObject(index).optJSONArray("cities");
    	if(jaCities!=null && jaCities.length()>0){
	    	result = new String[ jaCities.length() ];
	    	for(int i=0; i<jaCities.length(); i++){
	    		result[i] = jaCities.optJSONObject(i).optString("cityname");
	    	}
    	}
    	
    	return result;
    }
    
    public String getCityName(int index) {
    	return jaCities.optJSONObject(index).optString("cityname");
    }
    
    public String getCityId(int index) {
    	return jaCities.optJSONObject(index).optString("citycode");
    }
    
    /**
     * Returns the citycode of the first entry whose cityname equals name exactly, or null when
     * none matches.
     */
    public String getCityIdByName(String name) {
    	String result = null;
    	
    	if(jaProvinces!=null && jaProvinces.length()>0){
    		for(int i=0; i<jaProvinces.length(); i++){
    	    	jaCities = jaProvinces.optJSONObject(i).optJSONArray("cities");
    	    	if(jaCities!=null && jaCities.length()>0){
    		    	for(int j=0; j<jaCities.length(); j++){
    		    		JSONObject jsonObject = jaCities.optJSONObject(j);
    		    		String cityname = jsonObject.optString("cityname");
    		    		String citycode = jsonObject.optString("citycode");
    		    		
    		    		if( !TextUtils.isEmpty(cityname) && cityname.equals(name) ){
    		    			result = citycode;
    		    			return result;
    		    		}
    			    }
    	    	}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Joins the asset's lines with no separator between them; on any exception it logs and returns
     * the text read so far.
     */
    public static String getFromAssets(Context context, String fileName){
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null){
                Result += line;
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

}
