/*
 * Builds the app's server requests on top of DownLoadDataThread. Most methods configure the thread
 * with a URL, optional POST parameters, an empty result bean whose class tells Gson what to build,
 * and sometimes an int echoed back as Message.arg1, then call start(), so results arrive later on
 * the handler given to setHandler. Because each instance is a Thread, it can be started only once,
 * so each request needs a new instance. Whether a request is sent as GET or POST is fixed by the
 * method string passed to the constructor, not by which method is called. uploadUserAvatar,
 * userRegister and publishArticle instead block the caller and return the parsed bean directly.
 */
package com.belbevik.beiguo.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.belbevik.beiguo.activity.MessageActivity;
import com.belbevik.beiguo.activity.PasswordChangeActivity;
import com.belbevik.beiguo.activity.RegisterActivity;
import com.belbevik.beiguo.activity.SettingActivity2;
import com.belbevik.beiguo.activity.UserInfoChangeActivity;
import com.belbevik.beiguo.camera.data.NativeTplBean;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.DeleteCommentBean;
import com.belbevik.beiguo.data.DescriptionDataBean;
import com.belbevik.beiguo.data.DongTaiLib;
import com.belbevik.beiguo.data.FriendsLib;
import com.belbevik.beiguo.data.InformReturnBean;
import com.belbevik.beiguo.data.KnowledgeListBean;
import com.belbevik.beiguo.data.KnowledgeTypeBean;
import com.belbevik.beiguo.data.PlayCodeBean;
import com.belbevik.beiguo.data.PublishItem;
import com.belbevik.beiguo.data.ReplyComments;
import com.belbevik.beiguo.data.StartBgData;
import com.belbevik.beiguo.data.UploadPictureBean;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.data.VoteBean;
import com.belbevik.beiguo.view.DongTaiAdapter;
import com.belbevik.beiguo.view.FaXianView;
import com.belbevik.beiguo.view.MamiAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DownLoadDataLib extends DownLoadDataThread{
	/**
	 * Used only by the three blocking methods; the threaded requests go through the superclass's
	 * own client.
	 */
	private MyHttpClient httpClient = new MyHttpClient();
	
	public DownLoadDataLib(Context context, String requestMethod){
		super(context, requestMethod);
	}
	
	/**
	 * Narrows the return type so chaining can continue into the request methods, e.g. new
	 * DownLoadDataLib(ctx, "post").setHandler(h).userLogin(params).
	 */
	public DownLoadDataLib setHandler(Handler handler){
		super.setHandler(handler);
		return this;
	}
	
	/**
	 * Sets no URL: the result depends on the instance having been built with the "native" method,
	 * which reads a bundled asset instead of the network.
	 */
	public void getNativeTpl(){
		setObject(new NativeTplBean());
		start();
	}
	
	/**
	 * The parameters are only sent when the constructor method was "post"; a "get" instance
	 * requests the bare URL.
	 */
	public void changeUserInfo(ArrayList<NameValuePair> postParams){
		setUrl(DataUrl.CHANGE_USER_INFO);
		addParams(postParams);
		setObject(new UserInfoChangeActivity.ChangeReturnData());
		start();
	}
	
	/**
	 * Blocks until the request finishes. A null or empty picturePath sends a plain request;
	 * otherwise the file is uploaded under the field "user_avatar" together with postParams.
	 */
	public UserInfoChangeActivity.AvatarReturnData uploadUserAvatar(String url, String picturePath
			,ArrayList<NameValuePair> postParams){
		UserInfoChangeActivity.AvatarReturnData returnData = null;
		JSONObject json;
		try {
			if(picturePath!=null && !"".equals(picturePath)){
				json = httpClient.upload(url, postParams, "user_avatar", picturePath);
			}else{
				json = httpClient.requestJson(url, postParams);
			}
			if(json == null){
				return null;
			}
			// Only a response with code 1 is parsed. Any other code, a null response or any
			// exception yields null, so the caller cannot tell these failures apart.
			if(json.getInt("code")==1){
			
			String result = json.toString();
			Gson gson = new Gson();
			returnData = gson.fromJson(result, UserInfoChangeActivity.AvatarReturnData.class);
			return returnData;
			}else{
			return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return returnData;
	}
	/**
	 * Follows the same flow as uploadUserAvatar, but parses the code 1 response as UserReturnInfo.
	 */
	public UserInfoBean.UserReturnInfo userRegister(String url, String picturePath
			,ArrayList<NameValuePair> postParams){
		UserInfoBean.UserReturnInfo returnData = null;
		JSONObject json;
		try {
			if(picturePath!=null && !"".equals(picturePath)){
				json = httpClient.upload(url, postParams, "user_avatar", picturePath);
			}else{
				json = httpClient.requestJson(url, postParams);
			}
			if(json == null){
				return null;
			}
			if(json.getInt("code")==1){
			
				String result = json.toString();
				Gson gson = new Gson();
				returnData = gson.fromJson(result, UserInfoBean.UserReturnInfo.class);
				return returnData;
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return returnData;
	}
	
	
	public void userLogin(ArrayList<NameValuePair> postParams){
		setUrl(DataUrl.LOGIN_URL);
		addParams(postParams);
		setObject(new UserInfoBean.UserReturnInfo());
		start();
	}
	public void userLoginOut(){
		setUrl(DataUrl.LOGINOUT_URL);
		setObject(new SettingActivity2.LoginoutReturn());
		start();
	}
	public void checkRsgister(ArrayList<NameValuePair> postParams){
		setUrl(DataUrl.CHECK_REGISTER_URL);
		addParams(postParams);
		setObject(new RegisterActivity.RegisterCheck());
		start();
	}
	public void getFriends() {
		setUrl(DataUrl.FRIENDS_FANS_URL);
		setObject(new FriendsLib());
		start();
		
	}
	public void getDongTai(int pager,int perpage) {
		// Values are appended to the constant, which must end just before the page value. For
		// example, pager 2 and perpage 10 give DYNAMIC_URL + "2&perpage=10".
		setUrl(DataUrl.DYNAMIC_URL+pager+"&perpage="+perpage);
		setObject(new DongTaiLib());
		start();
	}
	public void loadComments(String id,String pager,int perpage){
		setUrl(DataUrl.GET_COMMENTS+id+"&page="+pager+"&perpage="+perpage);
		setObject(new DescriptionDataBean.CommentsList());
		start();
	}
	public void publishComments(ArrayList<NameValuePair> postParams){
		setUrl(DataUrl.PUBLISH_COMMENTS);
		setObject(new ReplyComments());
		addParams(postParams);
		start();
	}
	public void getDescription(String id){
		setUrl(DataUrl.GET_DESCRIPTION+id);
		setObject(new DescriptionDataBean());
		start();
	}
	/**
	 * The position returns as msg.arg1, so the handler knows which list row the vote result
	 * belongs to.
	 */
	public void setAgree(int position,int id){
		setUrl(DataUrl.AGREE_URL+id);
		setObject(new VoteBean());
		setValue(position);
		start();
	}
	
	/**
	 * Sends only the content as "message"; a picture, if present, is uploaded under "qqfile".
	 * Returns the parsed PublishItem for code 1 and null otherwise.
	 */
	public PublishItem publishArticle(String url, UploadPictureBean publishArticle){
		PublishItem returnData = null;
		JSONObject json;
		
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		// Building Parameters
		postParams.add(new BasicNameValuePair("message", publishArticle.getContent()));

		
		try {
			String picturePath = publishArticle.getPicturePath();
			
			if(picturePath!=null && !"".equals(picturePath)){
				json = httpClient.upload(url, postParams, "qqfile", picturePath);
			}else{
				json = httpClient.requestJson(url, postParams);
			}
			if(json == null){
				return null;
			}
			if(json.getInt("code")==1){
			
				String result = json.toString();
				Gson gson = new Gson();
				returnData = gson.fromJson(result, PublishItem.class);
				return returnData;
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return returnData;
	}

	
	public void getKnowledgeType(){
		setUrl(DataUrl.KnowLedgeType_URL);
		setObject(new KnowledgeTypeBean());
		start();
	}
	public void getKnowledgeList(int typeid,int pager,int perpage){
		setUrl(DataUrl.KnowLedgeList+"typeid="+typeid+"&page="+pager+"&perpage="+perpage);
		setObject(new KnowledgeListBean());
		start();
	}
	public void getSearchKnowledgeList(String keyword,int pager,int perpage){
		// The keyword is appended as given, e.g. "a", 1, 20 gives KnowLedgeList +
		// "keyword=a&page=1&perpage=20".
		setUrl(DataUrl.KnowLedgeList+"keyword="+keyword+"&page="+pager+"&perpage="+perpage);
		setObject(new KnowledgeListBean());
		start();
	}
	public void deleteDongtai(int position,int id) {
		
		setUrl(DataUrl.DELETE_DONGTAI_URL+id);
		setObject(new DongTaiAdapter.DeleteReturn());
		setValue(position);
		start();
	}
	public void getNewComment(int id, int time) {
		// The time argument is sent as the commentid parameter.
		setUrl(DataUrl.GET_NEW_COMMENTS+id+"&commentid="+time);
		setObject(new DescriptionDataBean.CommentsList());
		start();
		
	}
	public void getUserInfo() {
		setUrl(DataUrl.USERINFO);
		setObject(new UserInfoBean.UserReturnInfo());
		start();
	}
	public void getMessageNum(){
		setUrl(DataUrl.GET_MESSAGE_NUM);
		setObject(new FaXianView.MessageNumResult());
		start();
	}
	public void readAllNotification(){
		setUrl(DataUrl.READ_ALL_NOTIFICATION);
		setObject(new MessageActivity.ReadNotification());
		start();
	}
	/**
	 * no goes into the URL, while id only comes back as msg.arg1 to identify the entry that was
	 * read.
	 */
	public void readNotification(int id,int no) {
		setUrl(DataUrl.READ_NOTIFICATION+no);
		setValue(id);
		setObject(new MessageActivity.ReadNotification());
		start();
	}
	public void changePassword(ArrayList<NameValuePair> postParams){
		setUrl(DataUrl.PASSWORD_CHANGE_URL);
		addParams(postParams);
		setObject(new PasswordChangeActivity.PswChangeReturnBean());
		start();
	}
	public void deleteComment(String id) {
		setUrl(DataUrl.DELETE_COMMENT+id);
		setObject(new DeleteCommentBean());
		start();
	}
	public void getInformType() {
		setUrl(DataUrl.GET_REPORE_REASON);
		setObject(new InformReturnBean.InformTypeBean());
		start();
	}
	public void inform(ArrayList<NameValuePair> params) {
		setUrl(DataUrl.SAVE_REPORT);
		addParams(params);
		setObject(new InformReturnBean());
		start();
	}
	public void getBanner(int type) {
		setUrl(DataUrl.GET_MAMI_BANNER);
		setObject(new MamiAdapter.BannerBean());
		// The type is not sent to the server; it only returns in msg.arg1 so the handler can tell
		// banner requests apart.
		setValue(type);
		start();
		
	}
	
	public void getPlayCode(String code,String video_id){
		setUrl(DataUrl.GET_PLAY_CODE+code+"&k="+video_id);
		setObject(new PlayCodeBean());
		start();
	}
	
	public void getStartBgUrl() {
		setUrl(DataUrl.STARTBGURL);
		setObject(new StartBgData());
		start();
	}
}
