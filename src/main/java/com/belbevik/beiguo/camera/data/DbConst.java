/*
 * Names the template database, its schema version and the columns of its two tables. Both tables
 * use the type_id column name, which links each template to its type.
 */
package com.belbevik.beiguo.camera.data;

public interface DbConst {
	// 数据库常量
	String DATABASE_NAME = "template.db";
	/**
	 * Schema version passed to the open helper.
	 */
	int DATABASE_VERSION = 1;

	// 类型表1
	String TABLE_1_NAME = "type";
	String TABLE_1_FIELD_TYPE_ID = "type_id";
	String TABLE_1_FIELD_TYPE_ORDER = "type_order";
	String TABLE_1_FIELD_TYPE_NAME = "type_name";

	// 模板表2
	String TABLE_2_NAME = "template";
	String TABLE_2_FIELD_TPL_ID = "tpl_id";
	String TABLE_2_FIELD_TYPE_ID = "type_id";
	String TABLE_2_FIELD_POSITION = "position";
	String TABLE_2_FIELD_WIDTHRATIO = "widthratio";
	String TABLE_2_FIELD_NAME = "name";
	String TABLE_2_FIELD_THUMB_PATH = "thumb_path";
	String TABLE_2_FIELD_WATERMARK_PATH = "watermark_path";
}
