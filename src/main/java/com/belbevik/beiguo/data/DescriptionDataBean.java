/*
 * Holds one item's detail reply: a code, the item's content and an attached comment list. The bean
 * and its nested classes are Serializable, so the whole object can go into an Intent or Bundle.
 * None declares serialVersionUID, so the runtime derives one from the class shape and any field
 * change breaks reading older serialized data.
 */
package com.belbevik.beiguo.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DescriptionDataBean implements Serializable{
	private int code = 0;
	private DescriptionInfo values;
	private CommentsList commentList;

	public int getCode() {
		return code;
	}
	
	public DescriptionInfo getValues() {
		return values;
	}



	public CommentsList getCommentList() {
		return commentList;
	}
	/**
	 * commentList is the only field with a setter, so comments can be attached after the rest is
	 * filled.
	 */
	public void setCommentList(CommentsList commentsList) {
		commentList = commentsList;
	}



	public static class DescriptionInfo implements Serializable{

		private int id;
		private int uid;
		private String username;
		private String avatar;

		private String title;
		private String message;
		/**
		 * votes is a String here, unlike the int votes in DongTaiItem.DataInfo.
		 */
		private String votes;
		private int comments;
		private long add_time;
		private int agree;
		private ArrayList<DongTaiItem.ImageInfo> imgs;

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

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getVotes() {
			return votes;
		}

		public int getComments() {
			return comments;
		}

		public long getAdd_time() {
			return add_time;
		}

		public int getAgree() {
			return agree;
		}
		
		public ArrayList<DongTaiItem.ImageInfo> getImgs() {
			return imgs;
		}

	}

	public static class CommentsList implements Serializable{
		private int code;
		private ArrayList<CommentBean> values;
		public int getCode() {
			return code;
		}
		public ArrayList<CommentBean> getValues() {
			return values;
		}

	}
}
