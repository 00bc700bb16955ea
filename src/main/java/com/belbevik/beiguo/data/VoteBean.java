/*
 * Holds a vote response in which both the status code and the value are integers.
 */
package com.belbevik.beiguo.data;

import java.io.Serializable;

public class VoteBean implements Serializable {

	private static final long serialVersionUID = 6342782071661290469L;

	private int code;
	private int values;
	
	public int getCode() {
		return code;
	}
	public int getValues() {
		return values;
	}

}
