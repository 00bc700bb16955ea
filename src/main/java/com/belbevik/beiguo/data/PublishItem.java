/*
 * Wraps a publish response: a status code, which starts at 0, and the single DongTaiItem the
 * server returns.
 */
package com.belbevik.beiguo.data;

import java.io.Serializable;

public class PublishItem implements Serializable {
	private static final long serialVersionUID = 1011998529538541069L;
		private int code = 0;
		private DongTaiItem values;
		public int getCode() {
			return code;
		}
		public DongTaiItem getValues() {
			return values;
		}
}
