package com.belbevik.beiguo.data;

import java.io.Serializable;

public class CommentItem implements Serializable{

	private static final long serialVersionUID = 6961231984320626654L;
	private int id;
	private int uid;
	private String username;
	private String aiticleid;
	private String message;
	private String addtime;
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
	public String getAddtime() {
		return addtime;
	}
}
