/*
 * Holds a start-screen background response: a status code and a single string value.
 */
package com.belbevik.beiguo.data;

import java.io.Serializable;

public class StartBgData implements Serializable{

	private int code;
	private String values;
	
	public int getCode() {
		return code;
	}
	public String getValues() {
		return values;
	}
	
}
