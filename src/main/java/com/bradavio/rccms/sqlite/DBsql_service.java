/*
 * Reads and writes the region hierarchy in province_table. Each call opens the database, runs one
 * query and then closes it. getFullprovinceName builds on getProvinceById and getProvinceNameById
 * to join up to three levels of region names.
 */
package com.bradavio.rccms.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bradavio.rccms.bean.Province_Bean;

import java.util.ArrayList;
import java.util.List;

public class DBsql_service {

	private BradaVioDBHelper dbhelper;


	public DBsql_service(Context context) {
		dbhelper = new BradaVioDBHelper(context);
	}

	/** 查询指定上级下的省份数量。 **/
	public int getProvinceCount(int fid) {


		SQLiteDatabase sp = dbhelper.getReadableDatabase();
		
		int count = 0;
		Cursor c = null;
		c = sp.rawQuery(
				"select count(*) from province_table where pfid=?",
				new String[] { "" + fid });
		if (c != null) {
			if (c.moveToFirst()) {
				
				count = c.getInt(0);
			}
			c.close();
		}
		sp.close();
		return count;
		
	}
	
	public List<Province_Bean> getProvinceByFId(int pCode) {

		List<Province_Bean> list = new ArrayList<Province_Bean>();
		SQLiteDatabase sp = dbhelper.getReadableDatabase();
		
		Cursor c = null;
		c = sp.rawQuery(
				"select * from province_table where pfid=?",
				new String[] { "" + pCode });
		if (c != null) {
			while (c.moveToNext()) {
				Province_Bean bean = new Province_Bean();
				// The bean's pid comes from provincecode, not from the autoincrement _id.
				bean.setPid(c.getInt(c.getColumnIndex("provincecode")));
				bean.setP_order(c.getInt(c.getColumnIndex("porder")));
				bean.setPfid(c.getInt(c.getColumnIndex("pfid")));
				bean.setProvince(c.getString(c.getColumnIndex("province")));
				list.add(bean);

			}
			c.close();
		}
		sp.close();
		return list;
		
	}
	

	/**查询出省份Id**/
	public int getProvinceIdByName(String shengfen) {
		// When no row matches the name it returns 0, and when several match it returns the first
		// row's code.
		SQLiteDatabase sp = dbhelper.getReadableDatabase();
		Cursor c = null;
		int code = 0;
		c = sp.rawQuery(
				"select provincecode from province_table where province=?",
				new String[] { shengfen });
		if (c != null) {
			if (c.moveToFirst()) {
				code = c.getInt(0);
			}
			c.close();
		}
		sp.close();
		return code;
		
	}

	/**
	 * Returns null when no row has this provincecode.
	 */
	public Province_Bean getProvinceById(int pid) {
		SQLiteDatabase sp = dbhelper.getReadableDatabase();
		Province_Bean bean = null;
		Cursor c = sp
				.rawQuery(
						"select * from province_table where provincecode=?",
						new String[] { pid + "" });
		if (c != null) {
			if (c.moveToFirst()) {
				bean = new Province_Bean();
				bean.setPid(c.getInt(c.getColumnIndex("provincecode")));
				bean.setP_order(c.getInt(c.getColumnIndex("porder")));
				bean.setPfid(c.getInt(c.getColumnIndex("pfid")));
				bean.setProvince(c.getString(c.getColumnIndex("province")));
				
			}
			c.close();
		}
		sp.close();
		return bean;

	}

	/**
	 * 查询出省份的名称
	 */
	public String getProvinceNameById(int pid) {
		SQLiteDatabase sp = dbhelper.getReadableDatabase();
		// An empty string is returned when no row matches.
		String name = "";
		Cursor c = sp
				.rawQuery("select province from province_table where provincecode=?",
						new String[] { pid + "" });
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			
			}
			c.close();
		}
		sp.close();
		return name;

	}
	
	/**
	 * 将id转换成中文省份,主要用在地址解析上 xxx*yy*zz
	 */
	public String getFullprovinceName(Integer pid) {
		// Walks up at most two parents. For example, if code 3 has parent 2 and 2 has parent 1
		// with pfid 0, the result is "name1*name2*name3"; a fourth level would not appear. Every
		// lookup reopens the database.
		if (getProvinceById(pid) == null) {// 表中没有这个编码
			return "";
		}
		int fid = getProvinceById(pid).getPfid();
		String string = "";
		if (fid == 0) {// 表示没有上级
			string = getProvinceNameById(pid);
		} else {
			int ffid = getProvinceById(fid).getPfid();
			String secondpname = getProvinceById(fid).getProvince();
			if (ffid == 0) {
				string = secondpname + "*" + getProvinceNameById(pid);
			} else {
				String firstpname = getProvinceById(ffid).getProvince();
				string = firstpname + "*" + secondpname + "*"
						+ getProvinceNameById(pid);
			}

		}
		return string;
	}
	
	
	/**判断数据库表是否存在且有数据**/
	public boolean tabIsExist(String tabName){
		boolean result = false;
		SQLiteDatabase sp=null;
		try {
			// 表名无法作为参数绑定，按标识符转义
			String sql = "select count(*) from \"" + tabName.replace("\"", "\"\"") + "\"";
			sp = dbhelper.getReadableDatabase();
			Cursor cursor=sp.rawQuery(sql, null);
			if(null==cursor){
				return result;
			}
			if(cursor.moveToFirst()){
				if(cursor.getInt(0)>0){
					result=true;
					return result;
				}
				cursor.close();
			}else{
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != sp){
				sp.close();
			}
		}
		return result;
	}


	/**
	 * 插入省份数据
	 */
	public void insert_p(ArrayList<Province_Bean> p_list) {
		SQLiteDatabase sp = dbhelper.getWritableDatabase();
		// One ContentValues is reused, and each put overwrites the same four keys before the row
		// is inserted.
		ContentValues values = new ContentValues();
		// Every row goes in within one transaction. provincecode is not unique, so running the
		// insert again adds duplicate rows.
		sp.beginTransaction();
		for (Province_Bean dz_address : p_list) {

			values.put("provincecode", dz_address.getPid());
			values.put("province", dz_address.getProvince());
			values.put("porder", dz_address.getP_order());
			values.put("pfid", dz_address.getPfid());
			sp.insert("province_table", null, values);

		}
		Log.e("perovince", "perovincesuccess");
		sp.setTransactionSuccessful();
		sp.endTransaction();
		values.clear();
		sp.close();

	}

}
