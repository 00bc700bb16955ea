package com.belbevik.beiguo.data;

import java.io.Serializable;

/**
 * 妈妈电台节目. mediatype is "vod", "live" or "wait"; a vod media URL ends in .mp3, while a live
 * one is the gateway that PlayerActivity asks for the stream address.
 */
public class MamiBean implements Serializable {

	private static final long serialVersionUID = 2008190590931731797L;

	private int id;
	private String title;
	private String message;
	private long add_time;
	private int comments;
	private String zhuchiren_name;
	private String zhuchiren_avatar;
	private String zhuanjia_name;
	private String zhuanjia_job;
	private String mediatype;
	private String media;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public long getAdd_time() {
		return add_time;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	// 主持人
	public String getZhuchiren_name() {
		return zhuchiren_name;
	}

	public String getZhuchiren_avatar() {
		return zhuchiren_avatar;
	}

	// 专家
	public String getZhuanjia_name() {
		return zhuanjia_name;
	}

	public String getZhuanjia_job() {
		return zhuanjia_job;
	}

	public String getMediatype() {
		return mediatype;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}
}
