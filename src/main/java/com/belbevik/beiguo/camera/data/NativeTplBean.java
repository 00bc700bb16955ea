/*
 * Serializable holder with plain getters and setters for a template's type id and name, preview
 * and watermark strings, a percent and a position. Here typeid is kept as a String.
 */
package com.belbevik.beiguo.camera.data;

import java.io.Serializable;

public class NativeTplBean implements Serializable{
	
	/**
	 * Fixed, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 4305605220226417460L;
	
	private String typeid;
	private String typename;
	private String preview;
	private String watermark;
	private int percent;
	private int position;

	public String getTypeid() {
		return typeid;
	}
	
	public String getTypename() {
		return typename;
	}

	public String getPreview() {
		return preview;
	}

	public String getWatermark() {
		return watermark;
	}

	public int getPercent() {
		return percent;
	}
	
	public int getPosition() {
		return position;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	
	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
}
