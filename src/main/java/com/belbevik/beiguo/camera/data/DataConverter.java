/*
 * Translates template data between the forms the package uses. It turns server JSON objects into
 * TplBean, query cursors into lists of TplTypeBean or TplBean, and beans into ContentValues for
 * inserts. Column names come from DbConst, so the cursor readers and the ContentValues builders
 * match the tables DBHelper creates.
 */
package com.belbevik.beiguo.camera.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataConverter {
  /**
   * The opt getters give 0 for a missing number and an empty string for missing text, so a partial
   * object still yields a bean. The server's preview and image values go into the thumb and
   * watermark URL fields, not the path fields the database stores.
   */
  public static TplBean convertJsonToTplBean(JSONObject jsonObject){
      TplBean tplBean = new TplBean();
      
      tplBean.setTplId( jsonObject.optInt("id") );
      tplBean.setTypeId( jsonObject.optInt("typeid") );
      tplBean.setPosition( jsonObject.optInt("position") );
      tplBean.setWidthratio( jsonObject.optInt("widthratio") );
      tplBean.setName( jsonObject.optString("name") );
      tplBean.setThumbUrl( jsonObject.optString("preview") );
      tplBean.setWatermarkUrl( jsonObject.optString("image") );
      
      return tplBean;
  }
  
  public static ArrayList<TplTypeBean> convertCursorToTypeBeans(Cursor cursor) {
      ArrayList<TplTypeBean> arrayList = null;
      
      // A null or empty cursor yields null, not an empty list, so callers must check for null.
      if( cursor!=null && cursor.getCount()>0 ){
          arrayList = new ArrayList<TplTypeBean>();
          
          // moveToNext starts from before the first row, so this expects a cursor fresh from a
          // query; each row becomes one bean.
          while(cursor.moveToNext()){
              TplTypeBean typeBean = new TplTypeBean();
              
              // Columns are found by name, so their order in the query does not matter.
              typeBean.setTypeId( cursor.getInt( cursor.getColumnIndex( DbConst.TABLE_1_FIELD_TYPE_ID ) ) );
              typeBean.setOrder( cursor.getInt( cursor.getColumnIndex( DbConst.TABLE_1_FIELD_TYPE_ORDER ) ) );
              typeBean.setTypeName( cursor.getString( cursor.getColumnIndex( DbConst.TABLE_1_FIELD_TYPE_NAME ) ) );
              
              arrayList.add(typeBean);
          }
      }
      
      return arrayList;
  }
  
  public static ArrayList<TplBean> convertCursorToTplBeans(Cursor cursor) {
      ArrayList<TplBean> arrayList = null;
      
      // Same contract as convertCursorToTypeBeans: null for a null or empty cursor, otherwise one
      // bean per row in cursor order.
      if( cursor!=null && cursor.getCount()>0 ){
          arrayList = new ArrayList<TplBean>();
          
          while(cursor.moveToNext()){
              TplBean tplBean = new TplBean();
              
              tplBean.setTplId( cursor.getInt( cursor.getColumnIndex( DbConst.TABLE_2_FIELD_TPL_ID ) ) );
              tplBean.setTypeId( cursor.getInt( cursor.getColumnIndex( DbConst.TABLE_2_FIELD_TYPE_ID ) ) );
              tplBean.setPosition( cursor.getInt( cursor.getColumnIndex( DbConst.TABLE_2_FIELD_POSITION ) ) );
              tplBean.setWidthratio( cursor.getInt( cursor.getColumnIndex( DbConst.TABLE_2_FIELD_WIDTHRATIO ) ) );
              tplBean.setName( cursor.getString( cursor.getColumnIndex( DbConst.TABLE_2_FIELD_NAME ) ) );
              // Only the local path fields are read back; the table stores no URLs.
              tplBean.setThumbPath( cursor.getString( cursor.getColumnIndex( DbConst.TABLE_2_FIELD_THUMB_PATH ) ) );
              tplBean.setWatermarkPath( cursor.getString( cursor.getColumnIndex( DbConst.TABLE_2_FIELD_WATERMARK_PATH ) ) );
              
              arrayList.add(tplBean);
          }
      }
      
      return arrayList;
  }
  
  public static ContentValues convertTypeBeanToContentValues(TplTypeBean tplTypeBean) {
      ContentValues values = new ContentValues();
      
      // The id is included, so inserting these values keeps the bean's id rather than taking a new
      // one.
      values.put(DbConst.TABLE_1_FIELD_TYPE_ID, tplTypeBean.getTypeId());
      values.put(DbConst.TABLE_1_FIELD_TYPE_ORDER, tplTypeBean.getOrder());
      values.put(DbConst.TABLE_1_FIELD_TYPE_NAME, tplTypeBean.getTypeName());
      
      return values;
  }
  
  public static ContentValues convertTplBeanToContentValues(TplBean tplBean) {
      ContentValues values = new ContentValues();
      
      values.put(DbConst.TABLE_2_FIELD_TPL_ID, tplBean.getTplId());
      values.put(DbConst.TABLE_2_FIELD_TYPE_ID, tplBean.getTypeId());
      values.put(DbConst.TABLE_2_FIELD_POSITION, tplBean.getPosition());
      values.put(DbConst.TABLE_2_FIELD_WIDTHRATIO, tplBean.getWidthRatio());
      values.put(DbConst.TABLE_2_FIELD_NAME, tplBean.getName());
      values.put(DbConst.TABLE_2_FIELD_THUMB_PATH, tplBean.getThumbPath());
      values.put(DbConst.TABLE_2_FIELD_WATERMARK_PATH, tplBean.getWatermarkPath());

      return values;
  }
  
}
