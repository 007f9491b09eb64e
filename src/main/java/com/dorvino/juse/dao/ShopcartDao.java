/*
 * Stores cart items in the SQLite table "product" through the DbHelper singleton. save takes its
 * _id from DbHelper's in-memory counter rather than from the database and writes that id back into
 * the item, so later calls to update, delete and get can find the row. Every read builds its items
 * through cursorToShopcartItem, and the list queries sort by _id ascending. Each cursor is closed
 * in a finally block, even when mapping fails.
 */
package com.dorvino.juse.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvino.juse.domain.ShopcartItem;
import com.dorvino.juse.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopcartDao {

	public int save(ShopcartItem shopcartItem) {
		// The key is the counter's next value. It is set on the item only after execSQL succeeds,
		// so a failed insert leaves item.id unchanged.
		int key = DbHelper.getInstance().getShopcartId().incrementAndGet();
		String sql ="insert into product (_id,pid,name,price,mprice,num,discount,present,imageUrl) values (?,?,?,?,?,?,?,?,?) ";
		Object[] args ={key,shopcartItem.pid,shopcartItem.name,shopcartItem.price,shopcartItem.mprice,shopcartItem.num,shopcartItem.discount,shopcartItem.present,shopcartItem.imageUrl};
		DbHelper.getInstance().getWritableDatabase().execSQL(sql,args);
		shopcartItem.id = key;
		
		return key;
	}

	/**
	 * Matches the row by item.id; an item with a null id matches no row, so nothing changes.
	 */
	public void update(ShopcartItem shopcartItem) {
		String sql ="update product set pid=?,name=?,price=?,mprice=?,num=?,discount=?,present=?,imageUrl=? where _id=?";
		Object[] args ={shopcartItem.pid,shopcartItem.name,shopcartItem.price,shopcartItem.mprice,shopcartItem.num,shopcartItem.discount,shopcartItem.present,shopcartItem.imageUrl,shopcartItem.id};
		DbHelper.getInstance().getWritableDatabase().execSQL(sql,args);
		
	}

	public void delete(int id) {
		String sql ="delete from product where _id=?";
		Object[] args ={id};
		DbHelper.getInstance().getWritableDatabase().execSQL(sql,args);
	}
	
	/**
	 * Returns null when no row has this id; if several rows matched, only the first is mapped.
	 */
	public ShopcartItem get(int id) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query("product", null, "_id = "+id, null, null, null, null);
		ShopcartItem shopcartItem = null;
		try{
			if(cursor.moveToNext()){
				shopcartItem = cursorToShopcartItem(cursor);
			}
		}finally{
			cursor.close();
		}
		return shopcartItem;
	}

	public List<ShopcartItem> getAll() {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query("product", null, null, null, null, null, " _id asc");
		// The capacity is only a sizing hint taken from the column count; the list grows with each
		// row added.
		List<ShopcartItem> shopcartItems = new ArrayList<ShopcartItem>(cursor.getColumnCount()>0?cursor.getColumnCount():0);
		try{
			while(cursor.moveToNext()){
				ShopcartItem shopcartItem = cursorToShopcartItem(cursor);
				shopcartItems.add(shopcartItem);
			}
		}finally{
			cursor.close();
		}
		return shopcartItems;
	}

	/**
	 * A String value is bound as an argument. Any other value must be a Number and is cut to int,
	 * so 2.7 queries for 2; other types throw ClassCastException, and null throws
	 * NullPointerException. columnName is inserted into the SQL as written.
	 */
	public List<ShopcartItem> get(String columnName,Object columnValue) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Cursor cursor;
		if(columnValue instanceof String){
			cursor = db.query("product", null, columnName + " = ?", new String[]{(String)columnValue}, null, null, " _id asc");
		}else{
			Number number = (Number)columnValue;
			cursor = db.query("product", null, columnName + " = "+number.intValue(), null, null, null, " _id asc");
		}
		List<ShopcartItem> shopcartItems = new ArrayList<ShopcartItem>(cursor.getColumnCount()>0?cursor.getColumnCount():0);
		try{
			while(cursor.moveToNext()){
				ShopcartItem shopcartItem = cursorToShopcartItem(cursor);
				shopcartItems.add(shopcartItem);
			}
		}finally{
			cursor.close();
		}
		return shopcartItems;
	}
	
	/**
	 * The query must return the columns that cursorToShopcartItem reads by name.
	 */
	public List<ShopcartItem> readBySql(String sql,String[] args) {
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		List<ShopcartItem> shopcartItems = new ArrayList<ShopcartItem>(cursor.getColumnCount()>0?cursor.getColumnCount():0);
		try{
			while(cursor.moveToNext()){
				ShopcartItem shopcartItem = cursorToShopcartItem(cursor);
				shopcartItems.add(shopcartItem);
			}
		}finally{
			cursor.close();
		}
		return shopcartItems;
	}

	/**
	 * Reads every column by name, so column order does not matter; price, mprice and discount come
	 * back as int.
	 */
	private ShopcartItem cursorToShopcartItem(Cursor cursor) {
		ShopcartItem shopcartItem = new ShopcartItem();
		shopcartItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
		shopcartItem.discount =  cursor.getInt(cursor.getColumnIndex("discount"));
		shopcartItem.mprice = cursor.getInt(cursor.getColumnIndex("mprice"));
		shopcartItem.name =  cursor.getString(cursor.getColumnIndex("name"));
		shopcartItem.num = cursor.getInt(cursor.getColumnIndex("num"));
		shopcartItem.pid = cursor.getString(cursor.getColumnIndex("pid"));
		shopcartItem.present = cursor.getInt(cursor.getColumnIndex("present"));
		shopcartItem.price = cursor.getInt(cursor.getColumnIndex("price"));
		shopcartItem.imageUrl=cursor.getString(cursor.getColumnIndex("imageUrl"));
		return shopcartItem;
	}
	
	/**
	 * Runs any statement for its side effect only; nothing is returned.
	 */
	public void writeBySql(String sql, Object... args) {
		DbHelper.getInstance().getWritableDatabase().execSQL(sql,args);
	}
	

}
