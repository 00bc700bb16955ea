/*
 * Models a response that lists knowledge categories, each with an id, a title, a sort value and a
 * selected flag stored as an int, behind a status code.
 */
package com.belbevik.beiguo.data;

import java.io.Serializable;
import java.util.ArrayList;

public class KnowledgeTypeBean implements Serializable{

	private static final long serialVersionUID = 4108695929481278293L;
	
	private int code;
	private ArrayList<KnowledgeTypeItem> values;
	
	public int getCode() {
		return code;
	}
	public ArrayList<KnowledgeTypeItem> getValues() {
		return values;
	}
	/**
	 * Non-static, so each category item carries a reference to its outer KnowledgeTypeBean, and
	 * serializing an item also serializes that bean.
	 */
	public class KnowledgeTypeItem implements Serializable{
		
		private static final long serialVersionUID = 1469370291832929366L;
		
		private int id;
		private String title;
		private int sort;
		private int selected;
		
		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public int getSort() {
			return sort;
		}
		public int getSelected() {
			return selected;
		}
	}
}
