package com.belbevik.beiguo.data;

/**
 * 发布内容: the text and, when not empty, the local path of the photo to send with it.
 */
public class UploadPictureBean {

	private String content;
	private String picturePath;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}
}
