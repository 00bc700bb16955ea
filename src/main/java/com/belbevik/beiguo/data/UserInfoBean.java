/*
 * Carries a user's profile as read from and sent to the server. It covers account fields, personal
 * and baby details, social counters, follow flags, distance and the user's last action.
 * UserReturnInfo wraps one bean with a status code for API replies, and toString renders the bean
 * as JSON through Gson.
 */
package com.belbevik.beiguo.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 9138940170684276793L;

	private int uid;
	/**
	 * String fields start as "" so a fresh bean returns empty text instead of null. When Gson
	 * builds the bean through the implicit no-argument constructor, fields missing from the JSON
	 * keep these defaults.
	 */
	private String username = "";
	private String password = "";
	private String email = "";
	private String avatar = "";
	private String user_avatar = "";
	private String code = "";
	/**
	 * Stored as a plain int; the code here gives no meaning to its values.
	 */
	private int sex;
	/**
	 * The three long fields are raw numbers, and nothing here converts or checks their units.
	 */
	private long birthday;
	private String city = "";
	private int babyinfo;
	private long edd;
	private long babybirthday;
	private String babyname = "";
	/**
	 * The counters start at 0 and are not checked, so a setter can store any int, negatives
	 * included.
	 */
	private int fans_count = 0;
	private int friend_count = 0;
	private int articles = 0;
	private int photos = 0;
	/**
	 * Two separate follow flags, both false until set; neither setter changes the other.
	 */
	private boolean focus = false;
	private boolean infocus = false;
	private float distance = 0;
	/**
	 * Pre-filled with an empty DataInfo, so getLastaction() is non-null unless setLastaction(null)
	 * or the JSON replaces it.
	 */
	private DongTaiItem.DataInfo lastaction = new DongTaiItem.DataInfo();
	private String os = "";
	private String pushUserid = "";
	
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getBabyinfo() {
		return babyinfo;
	}

	public void setBabyinfo(int babyinfo) {
		this.babyinfo = babyinfo;
	}

	public long getEdd() {
		return edd;
	}

	public void setEdd(long edd) {
		this.edd = edd;
	}

	public long getBabybirthday() {
		return babybirthday;
	}

	public void setBabybirthday(long babybirthday) {
		this.babybirthday = babybirthday;
	}

	public String getBabyname() {
		return babyname;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public int getFans_count() {
		return fans_count;
	}

	public void setFans_count(int fans_count) {
		this.fans_count = fans_count;
	}

	public int getFriend_count() {
		return friend_count;
	}

	public void setFriend_count(int friend_count) {
		this.friend_count = friend_count;
	}

	public int getArticles() {
		return articles;
	}

	public void setArticles(int articles) {
		this.articles = articles;
	}

	public int getPhotos() {
		return photos;
	}

	public void setPhotos(int photos) {
		this.photos = photos;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean isInfocus() {
		return infocus;
	}

	public void setInfocus(boolean infocus) {
		this.infocus = infocus;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public DongTaiItem.DataInfo getLastaction() {
		return lastaction;
	}

	public void setLastaction(DongTaiItem.DataInfo lastaction) {
		this.lastaction = lastaction;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getPushUserid() {
		return pushUserid;
	}

	public void setPushUserid(String pushUserid) {
		this.pushUserid = pushUserid;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this, UserInfoBean.class);
	}
	
	/**
	 * Envelope for user API replies. Its fields are package-private, so code in this package can
	 * set them directly as well as through the setters. The serialVersionUID of 1L fixes the
	 * stream version for Java serialization.
	 */
	public static class UserReturnInfo implements Serializable{
		
		private static final long serialVersionUID = 1L;
		int code;
		/**
		 * Null until set or filled from the reply; code is 0 by default.
		 */
		UserInfoBean values;
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public UserInfoBean getValues() {
			return values;
		}
		public void setValues(UserInfoBean values) {
			this.values = values;
		}
		
	}
}
