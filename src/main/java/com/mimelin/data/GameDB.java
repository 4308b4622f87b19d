/*
 * Stores a list of games in the SQLite table game_list, one row per id, and reads it back with the
 * most recent visit first as string maps. The constructor opens a writable handle kept in
 * dataBase, and every query method uses it. addGame, getGameCount and getGameList close that
 * handle when they finish, while checkGameExists and getCount leave it open so they can run inside
 * those callers. onCreate builds the table when the database file is first made.
 */
package com.mimelin.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDB extends SQLiteOpenHelper {

	private final static String DBNAME = "mimelin.db";

	private SQLiteDatabase dataBase;

	public GameDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DBNAME, factory, version);
		// Opening the writable database here runs onCreate on first use, so game_list exists
		// before any other method runs.
		dataBase=this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so a second row with the same id cannot be inserted, which is why
		// addGame checks first; visit_date receives epoch milliseconds from addGame and
		// getGameList sorts on it.
		String sql=
			"Create  TABLE if not exists game_list([id] varchar PRIMARY KEY,[title] varchar,[name] varchar,[size] varchar,[thumbnail] varchar,[download_url] varchar," +
			"[visit_date] datetime,[visit_count] int(10),[is_favor] int(1),[position] int(1),[complete] int(1));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public boolean addGame(String id,String title,String size,String thumbnail,String downloadUrl){
		boolean result=true;
		
		// Returns false without inserting when the id exists, so the existing row keeps its
		// values; a new row sets only title, size, thumbnail, url and visit date, leaving name and
		// the counters null.
		if(!this.checkGameExists(id)){
			String sql="insert into game_list([id],[title],[size],[thumbnail],[download_url],[visit_date]) values(?,?,?,?,?,?)";
			dataBase.execSQL(sql,new Object[]{id,title,size,thumbnail,downloadUrl,System.currentTimeMillis()});
			dataBase.close();result=true;
		}else{
			dataBase.close();
			result=false;
		}
				
		
		return result;
	}
	
	public int getGameCount(){
		int result=this.getCount("game_list");
		dataBase.close();
		return result;
	}
	public boolean checkGameExists(String id){
		boolean result=false;
		String sql="select * from game_list where id=?";
		
		Cursor cursor=dataBase.rawQuery(sql, new String[]{id});
		
		if(cursor.getCount()>0){
			result= true;
			cursor.close();
		}else {
			cursor.close();
			result=false;
		}
		
		
		return result;
	}
	public List<Map<String,String>> getGameList(){
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		String sql="select * from game_list order by visit_date desc";
		Cursor c=dataBase.rawQuery(sql, null);
		
		while(c.moveToNext()){
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("id", c.getString(c.getColumnIndex("id")));
			map.put("title", c.getString(c.getColumnIndex("title")));
			map.put("size", c.getString(c.getColumnIndex("size")));
			map.put("thumbnail", c.getString(c.getColumnIndex("thumbnail")));
			map.put("downloadUrl", c.getString(c.getColumnIndex("download_url")));
			// fall back to "<title>.zip" when no name is stored
			if(c.getColumnIndex("name")<0)
				map.put("name", c.getString(c.getColumnIndex("title"))+".zip");
			else{
				// A null or empty stored name also falls back, so title "Chess" with no name gives
				// "Chess.zip".
				String name=c.getString(c.getColumnIndex("name"));
				if(name==null||name.equalsIgnoreCase(""))
					map.put("name", c.getString(c.getColumnIndex("title"))+".zip");
				else 
					map.put("name", name);
			}
			list.add(map);
		}
		c.close();
		dataBase.close();
		return list;
	}
	public int getCount(String tableName){
		// A table name cannot be bound as a ? parameter, so it goes into the SQL text directly;
		// callers here pass the fixed name game_list.
		String sql="select count(*) from "+tableName;
		Cursor c=dataBase.rawQuery(sql,null);
		int result=0;
		if(c.moveToNext()){
			result=c.getInt(0);
		}
		c.close();
		return result;
	}
	/**
	 * Reads the cursor's current row, so the cursor must already be on a row; null column values
	 * are stored as null.
	 */
	public HashMap<String,String> fetchColumns(Cursor cursor){
		HashMap<String,String> map=new HashMap<String,String>();
		
		String[] columns=cursor.getColumnNames();
		for(int i=0;i<columns.length;i++){
			String columnName=columns[i];
			map.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
		}
		
		return map;
	}
	

}
