package com.belbevik.beiguo.data;

import java.io.Serializable;

public class CommentBean implements Serializable{

	private static final long serialVersionUID = 6961231984320626654L;
	private int id;
	private int uid;
	private String username;
	private String aiticleid;
	private String message;
	private long addtime;
	private String avatar;
	/**
	 * Name of the user this comment replies to; "" for a plain comment. Callers test it with
	 * isEmpty(), so it starts as "" rather than null.
	 */
	private String to_username = "";
	public int getId() {
		return id;
	}
	public int getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}
	public String getAiticleid() {
		return aiticleid;
	}
	public String getMessage() {
		return message;
	}
	public long getAddtime() {
		return addtime;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getTo_username() {
		return to_username;
	}
}
