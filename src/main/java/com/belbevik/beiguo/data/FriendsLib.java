package com.belbevik.beiguo.data;

import java.util.ArrayList;

/**
 * Response wrapper for user lists, filled by Gson like DongTaiLib.
 */
public class FriendsLib {
	private int code = 0;
	private ArrayList<UserInfoBean> values;
	public int getCode() {
		return code;
	}
	public ArrayList<UserInfoBean> getValues() {
		return values;
	}
}
