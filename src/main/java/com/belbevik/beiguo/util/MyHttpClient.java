/*
 * Sends HTTP GET, form-encoded POST and multipart upload requests, and returns the body as a
 * string or a parsed JSONObject, or null when anything fails. Every call builds a fresh
 * DefaultHttpClient from the current timeout fields and attaches the static cookie store. After a
 * usable response it copies the client's cookies back into that store, so cookies from one call
 * are sent on later calls from any instance. Timeouts must be set before the request they should
 * affect, because they are read only when the client is built. Failures are printed and swallowed,
 * not thrown.
 */
package com.belbevik.beiguo.util;

import com.belbevik.beiguo.camera.util.CustomMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @name 请求Api的http客户端类
 */
public class MyHttpClient {

    private final static String TAG = MyHttpClient.class.getSimpleName();

    private DefaultHttpClient httpClient;//http请求客户端

    /**
     * Millisecond values handed to HttpConnectionParams; the setters below take seconds and
     * multiply by 1000.
     */
    private int REQUEST_TIMEOUT = 7*1000;//连接超时
    private int SO_TIMEOUT      = 10*1000;//传输超时

    /**
     * Charset used for form encoding in POST and for the text parts of uploads.
     */
    private String encode = HTTP.UTF_8;

    private String userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)";//用户提交头属性

    /**
     * Static, so one cookie jar is shared by every instance; it starts as null and is replaced
     * only after a response passes the checks in each request method.
     */
    private static CookieStore cookieStore = null;//cookie

    /**
     * 设置连接超时
     */
    public void setConnectionTimeout(int connectionTimeout) {
        // Seconds are converted to milliseconds, e.g. 5 becomes 5000; only clients built after
        // this call use the new value.
        this.REQUEST_TIMEOUT = connectionTimeout * 1000;
    }

    /**
     * 设置传输超时
     * @param soTimeout
     */
    public void setSoTimeout(int soTimeout) {
        this.SO_TIMEOUT = soTimeout * 1000;
    }

    /**
     * 请求指定的URL
     * @param URL 请求的URL
     * @return
     */
    public String request(String URL){

        String ret = null;

        BasicHttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, this.REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, this.SO_TIMEOUT);

        // A new client is built per call; the field only holds the most recent one so its cookie
        // store can be read back after execution.
        this.httpClient = new DefaultHttpClient(httpParams);

        HttpGet httpGet = new HttpGet(URL);
        httpGet.setHeader("User-Agent", this.userAgent);
        this.httpClient.setCookieStore(MyHttpClient.cookieStore);

        try {

            HttpResponse httpResponse = this.httpClient.execute(httpGet);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only 200 and 302 count as success, and a 302 body is returned as is; any other
            // status leaves ret null and skips saving cookies.
            if(statusCode==HttpStatus.SC_OK || statusCode==HttpStatus.SC_MOVED_TEMPORARILY){

                HttpEntity entity = httpResponse.getEntity();

                ret = EntityUtils.toString(entity);

                // Saves the cookies gathered during this exchange so the next request, from this
                // or another instance, sends them.
                MyHttpClient.cookieStore = this.httpClient.getCookieStore();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means an exception was thrown or the status was neither 200 nor 302.
        return ret;
    }

    /**
     * 请求指定的URL
     */
    public String request(String URL, List<NameValuePair> params){
        String ret = null;

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, this.REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, this.SO_TIMEOUT);

        this.httpClient = new DefaultHttpClient(httpParams);

        HttpPost httpPost = new HttpPost(URL);
        httpPost.setHeader("User-Agent", this.userAgent);

        try {

            // If the charset is rejected, the exception is printed and the POST goes out without a
            // body.
            HttpEntity httpEntity = new UrlEncodedFormEntity(params, this.encode);

            httpPost.setEntity(httpEntity);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.httpClient.setCookieStore(MyHttpClient.cookieStore);

        try {

            HttpResponse httpResponse = this.httpClient.execute(httpPost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            if(statusCode==HttpStatus.SC_OK || statusCode==HttpStatus.SC_MOVED_TEMPORARILY){

                HttpEntity entity = httpResponse.getEntity();

                ret = EntityUtils.toString(entity);

                MyHttpClient.cookieStore = this.httpClient.getCookieStore();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 请求
     * @param URL 地址
     * @return
     */
    public JSONObject requestJson(String URL) {
        JSONObject ret = null;
        try{
            String str = request(URL);
            // A null or empty body gives null instead of a parse error; a body that is not valid
            // JSON also ends as null through the catch.
            if(str!=null && !"".equals(str)){
                ret = new JSONObject(str);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 请求
     * @param URL 地址
     * @param params 请求参数 List
     * @return
     */
    public JSONObject requestJson(String URL, List<NameValuePair> params){
        JSONObject ret = null;
        try{
            String str = request(URL, params);
            if(str!=null && str.length()>0){
                ret = new JSONObject(str);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Passed into CustomMultipartEntity when upload builds its entity, so it must be set before
     * upload is called to take effect.
     */
    private CustomMultipartEntity.ProgressListener uploadProgressListener;
    
    /**
     * 上传进度监听事件
     * @param progressListener
     */
    public void setUploadProgressListener(CustomMultipartEntity.ProgressListener progressListener){
        this.uploadProgressListener = progressListener;
    }

    /**
     * 上传
     * @param URL 地址
     * @param params 提交参数
     * @param key 文件参数Key
     * @param value 文件参数
     * @return
     */
    public JSONObject upload(String URL, List<NameValuePair> params, String key, String value){

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, this.REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, this.SO_TIMEOUT);

        this.httpClient = new DefaultHttpClient(httpParams);
        // Forces HTTP/1.1 for the multipart POST.
        this.httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        HttpPost httpPost = new HttpPost(URL);
        httpPost.setHeader("User-Agent", this.userAgent);
        this.httpClient.setCookieStore(MyHttpClient.cookieStore);

        CustomMultipartEntity mpEntity = new CustomMultipartEntity(uploadProgressListener); //文件传输


        //循环添加表单

        for(NameValuePair param : params) {
            try {
                // Each form field becomes a text part in the configured charset; a null value is
                // sent as an empty string, so StringBody never receives null.
                mpEntity.addPart(param.getName(), new StringBody(param.getValue()==null?"":param.getValue(), Charset.forName(this.encode)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // value is a local file path; the file is attached under key after all the text fields.
        File file = new File(value);
        ContentBody cbFile = new FileBody(file);
        mpEntity.addPart(key, cbFile);

        httpPost.setEntity(mpEntity);

        HttpResponse response = null;

        HttpEntity resEntity = null;

        try {
            // Unlike request, this does not check the status code: any response with an entity is
            // read and parsed as JSON.
            response = this.httpClient.execute(httpPost);

            resEntity = response.getEntity();

        } catch (Exception e) {
            e.printStackTrace();
        }

        String json = "";
        JSONObject result = null;

        if (resEntity != null) {
            try {
                // Decoded as UTF-8 whatever the encode field says. If reading fails, json stays
                // empty, the JSONObject constructor rejects it, and result stays null.
                json = EntityUtils.toString(resEntity,HTTP.UTF_8);
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                result = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cookies are saved whenever an entity came back, regardless of status.
            MyHttpClient.cookieStore = this.httpClient.getCookieStore();

        }

        if (resEntity != null) {//关闭连接
            try {
                // Drains any unread content so the connection's resources are released.
                resEntity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null when execution failed, no entity came back, or the body was not JSON.
        return result;
    }
}
