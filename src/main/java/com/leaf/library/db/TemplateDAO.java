/*
 * Maps records of one class to rows of one SQLite table by reflection. The constructor reads the
 * record class from the subclass's type argument, the table from @Table and the columns from
 * @Column fields, and caches those fields for find, insert and update. Reads build a fresh bean
 * per cursor row. Writes turn each column field into text with toString and leave SQLite to store
 * it by the column's declared type.
 */
package com.leaf.library.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.leaf.library.db.annotation.Column;
import com.leaf.library.db.annotation.Table;
import com.leaf.library.util.BeanTools;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the records of type T: the table is T's @Table, the columns T's @Column fields, and the
 * column id the autoincrement key.
 */
public class TemplateDAO<T, PK> {
	private static final String ID = "id";

	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private List<Field> fields = new ArrayList<Field>();

	@SuppressWarnings("unchecked")
	public TemplateDAO(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		// The record class is read from the generic superclass, so the DAO must be a subclass that
		// fixes T, such as one extending TemplateDAO<SomeRecord, Integer>. Used directly, the
		// superclass is not parameterized and this cast fails.
		this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// The record class must carry @Table, or getAnnotation returns null here.
		this.tableName = clazz.getAnnotation(Table.class).name();
		for (Field field : BeanTools.getAllFieldsList(clazz)) {
			if (field.isAnnotationPresent(Column.class)) {
				// setAccessible lets find and toValues read and write private fields such as those
				// of DownloadBasicDomain.
				field.setAccessible(true);
				fields.add(field);
			}
		}
	}

	private static String columnName(Field field) {
		String name = field.getAnnotation(Column.class).name();
		// An empty @Column name falls back to the field name: the field type, marked name = "pid",
		// maps to pid, while url maps to url.
		return name.length() > 0 ? name : field.getName();
	}

	public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				// newInstance needs a no-argument constructor; if it fails, the error surfaces as
				// an IllegalStateException.
				T bean = clazz.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(columnName(field));
					// A column left out of the query, or holding NULL, keeps the field's default,
					// so a query for url alone yields beans whose id is 0.
					if (index == -1 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(bean, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						// Long fields are read with getLong, so values past the int range, such as
						// 5000000000, survive.
						field.set(bean, cursor.getLong(index));
					} else {
						// Every other field type is filled from the column's text.
						field.set(bean, cursor.getString(index));
					}
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closing in finally releases the cursor even when a reflective call fails.
			cursor.close();
		}
		return list;
	}

	/**
	 * Writes a new row, without the id, and returns the id that it gets.
	 */
	public int insert(T bean) {
		ContentValues values = toValues(bean);
		// The id is removed so SQLite's autoincrement assigns it; the returned row id is cast to
		// int.
		values.remove(ID);
		return (int) dbHelper.getWritableDatabase().insert(tableName, null, values);
	}

	/**
	 * Writes the record back to the row with its id.
	 */
	public int update(T bean) {
		ContentValues values = toValues(bean);
		// The id is matched as text taken from the same values, so the bean's id must already name
		// a row; the result is the number of rows changed.
		return dbHelper.getWritableDatabase().update(tableName, values, ID + "=?", new String[]{values.getAsString(ID)});
	}

	private ContentValues toValues(T bean) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				Object value = field.get(bean);
				values.put(columnName(field), value != null ? value.toString() : null);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
