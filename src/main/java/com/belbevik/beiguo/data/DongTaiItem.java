/*
 * Data for one feed entry: action, time and type strings, the poster's user info, the item data
 * and its images. String fields start empty and numbers at 0 where nothing assigns them, while
 * datainfo, userinfo and imgs have no default and can be null. Only votes, comments and agree have
 * setters, so those counters can be updated in place after loading.
 */
package com.belbevik.beiguo.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DongTaiItem implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized objects readable after compatible class changes,
	 * as long as the number stays the same.
	 */
	private static final long serialVersionUID = 5655578870849657370L;

	private DataInfo datainfo;
	private String action = "";
	private String addtime = "";
	// 是否转发文章
	private String type = "";
	private UserInfoBean userinfo;
	public DataInfo getDatainfo() {
		return datainfo;
	}

	public String getAction() {
		return action;
	}

	public String getAddtime() {
		return addtime;
	}
	public UserInfoBean getUserinfo() {
		return userinfo;
	}
	public String getType() {
		return type;
	}

	public static class DataInfo implements Serializable {

		private static final long serialVersionUID = -4721530874156337996L;

		private String message = "";

		private int uid = 0;
		private int id = 0;
		private String has_attach = "";
		private String title = "";

		private int views = 0;
		private int votes = 0;
		private String lock = "";
		private long add_time = 0;
		private int comments = 0;
		private int agree = 0;
		private ArrayList<ImageInfo> imgs;
		public String getMessage() {
			return message;
		}

		public int getUid() {
			return uid;
		}

		public int getId() {
			return id;
		}

		public ArrayList<ImageInfo> getImgs() {

			return imgs;
		}

		public String getHas_attach() {
			return has_attach;
		}
		public String getTitle() {
			return title;
		}
		public int getViews() {
			return views;
		}
		public int getVotes() {
			return votes;
		}
		public void setVotes(int vote){
			this.votes = vote;
		}
		public String getLock() {
			return lock;
		}
		public long getAdd_time() {
			return add_time;
		}
		public int getComments() {
			return comments;
		}
		public void setComments(int comment){
			this.comments = comment;
		}
		public int getAgree() {
			return agree;
		}
		public void setAgree(int agree) {
			this.agree = agree;
		}
	}
	/**
	 * ImageInfo is an inner, non-static class. Each instance keeps a reference to an enclosing
	 * DongTaiItem, so constructing one with new needs that instance, and serializing one also
	 * serializes the enclosing DongTaiItem.
	 */
	public class ImageInfo implements Serializable {
		private static final long serialVersionUID = 4156677287338754654L;

		private String file = "";

		/**
		 * Sizes are kept as strings, so callers must parse them before doing arithmetic.
		 */
		private String filewidth = "";

		private String fileheight = "";

		private String thumb = "";

		private String thumbwidth = "";

		private String thumbheight = "";

		public String getFile() {
			return file;
		}

		public String getFilewidth() {
			return filewidth;
		}

		public String getFileheight() {
			return fileheight;
		}

		public String getThumb() {

			return thumb;
		}

		public String getThumbwidth() {
			return thumbwidth;
		}

		public String getThumbheight() {
			return thumbheight;
		}
	}

}
