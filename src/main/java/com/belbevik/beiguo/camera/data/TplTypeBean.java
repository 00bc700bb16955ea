package com.belbevik.beiguo.camera.data;

/**
 * One template type (模板类型): the server's id, its display name and its sort order, as kept in
 * the "type" table.
 */
public class TplTypeBean {
	private int typeId;
	private String typeName;
	private int order;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
