/*
 * Models the reply to a comment post: a status code plus a ReplyItem naming the article and the
 * new comment by id.
 */
package com.belbevik.beiguo.data;

import java.io.Serializable;

public class ReplyComments implements Serializable {


	private static final long serialVersionUID = -485651891126916721L;

	private int code;
	private ReplyItem values;

	public int getCode() {
		return code;
	}
	
	public ReplyItem getValues() {
		return values;
	}

	/**
	 * Unlike the item classes in the other beans, this one is static, so it can be built and
	 * serialized without an outer ReplyComments instance.
	 */
	public static class ReplyItem implements Serializable{
		

		private static final long serialVersionUID = 4716188793540494559L;
		
		private int articleid;
		private int commentid;
		
		public int getArticleid() {
			return articleid;
		}
		public int getCommentid() {
			return commentid;
		}
		
	}
}
