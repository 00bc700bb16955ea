/*
 * Holds a server response made of an integer status code and a list of DongTaiItem entries, which
 * callers read through the two getters.
 */
package com.belbevik.beiguo.data;

import java.util.ArrayList;

public class DongTaiLib {
	private int code = 0;
	private ArrayList<DongTaiItem> values;
	public int getCode() {
		return code;
	}
	public ArrayList<DongTaiItem> getValues() {
		return values;
	}
}
