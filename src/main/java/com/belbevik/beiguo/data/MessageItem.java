package com.belbevik.beiguo.data;

import java.util.ArrayList;

/**
 * 通知. actiontype 101 is a follow (uid is the follower), 117 a comment and 121 a like on the
 * post dataid, whose title and photos come in title and dataimgs.
 */
public class MessageItem {

	private int id;
	private int uid;
	private String username;
	private String avatar;
	private int actiontype;
	private int dataid;
	private String title;
	private ArrayList<DongTaiItem.ImageInfo> dataimgs;

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getActiontype() {
		return actiontype;
	}

	public int getDataid() {
		return dataid;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<DongTaiItem.ImageInfo> getDataimgs() {
		return dataimgs;
	}
}
