/*
 * Holds a comment reply: a code plus one comment with its author's user name. The fields have
 * getters but no setters, so only direct field assignment, such as reflection, can fill them.
 */
package com.belbevik.beiguo.data;

public class CommentsDataBean{
	private int code = 0;
	private CommentInfo values;

	public int getCode() {
		return code;
	}
	
	public CommentInfo getValues() {
		return values;
	}



	public static class CommentInfo{

		private int uid;
		private String message;
		private CommentUserInfo user_info;
		public int getUid() {
			return uid;
		}
		
		public String getMessage() {
			return message;
		}
		public CommentUserInfo getUser_info() {
			return user_info;
		}
		
	}
	public static class CommentUserInfo{
		private String user_name;

		public String getUser_name() {
			return user_name;
		}
	}
}
