package com.belbevik.beiguo.data;

import java.io.Serializable;

/**
 * Reply of del_comment: values is "ok" when the comment was deleted.
 */
public class DeleteCommentBean implements Serializable {

	private static final long serialVersionUID = 2813368245947433307L;

	private int code;
	private String values;

	public int getCode() {
		return code;
	}

	public String getValues() {
		return values;
	}
}
