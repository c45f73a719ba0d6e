/*
 * Maps annotated Java classes onto tables of an Android SQLite database. A class marked with Model
 * names a table, its fields become columns, and its ModelId field becomes the primary key used to
 * build WHERE clauses. The constructor hands the model classes to an inner open helper, which
 * creates each table, or adds missing columns, when the database is created or upgraded. Callers
 * must call openDb before any other method, because every operation goes through the shared db
 * field that openDb assigns. Row writes find the table name and id clause through
 * getModelAnnotation, and convert objects to ContentValues or back from cursors through FConvert.
 */
package com.app.strim.fenrelio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class SQLUtil {
	private static final String LOG_TAG = "SQLUtil";
	/**
	 * Fixed locale for upper-casing column names when the model is compared with an existing
	 * table, so the comparison does not depend on the device locale.
	 */
	private final static Locale locale = Locale.US;
    /**
     * SQLite column type names written into create and alter statements by
     * getModelPropertyDBMapping: text for strings, arrays and lists, integer for whole numbers,
     * booleans and dates, numeric for floating types.
     */
    private static final String DATA_TYPE_STRING = "Text";
    private static final String DATA_TYPE_REAL = "Numeric";
    private static final String DATA_TYPE_INTEGER = "Integer";
    private SQLiteOpenHelper dbhelper;
	/**
	 * Shared handle used by every query and write method; null until openDb assigns it.
	 */
	public SQLiteDatabase db;

	/**
	 * Only builds the open helper. No database file is opened until openDb runs, and that is when
	 * onCreate or onUpgrade fires.
	 */
	public SQLUtil(Context context, String dbName, int version, Class<?>[] arrayOfModels) {
		this.dbhelper = new SqlLiteHelper(context, dbName, version, arrayOfModels);
	}

	public void openDb() {
		// If the writable handle cannot be opened, the error is logged and a readable handle is
		// used instead.
		try {
			db = this.dbhelper.getWritableDatabase();
		} catch (SQLException e) {
			db = this.dbhelper.getReadableDatabase();
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Does nothing when openDb never ran or the handle is already closed.
	 */
	public void closeDb() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public void updateSQL(String sql){
		db.execSQL(sql);
	}

	/**
	 * Returns true or throws. Each call must be matched by commit or rollback, and both of those
	 * end the transaction.
	 */
	public boolean beginTransaction() {
		db.beginTransaction();
		return true;
	}

	public void commit() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Reads the first column of each row, so with several rows the last row's value wins, and an
	 * empty result gives 0; a single-row query such as select count(*) returns its count.
	 */
	public int queryCount(String sql) {
		int count = 0;
		Cursor cursor = this.db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					count = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return count;
	}

    /**
     * Returns the first column of the first row, or 0.0 when the query yields no rows.
     */
    public Double querySumDouble(String sql) {
		Double sumDouble = (double) 0;
		Cursor cursor = this.db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sumDouble = cursor.getDouble(0);
			}
			cursor.close();
		}
		return sumDouble;
	}


    /**
     * Ends the transaction without marking it successful, so its changes are discarded; the
     * inTransaction check lets this run after commit or with no open transaction.
     */
    public void rollback() {
        if (db.inTransaction())
		db.endTransaction();
	}

	/**
	 * Params bind to ? placeholders in order; null or empty params runs the statement unchanged.
	 * Failures throw SQLException rather than returning false.
	 */
	public boolean executeQuery(String query, Object[] params)
			throws SQLException {
		if (params != null && params.length > 0) {
			this.db.execSQL(query, params);
		} else {
			this.db.execSQL(query);
		}
		return true;
	}

	/**
	 * insertOrThrow throws instead of returning -1 on failure. The new row id is written back only
	 * into a field declared as Long, because setIdValue compares the field type with the boxed
	 * id's class exactly.
	 */
	public long insert(Object data) {
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(data);
		Long id = this.db.insertOrThrow(modelAnnotationResult.modelName, null,
				FConvert.ObjecttoContentValue(data));
		if (id >= 0) {
			modelAnnotationResult.setIdValue(data, id);
		}
		return id;
	}

	/**
	 * Pair with getDataModelMapping once, then call bulkInsert for each row; the caller owns the
	 * returned helper and must close it.
	 */
	public DatabaseUtils.InsertHelper getBulkInsertHelper(Object obj) {
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(obj);
		return new DatabaseUtils.InsertHelper(this.db, modelAnnotationResult.modelName);
	}

	/**
	 * Maps every public field not marked NotDBField to the helper's column index for the column of
	 * the same name; returns null when the class has no public fields. getFields includes
	 * inherited public fields and skips non-public ones, unlike table creation, which reads
	 * declared fields of any visibility.
	 */
	public HashMap<Field, Integer> getDataModelMapping(DatabaseUtils.InsertHelper ih,Object obj){
		HashMap<Field, Integer> dataModelMapping=null;
		Field[] fieldArray = obj.getClass().getFields();
		if(fieldArray.length==0)
			return null;

		dataModelMapping = new HashMap<Field, Integer>(fieldArray.length);
		for (int i = 0; i < fieldArray.length; i++) {
			Field field=fieldArray[i];
			String fieldName = fieldArray[i].getName();
			NotDBField notDBField = field.getAnnotation(NotDBField.class);

			if(notDBField==null){
				dataModelMapping.put(field, ih.getColumnIndex(fieldName));
			}
		}
		return dataModelMapping;
	}

	/**
	 * Binds each mapped field by its declared type, then executes one insert. String arrays and
	 * lists are stored as JSON array text, list elements via FConvert.ObjecttoJSON. A null array
	 * or list leaves its column unbound, while a null boxed value or Date throws and is rethrown
	 * as RuntimeException.
	 */
	public boolean bulkInsert(DatabaseUtils.InsertHelper ih,HashMap<Field, Integer> dataMapping, Object objToInsert) {

		// Clears the previous row's bindings, so it must come before any bind for this row.
		ih.prepareForInsert();
		Set<Field> set = dataMapping.keySet();
		for (Field field : set) {
			try {
				// Types are matched by exact class, so a field declared as ArrayList or another
				// subtype matches no branch and is left unbound.
				if (field.getType() == String[].class) {
					String[] a = String[].class.cast(field.get(objToInsert));
					if (a != null) {
						JSONArray jo = new JSONArray();
						for (int j = 0; j < a.length; j++) {
							jo.put(a[j]);
						}
						ih.bind(dataMapping.get(field), jo.toString());
					}

				} else if (field.getType() == List.class) {
					List l = (List) field.get(objToInsert);
					if (l != null) {
						JSONArray jo = new JSONArray();
						Iterator it = l.iterator();
						while (it.hasNext()) {
							jo.put(FConvert.ObjecttoJSON(it.next()));
						}
						ih.bind(dataMapping.get(field), jo.toString());
					}

				} else if (field.getType() == String.class) {
					ih.bind(dataMapping.get(field),
							(String) field.get(objToInsert));

				} else if (field.getType() == Long.class) {
					ih.bind(dataMapping.get(field),
							((Long) field.get(objToInsert)).longValue());

				} else if (field.getType() == Boolean.class) {
					ih.bind(dataMapping.get(field),
							((Boolean) field.get(objToInsert)).booleanValue());

				} else if (field.getType() == Byte.class) {
					ih.bind(dataMapping.get(field),
							((Byte) field.get(objToInsert)).byteValue());

				} else if (field.getType() == Double.class) {
					ih.bind(dataMapping.get(field),
							((Double) field.get(objToInsert)).doubleValue());

				} else if (field.getType() == Float.class) {
					ih.bind(dataMapping.get(field),
							((Float) field.get(objToInsert)).floatValue());

				} else if (field.getType() == Integer.class) {
					ih.bind(dataMapping.get(field),
							((Integer) field.get(objToInsert)).intValue());

				} else if (field.getType() == Short.class) {
					ih.bind(dataMapping.get(field),
							((Short) field.get(objToInsert)).shortValue());

				} else if (field.getType() == Date.class) {
					Date d = (Date) field.get(objToInsert);
					// Stored as epoch milliseconds, e.g. new Date(1000) binds 1000.
					ih.bind(dataMapping.get(field), d.getTime());

				} else if (field.getType() == long.class) {
					ih.bind(dataMapping.get(field), field.getLong(objToInsert));

				} else if (field.getType() == boolean.class) {
					ih.bind(dataMapping.get(field),
							field.getBoolean(objToInsert));

				} else if (field.getType() == byte.class) {
					ih.bind(dataMapping.get(field), field.getByte(objToInsert));

				} else if (field.getType() == double.class) {
					ih.bind(dataMapping.get(field),
							field.getDouble(objToInsert));

				} else if (field.getType() == float.class) {
					ih.bind(dataMapping.get(field), field.getFloat(objToInsert));

				} else if (field.getType() == int.class) {
					ih.bind(dataMapping.get(field), field.getInt(objToInsert));

				} else if (field.getType() == short.class) {
					ih.bind(dataMapping.get(field),
							field.getShort(objToInsert));

				}
			} catch (Exception e) {
				// Wraps reflection errors and null unboxing alike; the row is abandoned before
				// execute runs.
				throw new RuntimeException(e);
			}
		}

		ih.execute();
		return true;
	}

	/**
	 * Inserts one row per map entry: the key goes into the first column and the first two array
	 * elements into the next two. A shorter array throws, which is caught and stops the remaining
	 * inserts, and the helper is closed in every case.
	 */
	public void fillDatabase(HashMap<String, int[]> data) {
		DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db,"");
		Iterator<Map.Entry<String, int[]>> iterator = data.entrySet().iterator();

		int positionFirstColumn = insertHelper.getColumnIndex("firstExampleColumn");
		int positionSecondColumn = insertHelper.getColumnIndex("secondExampleColumn");
		int positionThirdColumn = insertHelper.getColumnIndex("thirdExampleColumn");

		try {
			while (iterator.hasNext()) {
				Map.Entry<String, int[]> mEntry = iterator.next();
				int[] localData = mEntry.getValue();

				insertHelper.prepareForInsert();

				insertHelper.bind(positionFirstColumn, mEntry.getKey());
				insertHelper.bind(positionSecondColumn, localData[0]);
				insertHelper.bind(positionThirdColumn, localData[1]);

				insertHelper.execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			insertHelper.close();
		}
	}

	/**
	 * Returns true only when exactly one row changed; a null id throws before the database is
	 * touched.
	 */
	public boolean update(Object data) {
		boolean success = false;
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(data);
		String queryWhere = modelAnnotationResult.getIdWhere();
		if (queryWhere == null) {
			throw new RuntimeException("cannot update data for model "
					+ data.getClass().getSimpleName()
					+ " cause by id is null");
		} else {
			int result = this.db.update(modelAnnotationResult.modelName,
					FConvert.ObjecttoContentValue(data), queryWhere, null);
			if (result == 1) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Counts rows matching the id: exactly one match means update, and any other count, or a null
	 * id, means insert. The returned Long differs by branch: the new row id after an insert, or
	 * the number of changed rows after an update.
	 */
	public Long InsertOrupdate(Object data) {
		boolean toInsert = false;
		ModelAnnotationResult modelAnnotationResult = this
				.getModelAnnotation(data);
		String queryWhere = modelAnnotationResult.getIdWhere();
		if (queryWhere != null) {
			String query = "select count(1) as result from "
					+ modelAnnotationResult.modelName + " where "
					+ queryWhere;
			Cursor cursor = this.db.rawQuery(query, null);
			// Stays -1 when the count query returns no row, which also leads to an insert.
			int countItems = -1;
			if (cursor.moveToNext()) {
				countItems = cursor.getInt(0);
			}
			cursor.close();
			if (countItems == 1) {
				toInsert = false;
			} else {
				toInsert = true;
			}
		} else {
			toInsert = true;
		}
		Long result = 0l;
		if (toInsert) {
			result = this.db.insertOrThrow(modelAnnotationResult.modelName,
					null, FConvert.ObjecttoContentValue(data));
			if (result >= 0) {
				modelAnnotationResult.setIdValue(data, result);
			}
		} else {
			result = Long.valueOf(this.db.update(
					modelAnnotationResult.modelName,
					FConvert.ObjecttoContentValue(data), queryWhere, null));
			if (result == 1) {

			}
		}

		return result;
	}
	/**
	 * Removes every row but keeps the table and its columns.
	 */
	public void deleteAll(String tableName) {
		String sql = "DELETE FROM "+tableName;
		this.db.execSQL(sql);
	}
	public void deleteSQL(String sql) {

		this.db.execSQL(sql);
	}
	/**
	 * Returns true only when exactly one row was removed; a null id throws.
	 */
	public boolean delete(Object data) {
		boolean success = false;
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(data);
		String queryWhere = modelAnnotationResult.getIdWhere();
		if (queryWhere == null) {
			throw new RuntimeException("cannot delete data for model "
					+ modelAnnotationResult.modelName
					+ " cause by id is null");
		} else {
			int result = this.db.delete(modelAnnotationResult.modelName,
					queryWhere, null);
			if (result == 1) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * The WHERE clause takes no arguments. A null clause deletes every row, and the result is true
	 * when at least one row went.
	 */
	public boolean delete(Class<?> modelClass, String queryWhere) {
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(modelClass);
		return this.db.delete(modelAnnotationResult.modelName, queryWhere, null) > 0;
	}

	public boolean deleteById(Class<?> modelClass, Object id) {
		boolean success = false;
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(modelClass);
		// setIdValue stores the id before trying to write it into a field, so the clause is built
		// even though there is no instance to write to.
		modelAnnotationResult.setIdValue(null, id);
		String queryWhere = modelAnnotationResult.getIdWhere();
		if (queryWhere == null) {
			throw new RuntimeException("cannot delete data for model "
					+ modelAnnotationResult.modelName
					+ " cause by id is null");
		} else {
			int result = this.db.delete(modelAnnotationResult.modelName,
					queryWhere, null);
			if (result == 1) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Table and id field come from the first element, so all elements must share one model class,
	 * and an empty list throws from get(0). Returns how many rows went in before stopping;
	 * insertOrThrow errors propagate and leave earlier rows written unless the caller wraps the
	 * call in a transaction.
	 */
	public int listInsert(List<Object> listData) {
		int successItems = 0;
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(listData
				.get(0));
		Iterator it = listData.iterator();
		while (it.hasNext()) {
			Object item = it.next();
			Long id = this.db.insertOrThrow(modelAnnotationResult.modelName,
					null,
					FConvert.ObjecttoContentValue(item));
			if (id < 0) {
				break;
			}
			modelAnnotationResult.setIdValue(item, id);
			successItems++;
		}
		return successItems;
	}

	public int listUpdate(List<Object> listData) {
		int successItems = 0;
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(listData
				.get(0));
		Iterator it = listData.iterator();
		while (it.hasNext()) {
			Object item = null;
			// The annotation result holds one id at a time, so it is refreshed from each item
			// before its clause is built.
			modelAnnotationResult.updateIdValue(item = it.next());
			String queryWhere = modelAnnotationResult.getIdWhere();
			if (queryWhere == null) {
				throw new RuntimeException("cannot update data for model "
						+ modelAnnotationResult.modelName
						+ " cause by id is null");
			} else {
				int result = this.db.update(modelAnnotationResult.modelName,
						FConvert.ObjecttoContentValue(item), queryWhere, null);
				// Stops at the first item that does not change exactly one row, e.g. three items
				// where the second matches nothing return 1.
				if (result == 1) {
					successItems++;
					continue;
				} else {
					break;
				}
			}
		}
		return successItems;
	}

	/**
	 * Makes the same per-item choice as InsertOrupdate. The annotation is built lazily, so an
	 * empty list returns 0 without error. Unlike listInsert and listUpdate, it keeps going after
	 * an item fails and counts only successful items.
	 */
	public int listInsertOrUpdate(List<Object> listData) {
		int successItems = 0;
		ModelAnnotationResult modelAnnotationResult = null;
		Iterator it = listData.iterator();
		while (it.hasNext()) {
			Object item = null;
			// getModelAnnotation already reads the first item's id, so only later items need
			// updateIdValue.
			if (modelAnnotationResult == null) {
				modelAnnotationResult = this.getModelAnnotation(item = it
						.next());
			} else {
				modelAnnotationResult.updateIdValue(item = it.next());
			}
			boolean toInsert = false;
			String queryWhere = modelAnnotationResult.getIdWhere();
			if (queryWhere != null) {
				String query = "select count(1) as result from "
						+ modelAnnotationResult.modelName + " where "
						+ queryWhere;
				Cursor cursor = this.db.rawQuery(query, null);
				int countItems = -1;
				if (cursor.moveToNext()) {
					countItems = cursor.getInt(0);
				}
				cursor.close();
				if (countItems == 1) {
					toInsert = false;
				} else {
					toInsert = true;
				}
			} else {
				toInsert = true;
			}
			Long result = 0l;
			if (toInsert) {
				result = this.db
						.insertOrThrow(modelAnnotationResult.modelName, null,
								FConvert.ObjecttoContentValue(item));
				if (result >= 0) {
					modelAnnotationResult.setIdValue(item, result);
					successItems++;
				}
			} else {
				result = Long.valueOf(this.db.update(
						modelAnnotationResult.modelName,
						FConvert.ObjecttoContentValue(item), queryWhere, null));
				if (result == 1) {
					successItems++;
				}
			}
		}
		return successItems;
	}

	/**
	 * Each pass replaces result, so only the last row comes back; null when the query yields no
	 * rows.
	 */
	public ContentValues query(String query) {
		ContentValues result = null;
		Cursor cursor = this.db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, result);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Same last-row rule: every row is converted, the final one is returned, and null means no
	 * rows.
	 */
	public <T> T query(Class<T> clazz, String query) {
		T result = null;
		Cursor cursor = this.db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = FConvert.cursorToObject(clazz, cursor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns null, not an empty list, when no rows match, so callers must check for null before
	 * iterating.
	 */
	public <T> List<T> queryList(Class<T> clazz, String query) {
		List<T> listData = null;
		Cursor cursor = this.db.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				listData = new ArrayList<T>();
				do {
					listData.add(FConvert.cursorToObject(clazz, cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return listData;
	}

	/**
	 * Returns the live cursor; the caller must close it.
	 */
	public Cursor queryCursor(String query, String[] selectionArgs) {
		return this.db.rawQuery(query, selectionArgs);
	}

	/**
	 * Captures this object's current id, so getIdWhere reflects it until updateIdValue or
	 * setIdValue replaces it.
	 */
	private ModelAnnotationResult getModelAnnotation(Object object) {
		ModelAnnotationResult modelAnnotationResult = getModelAnnotation(object
				.getClass());
		modelAnnotationResult.updateIdValue(object);
		return modelAnnotationResult;
	}

	/**
	 * Reflects the class on every call, with no caching. The first declared field carrying ModelId
	 * becomes the id; without one, idfieldRef stays null, the id reads fail and are printed, and
	 * no WHERE clause can be built. The field is read without setAccessible, so it must be
	 * accessible from this class.
	 */
	private ModelAnnotationResult getModelAnnotation(Class<?> clazz) {
		Model modelAnnotation = clazz.getAnnotation(Model.class);
		if (modelAnnotation == null) {
			throw new RuntimeException("object " + clazz.toString()
					+ "  is not a model");
		} else {
			ModelAnnotationResult modelAnnotationResult = new ModelAnnotationResult();
			modelAnnotationResult.modelName = modelAnnotation.name();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				ModelId annotation = field.getAnnotation(ModelId.class);
				if (annotation != null) {
					modelAnnotationResult.idFieldName = field.getName();
					modelAnnotationResult.idfieldRef = field;
					break;
				}
			}
			return modelAnnotationResult;
		}
	}

	/**
	 * Holds one model's table name, id column and the id value last read or set; the list methods
	 * reuse one instance across items.
	 */
	private class ModelAnnotationResult {

		public String modelName;
		public String idFieldName;
		public Field idfieldRef;
		private Object idValue;

		public ModelAnnotationResult() {

		}

		/**
		 * On failure the previous idValue is kept and the error is only printed.
		 */
		public void updateIdValue(Object objToUpdate) {
			try {
				this.idValue = this.idfieldRef.get(objToUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Writes into the field only when its type equals the value's class exactly, so a
		 * primitive long or an Integer field keeps its old value while getIdWhere uses the new
		 * one. A null id throws inside and is printed, leaving idValue null.
		 */
		public void setIdValue(Object objToUpdate, Object idValue) {
			try {
				this.idValue = idValue;
				if (this.idfieldRef.getType() == idValue.getClass()) {
					this.idfieldRef.set(objToUpdate, idValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds e.g. id = 42 for a numeric id, or a quoted, escaped literal for a string id.
		 * Returns null when no id is held, which callers treat as an error or as a reason to
		 * insert.
		 */
		public String getIdWhere() {
			String queryWhere = null;
			if (this.idValue != null) {
				queryWhere = this.idFieldName + " = ";
				if (this.idValue.getClass() == String.class) {
					// quoted and escaped string literal
					queryWhere += DatabaseUtils.sqlEscapeString((String) this.idValue);
				} else {
					queryWhere += this.idValue.toString();
				}
			}
			return queryWhere;
		}
	}

	/**
	 * Creates or migrates one table per model class given to the constructor; create and upgrade
	 * share one routine that only adds tables and columns.
	 */
	private class SqlLiteHelper extends SQLiteOpenHelper {

		Class<?>[] modelArray;

		public SqlLiteHelper(Context context, String name, int version, Class<?>[] colModel) {
			super(context, name, null, version);
			this.modelArray = colModel;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.logError(this.getClass().getName(),
					"SQLITE Database on create");
			for (Class<?> modelClass : this.modelArray) {
				createModelTable(modelClass, db);
			}

		}

		/**
		 * Raising the version adds new tables and missing columns, but leaves removed fields and
		 * changed types in place.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.logError(this.getClass().getName(),
					"SQLITE Database on upgrade");
			for (Class<?> modelClass : this.modelArray) {
				createModelTable(modelClass, db);
			}

		}

		/**
		 * Returns false only for a class without Model. Fields of unmapped types are skipped
		 * without notice.
		 */
		private boolean createModelTable(Class<?> modelClass, SQLiteDatabase db) {
			Model modelAnnotation = modelClass.getAnnotation(Model.class);
			if (modelAnnotation == null) {
				LogUtils.logError(this.getClass().getName(),
						"createModelTable fail, parameter class is not a sqllite model class");
				return false;
			}
			HashMap<String, String> modelFieldsMap = new HashMap<String, String>();

			// Declared fields include static ones such as constants, so any of those with a mapped
			// type also becomes a column.
			Field[] fields = modelClass.getDeclaredFields();
			for (Field field : fields) {
				NotDBField annotation = field.getAnnotation(NotDBField.class);
				if (annotation == null) {
					String dataType = this.getModelPropertyDBMapping(field.getType());
					if (dataType != null) {
						String constraint;
						ModelId annotationId = field.getAnnotation(ModelId.class);
						if (annotationId != null) {
							// An Integer id with autoIncrement left true yields Integer primary
							// key  autoincrement; SQLite allows autoincrement only on an integer
							// primary key.
							constraint = dataType + " primary key ";
							if (annotationId.autoIncrement()) {
								constraint += " autoincrement ";
							}
						} else {
							constraint = dataType;
						}

						modelFieldsMap.put(field.getName(), constraint);
					}
				}
			}
			String tableName = modelAnnotation.name();
			// verificar si la taula existeix
			String query = "SELECT upper(tbl_name) FROM sqlite_master WHERE type=? and upper(tbl_name) = upper(?)";
			// Both sides are upper-cased, so a table whose name differs only in case counts as
			// existing.
			Cursor cursor = db.rawQuery(query, new String[] { "table",
					tableName });
			boolean tableExist = cursor.moveToNext();
			cursor.close();
			if (tableExist) {
				// carregar info columnes de la taula
				HashMap<String, String> tableFieldsMap = new HashMap<String, String>();
				query = "PRAGMA table_info(" + tableName + ")";
				cursor = db.rawQuery(query, null);
				// Names are upper-cased with the fixed locale so the membership test below ignores
				// case.
				while (cursor.moveToNext()) {
					String fieldName = cursor.getString(cursor
							.getColumnIndex("name")).toUpperCase(locale);
					String fieldType = cursor.getString(cursor
							.getColumnIndex("type")).toUpperCase(locale);
					tableFieldsMap.put(fieldName, fieldType);
				}
				cursor.close();
				// comparar classe model amb taula
				Set<String> fieldNamesSet = modelFieldsMap.keySet();
				Iterator<String> it = fieldNamesSet.iterator();
				while (it.hasNext()) {
					String fieldName = it.next();
					// Only missing columns are added; an existing column whose declared type
					// differs is left as is.
					if (!tableFieldsMap.containsKey(fieldName
							.toUpperCase(locale))) {
						query = "alter table " + tableName + " add column "
								+ fieldName + " "
								+ modelFieldsMap.get(fieldName);
						db.execSQL(query);
						LogUtils.logError(LOG_TAG, query);
					}
				}

			} else {
				// create table
				String sqlStatement = "";
				// Column order follows HashMap iteration, not field declaration order.
				Set<String> fieldNamesSet = modelFieldsMap.keySet();
				Iterator<String> it = fieldNamesSet.iterator();
				while (it.hasNext()) {
					String fieldName = it.next();
					sqlStatement += fieldName + " "
							+ modelFieldsMap.get(fieldName) + ",";
				}
				// A model with no mappable fields leaves the statement empty, so no table is
				// created. Otherwise the trailing comma is cut, so name Text,age Integer, becomes
				// name Text,age Integer.
				if (sqlStatement.length() > 0) {
					sqlStatement = sqlStatement.substring(0,
							sqlStatement.length() - 1);
					query = "create table " + tableName + " (" + sqlStatement
							+ ")";
					db.execSQL(query);
					LogUtils.logError(LOG_TAG, query);
				}
			}

			return true;
		}

		/**
		 * Arrays of any element type map to text; types with no mapping return null, which keeps
		 * them out of the table.
		 */
		private String getModelPropertyDBMapping(Class<?> fieldType) {
			if (fieldType.isArray()) {
				return DATA_TYPE_STRING;
			}
			if (fieldType == String.class) {
				return DATA_TYPE_STRING;
			} else if (fieldType == List.class) {
				return DATA_TYPE_STRING;
			} else if (fieldType == Long.class || fieldType == long.class) {
				return DATA_TYPE_INTEGER;
			} else if (fieldType == Boolean.class || fieldType == boolean.class) {
				return DATA_TYPE_INTEGER;
			} else if (fieldType == Byte.class || fieldType == byte.class) {
				return DATA_TYPE_INTEGER;
			} else if (fieldType == Double.class || fieldType == double.class) {
				return DATA_TYPE_REAL;
			} else if (fieldType == Float.class || fieldType == float.class) {
				return DATA_TYPE_REAL;
			} else if (fieldType == Integer.class || fieldType == int.class) {
				return DATA_TYPE_INTEGER;
			} else if (fieldType == Short.class || fieldType == short.class) {
				return DATA_TYPE_INTEGER;
			} else if (fieldType == Date.class) {
				return DATA_TYPE_INTEGER;
			}

			return null;
		}

	}

	/**
	 * The name is placed into SQL as given and is the table every write and query helper uses.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Model {
		String name();
	}

	/**
	 * Excludes a field from table creation and from bulk insert mappings.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface NotDBField {
	}

	/**
	 * autoIncrement adds autoincrement to the primary key and defaults to true.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface ModelId {
		boolean autoIncrement() default true;
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Insert {
	}
}
