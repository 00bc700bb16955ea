/*
 * Serializable holder for one template's settings. It holds numeric ids, a position and a width
 * ratio, a display name, local paths and remote URLs for its thumbnail and watermark images, and a
 * selection flag. The class has no logic, and each private field is read and written through its
 * own getter and setter.
 */
package com.belbevik.beiguo.camera.data;

import java.io.Serializable;

public class TplBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -280060011080159431L;
	private int tplId;
	private int typeId;
	private int position;
	private int widthratio;
	private String name;
	private String thumbPath;
	private String watermarkPath;
	private String thumbUrl;
	private String watermarkUrl;
	/**
	 * Every new instance starts unselected; a deserialized instance keeps its stored value.
	 */
	private boolean selectFlag = false;

	public int getTplId() {
		return tplId;
	}

	public void setTplId(int tplId) {
		this.tplId = tplId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The getter and setter are spelled getWidthRatio and setWidthratio, with different capitals,
	 * so callers must use each spelling exactly as written.
	 */
	public int getWidthRatio() {
		return widthratio;
	}

	public void setWidthratio(int widthratio) {
		this.widthratio = widthratio;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getWatermarkPath() {
		return watermarkPath;
	}

	public void setWatermarkPath(String watermarkPath) {
		this.watermarkPath = watermarkPath;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getWatermarkUrl() {
		return watermarkUrl;
	}

	public void setWatermarkUrl(String watermarkUrl) {
		this.watermarkUrl = watermarkUrl;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}

}
