package com.belbevik.beiguo.data;

/**
 * Reply of livesecret: values is the play key for the requested programme.
 */
public class PlayCodeBean {

	private int code;
	private String values;

	public int getCode() {
		return code;
	}

	public String getValues() {
		return values;
	}
}
