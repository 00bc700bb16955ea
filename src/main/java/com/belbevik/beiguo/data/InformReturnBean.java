package com.belbevik.beiguo.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 举报结果: values is the server's message, shown to the user on code 1.
 */
public class InformReturnBean implements Serializable {

	private static final long serialVersionUID = 6174467430231228074L;

	private int code;
	private String values;

	public int getCode() {
		return code;
	}

	public String getValues() {
		return values;
	}

	/**
	 * 举报类型: values holds the reason names; the chosen name is sent back as the report's type.
	 */
	public static class InformTypeBean implements Serializable {

		private static final long serialVersionUID = -3350221851149610366L;

		private int code;
		private ArrayList<String> values;

		public int getCode() {
			return code;
		}

		public ArrayList<String> getValues() {
			return values;
		}
	}
}
