/*
 * Models a response that carries a status code and a list of knowledge entries. Each entry has an
 * id, a title, a message, a description and a type id, and can render itself as JSON for logging
 * or passing on.
 */
package com.belbevik.beiguo.data;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class KnowledgeListBean implements Serializable{
	
	private static final long serialVersionUID = 3683595440422562333L;
	
	private int code;
	private ArrayList<KnowledgeItem> values;
	
	public int getCode() {
		return code;
	}
	public ArrayList<KnowledgeItem> getValues() {
		return values;
	}
	/**
	 * As a non-static inner class, each item keeps a hidden reference to its enclosing
	 * KnowledgeListBean, and Java serialization writes that outer bean along with the item.
	 */
	public class KnowledgeItem implements Serializable{
		
		private static final long serialVersionUID = 7210976842573583909L;
		
		private int id;
		private String title;
		private String message;
		private String description;
		private int typeid;
		
		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getMessage() {
			return message;
		}
		public String getDescription() {
			return description;
		}
		public int getTypeid() {
			return typeid;
		}
		
		@Override
		public String toString() {
			// Passing KnowledgeItem.class makes Gson serialize this item's declared fields as a
			// JSON object, so toString gives JSON rather than the default class@hash text.
			Gson gson = new Gson();
			return gson.toJson(this, KnowledgeItem.class);
		}
	}
}
