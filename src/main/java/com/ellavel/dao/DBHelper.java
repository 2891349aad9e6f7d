package com.ellavel.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.app.ShareApplication;
import com.ellavel.yzcz.R;

/**
 * 应用的 SQLite 数据库（单例）。表由 R.array.appconfig_sql 建立，升级时先执行
 * R.array.appconfig_sql_upgrade。对象和表的对应：类的 public 字段对同名的列
 * （String、int、long、boolean；表里没有的列跳过）。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "appconfig.db";
	private static final int DB_VERSION = 1;

	/**
	 * Created on first use with the application context held by ShareApplication.
	 */
	private static DBHelper dbHelper;

	private final Context context;
	/** 每个表的列名 */
	private final Map<String, Set<String>> columns = new HashMap<String, Set<String>>();

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized DBHelper getDBHelper() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(ShareApplication.mContext);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each array entry runs as one statement, in array order.
		for (String sql : context.getResources().getStringArray(R.array.appconfig_sql)) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade statements run before the create statements, so the create statements must
		// succeed on the schema the upgrade statements leave behind.
		for (String sql : context.getResources().getStringArray(
				R.array.appconfig_sql_upgrade)) {
			db.execSQL(sql);
		}
		onCreate(db);
	}

	/**
	 * 按插入顺序读出 table 的行，每行一个 clazz 对象。where 是 SQL 条件（可为 null）。
	 * 值为 NULL 的列不改字段的默认值。
	 */
	public synchronized <T> List<T> select(String table, Class<T> clazz,
			String where, int offset, int limit) throws Exception {
		// where is pasted into the SQL text as it stands; only limit and offset are bound as
		// arguments.
		String sql = "SELECT * FROM " + table
				+ (where == null ? "" : " WHERE " + where)
				+ " ORDER BY rowid LIMIT ? OFFSET ?";
		Map<String, Field> fields = fields(clazz);
		List<T> list = new ArrayList<T>();
		// For example, offset 20 and limit 10 return rows 21 to 30 in rowid order.
		Cursor c = getWritableDatabase().rawQuery(sql,
				new String[] { limit + "", offset + "" });
		try {
			while (c.moveToNext()) {
				// clazz needs an accessible no-argument constructor for newInstance.
				T o = clazz.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Columns with no matching public field are skipped, and so are NULL values,
					// so those fields keep what the constructor set.
					Field f = fields.get(c.getColumnName(i));
					if (f == null || c.isNull(i)) {
						continue;
					}
					Class<?> type = f.getType();
					if (type == int.class) {
						f.setInt(o, c.getInt(i));
					} else if (type == long.class) {
						f.setLong(o, c.getLong(i));
					} else if (type == boolean.class) {
						// A boolean is true only for the stored text "true", the form values()
						// writes; a stored 1 reads as false.
						f.setBoolean(o, "true".equals(c.getString(i)));
					} else {
						// Any other field type receives the column's text, so the field must
						// accept a String.
						f.set(o, c.getString(i));
					}
				}
				list.add(o);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 第一行 column 的值，没有时返回 null */
	public synchronized String select(String table, String column, String where,
			String[] args) {
		Cursor c = null;
		try {
			// column, table and where go into the SQL text; args bind only "?" placeholders inside
			// where.
			c = getWritableDatabase().rawQuery(
					"SELECT " + column + " FROM " + table + " WHERE " + where
							+ " LIMIT 1", args);
			// Only the first matching row is read. Errors are printed and return null, the same as
			// a missing row.
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** 满足 where 的行数；出错时返回 0 */
	public synchronized long counts(String table, String where) {
		Cursor c = null;
		try {
			// A null where counts every row.
			c = getWritableDatabase().rawQuery(
					"SELECT COUNT(*) FROM " + table
							+ (where == null ? "" : " WHERE " + where), null);
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	/** 缓存一页json到 listinfo：key 相同的旧行被替换 */
	public synchronized void insert(String key, String json, String type)
			throws Exception {
		ContentValues values = new ContentValues();
		values.put("urlname", key);
		values.put("jsonstr", json);
		values.put("listtype", type);
		// The time this page was cached, in epoch milliseconds.
		values.put("updatetime", System.currentTimeMillis());
		getWritableDatabase().replaceOrThrow("listinfo", null, values);
	}

	/** list 里的对象按顺序插入 table（一个事务） */
	public synchronized void insert(List list, String table, Class clazz)
			throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		Map<String, Field> fields = fields(clazz);
		// If any row fails, insertOrThrow throws, and endTransaction without
		// setTransactionSuccessful rolls back every row of the list.
		db.beginTransaction();
		try {
			for (Object o : list) {
				db.insertOrThrow(table, null, values(o, fields, table));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 插入一个对象，返回 rowid */
	public synchronized long insertObject(Object obj, String table) throws Exception {
		// Failures throw instead of returning -1.
		return getWritableDatabase().insertOrThrow(table, null,
				values(obj, fields(obj.getClass()), table));
	}

	/** whereClause 为 null 时删除全部行 */
	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/** 清除缓存：逐条执行；只有表名（没有空格）时删除这个表的全部行 */
	public synchronized void deleteall(String[] sqls) {
		SQLiteDatabase db = getWritableDatabase();
		for (String sql : sqls) {
			// Each statement has its own try, so one failure doesn't stop the rest.
			try {
				if (sql.trim().indexOf(' ') < 0) {
					db.delete(sql.trim(), null, null);
				} else {
					db.execSQL(sql);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 类（含父类）的 public 实例字段 */
	private static Map<String, Field> fields(Class<?> clazz) {
		Map<String, Field> map = new HashMap<String, Field>();
		// getFields includes inherited public fields. Static and transient ones are left out so
		// constants don't become columns.
		for (Field f : clazz.getFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m)) {
				map.put(f.getName(), f);
			}
		}
		return map;
	}

	/** 对象中表里有的列的值 */
	private ContentValues values(Object o, Map<String, Field> fields, String table)
			throws Exception {
		ContentValues values = new ContentValues();
		// The loop walks the table's columns, not the fields. Fields with no column are ignored,
		// and columns with no field are left out of the insert.
		for (String col : columns(table)) {
			Field f = fields.get(col);
			if (f == null) {
				continue;
			}
			Object v = f.get(o);
			if (v == null) {
				values.putNull(col);
			} else if (v instanceof Integer || v instanceof Long) {
				values.put(col, ((Number) v).longValue());
			} else {
				values.put(col, v.toString());
			}
		}
		return values;
	}

	/** 表的列名（PRAGMA table_info） */
	private Set<String> columns(String table) {
		// The cache is never cleared, so each table's columns are read once per helper. A table
		// that doesn't exist yields an empty set, which is cached too.
		Set<String> set = columns.get(table);
		if (set == null) {
			set = new HashSet<String>();
			Cursor c = getWritableDatabase().rawQuery("PRAGMA table_info(" + table + ")",
					null);
			try {
				while (c.moveToNext()) {
					set.add(c.getString(c.getColumnIndex("name")));
				}
			} finally {
				c.close();
			}
			columns.put(table, set);
		}
		return set;
	}
}
