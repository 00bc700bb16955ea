package com.belbevik.beiguo.camera.data;

/**
 * A frame thumbnail: an asset name or file path, and whether it is selected.
 */
public class FrameThumbInfoBean {
	private String path;
	private boolean select;

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}
}
