/*
 * Keeps the template database behind one shared helper. getInstance creates it on the first call,
 * and onCreate builds a type table and a template table from the DbConst names. The synchronized
 * methods read, insert and delete rows, converting through DataConverter. Each one opens the
 * database, does one operation and closes it before returning, so the next call reopens it.
 * Exceptions are caught and logged, and the caller gets the method's starting value: null for
 * queries, 0 for inserts and deletes.
 */
package com.belbevik.beiguo.camera.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    
    /**
     * Created once by getInstance; later calls return it whatever context they pass.
     */
    private static DBHelper mInstance = null;
    private static Context mContext = null;

    private DBHelper(Context context) {
        super(context, DbConst.DATABASE_NAME, null, DbConst.DATABASE_VERSION);
    }
    
    /**
     * Static synchronized, so two threads calling at once cannot both see null and build two
     * helpers; the context from the first call is the one used.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mContext = context;
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    /**
     * Runs when the database is first created. Each table has its own try, so a failure creating
     * the first is logged and the second is still attempted. Both tables have a type_id column,
     * which groups templates under a type.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建type表
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE TABLE ");
            sql.append(DbConst.TABLE_1_NAME);
            sql.append(" (");
            sql.append(DbConst.TABLE_1_FIELD_TYPE_ID);
            sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
            sql.append(DbConst.TABLE_1_FIELD_TYPE_ORDER);
            sql.append(" INTEGER ,");
            sql.append(DbConst.TABLE_1_FIELD_TYPE_NAME);
            sql.append(" Text");
            sql.append(");");
            Log.i(TAG, sql.toString());
            db.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 创建template表
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE TABLE ");
            sql.append(DbConst.TABLE_2_NAME);
            sql.append(" (");
            sql.append(DbConst.TABLE_2_FIELD_TPL_ID);
            sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
            sql.append(DbConst.TABLE_2_FIELD_TYPE_ID);
            sql.append(" INTEGER ,");
            sql.append(DbConst.TABLE_2_FIELD_POSITION);
            sql.append(" INTEGER ,");
            sql.append(DbConst.TABLE_2_FIELD_WIDTHRATIO);
            sql.append(" INTEGER ,");
            sql.append(DbConst.TABLE_2_FIELD_NAME);
            sql.append(" Text, ");
            sql.append(DbConst.TABLE_2_FIELD_THUMB_PATH);
            sql.append(" Text, ");
            sql.append(DbConst.TABLE_2_FIELD_WATERMARK_PATH);
            sql.append(" Text");
            sql.append(");");
            Log.i(TAG, sql.toString());
            db.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 获取所有模板类型
     */
    synchronized public ArrayList<TplTypeBean> getTypes() {
        ArrayList<TplTypeBean> arrayList = null;
        
        try {
            SQLiteDatabase db = getReadableDatabase();
            
            // Rows are ordered by type_order ascending; an empty table gives null, because the
            // converter returns null for a zero-count cursor.
            Cursor cursor = db.query(DbConst.TABLE_1_NAME, null, null, null, null, null, DbConst.TABLE_1_FIELD_TYPE_ORDER);
            arrayList = DataConverter.convertCursorToTypeBeans(cursor);
            // The list is fully built before the cursor and database are closed, so the returned
            // beans depend on neither.
            cursor.close();
            
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return arrayList;
    }
    
    /**
     * 添加模板类型
     */
    synchronized public long addType(TplTypeBean tplTypeBean){
        long rowId = 0L;
        
        try {
            SQLiteDatabase db = getWritableDatabase();
            
            // The values carry the bean's type id, so the row keeps that id instead of an
            // AUTOINCREMENT one. An id already in the table makes insert fail and return -1, while
            // an exception leaves the 0 set above.
            ContentValues values = DataConverter.convertTypeBeanToContentValues(tplTypeBean);
            rowId = db.insert(DbConst.TABLE_1_NAME, null, values);
            
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rowId;
    }
    
    /**
     * 删除所有模板类型
     */
    synchronized public int deleteAllTypes() {
        int rows = 0;
        
        try {
            SQLiteDatabase db = getWritableDatabase();
            
            String whereClause = null;
            // A null where clause matches every row, so this empties the type table.
            rows = db.delete(DbConst.TABLE_1_NAME, whereClause, null);
            
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rows;
    }
    
    /**
     * 获取某类型的所有模板
     */
    synchronized public ArrayList<TplBean> getTpls(int typeId) {
        ArrayList<TplBean> values = null;
        
        try {
            SQLiteDatabase db = getReadableDatabase();
            
            // Only templates of this type, ordered by tpl_id; no match gives null.
            String whereClause = DbConst.TABLE_2_FIELD_TYPE_ID +" = "+ typeId;
            Cursor cursor = db.query(DbConst.TABLE_2_NAME, null, whereClause, null, null, null, DbConst.TABLE_2_FIELD_TPL_ID);
            values = DataConverter.convertCursorToTplBeans(cursor);
            cursor.close();
            
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return values;
    }
    
    /**
     * 获取所有模板
     */
    synchronized public ArrayList<TplBean> getAllTpls() {
        ArrayList<TplBean> values = null;
        
        try {
            SQLiteDatabase db = getReadableDatabase();
            
            Cursor cursor = db.query(DbConst.TABLE_2_NAME, null, null, null, null, null, DbConst.TABLE_2_FIELD_TPL_ID);
            values = DataConverter.convertCursorToTplBeans(cursor);
            cursor.close();
            
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return values;
    }
    
    /**
     * 添加模板
     */
    synchronized public long addTpl(TplBean tplBean) {
        long rowId = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();

            // As with types, the bean's tpl_id is written, so inserting a template with an
            // existing id fails with -1 instead of adding a second row.
            ContentValues values = DataConverter.convertTplBeanToContentValues(tplBean);
            rowId = db.insert(DbConst.TABLE_2_NAME, null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }
    
    /**
     * 添加模板
     */
    synchronized public long addTpl(ContentValues values) {
        long rowId = 0;
        
        try {
            SQLiteDatabase db = getWritableDatabase();
            
            // The values go in as given, so their keys must be template column names from DbConst
            // or the insert fails.
            rowId = db.insert(DbConst.TABLE_2_NAME, null, values);
            
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rowId;
    }

    /**
     * 删除模板
     */
    synchronized public int deleteTpl(long tplId) {
        int rows = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();

            // The result is the number of rows removed: 0 when no template has this id or on an
            // exception.
            String whereClause = DbConst.TABLE_2_FIELD_TPL_ID + " = " + tplId;
            rows = db.delete(DbConst.TABLE_2_NAME, whereClause, null);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rows;
    }
}
