/*
 * Keeps a local SQLite table, scanlog, in the database "scan" at version 1. Each row holds a
 * scanId, an isPay flag stored as the text "0" or "1", and a scanCount stored as text.
 * findCountByScanId reads the first row that matches. merge, setIsPay, getIsPay and getScanCount
 * all build on it and then insert or update by scanId. Nothing stops two rows from having the same
 * scanId. Updates change every matching row, while reads see only the first. onUpgrade is empty,
 * so raising the version number changes no schema.
 */
package cn.dralalio.tujing.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.dralalio.tujing.bean.ScanLog;
import cn.dralalio.tujing.util.FYLog;

import java.util.ArrayList;
import java.util.List;

public class ScanLogHelper extends SQLiteOpenHelper {
    private final static String TAG = "ScanLogHelper";

    // 建表语句
    private final static String CREATE_PEOPLE = "create table scanlog (" +
            "id integer primary key autoincrement , " +
            //数据
            "scanId varchar(50)," +
            "isPay varchar(5)," +
            "scanCount varchar(50)" +
            ")";

    public ScanLogHelper(Context context) {
        // Opens the database named "scan" with the default cursor factory at version 1. The first
        // getWritableDatabase call runs onCreate.
        super(context, "scan", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // 调用execSQL创建表
        db.execSQL(CREATE_PEOPLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 合并,计数+1 如果存入的时候没有该項则添加并count = 0
     * @param scanId
     */
    public void merge(String scanId){
        // 获取数据库对象
        SQLiteDatabase db = getWritableDatabase();
        //查询
        ScanLog scanLog = findCountByScanId(scanId);
        //若无
        if(scanLog == null){
            // A new id starts with count 0, not 1. So three merge calls on a fresh id leave
            // scanCount at "2".
            ContentValues values = new ContentValues();
            values.put("scanId",scanId);
            values.put("isPay","0");
            values.put("scanCount","0");
            // 调用insert实现数据的添加
            db.insert("scanlog",null,values);
            FYLog.d(TAG,"insert---成功");
        }else{//若有则在原基础上+1
            //字符串转int
            int count = Integer.parseInt(scanLog.getScanCount().trim());
            // Increments the parsed count, so stored "4" becomes "5". Integer.parseInt above
            // throws NumberFormatException to the caller if the text is not a number.
            ContentValues values = new ContentValues();
            values.put("scanCount",""+(count+1));
            String s = "scanId = ?";
            db.update("scanlog",values,s,new String[]{scanId});
        }
        db.close();
    }

    /**
     * 根据景优Id查找计数
     * @param scanId
     * @return
     */
    public ScanLog findCountByScanId(String scanId){
        ScanLog scanLog = null;
        // A null or empty scanId skips the query and returns null, the same result as "not found".
        if(!TextUtils.isEmpty(scanId)){
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select * from scanlog where scanId = ?";
            Cursor cursor = null;
            try{
                // The argument is trimmed before matching, so " a1 " finds a row stored as "a1".
                cursor = db.rawQuery(sql, new String[]{scanId.trim()});
                if (cursor.getCount() == 0) {
                    FYLog.e(TAG, "findCountByScanId查询---失败");
                } else {
                    // Only the first matching row is read when a scanId appears more than once.
                    cursor.moveToFirst();
                    scanLog = new ScanLog();
                    scanLog.setIsPay(cursor.getString(cursor.getColumnIndex("isPay")));
                    scanLog.setScanCount(cursor.getString(cursor.getColumnIndex("scanCount")));
                    scanLog.setScanId(cursor.getString(cursor.getColumnIndex("scanId")));
                    FYLog.e(TAG, "findCountByScanId查询---成功"+scanLog);
                }
            }finally {
                // The cursor is closed even if reading a column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return scanLog;
    }

    /**
     * 取出数据库中所有的数据的ID returnlist
     */
    public List<String> getAllId(){
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select * from scanlog";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, null);
            // An empty table returns null, not an empty list, so callers must check for null.
            if (cursor.getCount() == 0) {
                FYLog.e(TAG, "findCountByScanId查询---失败");
                return null;
            } else {
                // The cursor starts before the first row, so moveToNext visits every row,
                // including the first.
                while (cursor.moveToNext()){
                    list.add(cursor.getString(cursor.getColumnIndex("scanId")));
                }
                return list;
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 更新isPay
     * @param scanId
     */
    public void setIsPay(String scanId){
        // An unknown id is first inserted with isPay "0" and count "0", then the update below sets
        // it to "1". The first call on a new id therefore leaves isPay "1" and scanCount "0".
        SQLiteDatabase db = getWritableDatabase();
        //查询
        ScanLog scanLog = findCountByScanId(scanId);
        //若无,则添加数据
        if(scanLog == null){
            ContentValues values = new ContentValues();
            values.put("scanId",scanId);
            values.put("isPay","0");
            values.put("scanCount","0");
            // 调用insert实现数据的添加
            db.insert("scanlog",null,values);
            FYLog.e(TAG,"insert---成功");
            db.close();
        }
        // 获取数据库对象
        SQLiteDatabase db2 = getWritableDatabase();
        //若有则在原基础上修改为1
        ContentValues values = new ContentValues();
        values.put("isPay","1");
        String s = "scanId = ?";
        // scanId为null时不会匹配任何记录
        if (scanId != null) {
            db2.update("scanlog",values,s,new String[]{scanId});
        }
    }

    /**
     * 更新为没支付
     * @param scanId
     */
    public void setNotPay(String scanId){
        // 获取数据库对象
        SQLiteDatabase db2 = getWritableDatabase();
        //若有则在原基础上修改为0
        ContentValues values = new ContentValues();
        // Unlike setIsPay, no row is inserted, so an unknown scanId leaves the table unchanged.
        values.put("isPay","0");
        String s = "scanId = ?";
        // scanId为null时不会匹配任何记录
        if (scanId != null) {
            db2.update("scanlog",values,s,new String[]{scanId});
        }
    }

    /**
     * A missing row counts as unpaid. Only the exact text "1" in isPay returns true.
     */
    public boolean getIsPay(String scanId){
        SQLiteDatabase db = getWritableDatabase();
        //查询
        ScanLog scanLog = findCountByScanId(scanId);
        //若无则未支付
        if(scanLog == null){
            db.close();
            return false;
        }else{
            db.close();
            return scanLog.getIsPay().equals("1");
        }
    }

    /**
     * The poiId argument is looked up as a scanId. A missing row gives 0, and after two merge
     * calls on a fresh id this returns 1.
     */
    public int getScanCount(String poiId){
        ScanLog scanLog = findCountByScanId(poiId);
        //若无
        if(scanLog == null){
            return 0;
        }else{//若有则返回计数
            FYLog.e(TAG,"getScanCount---成功"+scanLog.getScanCount());
            return Integer.parseInt(scanLog.getScanCount().trim());
        }
    }

    /**
     * 初始化数据库
     */
    public void initScanLog(){
        // 获取数据库对象
        SQLiteDatabase db = getWritableDatabase();
        // 第二个参数为 删除条件
        // 若为空 则删除表中所有数据
        db.delete("scanlog", null, null);
    }
}
