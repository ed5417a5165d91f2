/*
 * Stores resource records in one SQLite table and finds them by file key, resource id or row id,
 * in that order of preference. insert works as an upsert: query looks for an existing row, then
 * update rewrites it or insertResource adds a new one. Every public method opens a writable
 * database and closes it before returning. Exceptions are logged instead of thrown, so failures
 * show up only as a null, 0 or unchanged table. Delete and update fall back to the next key when
 * the previous one matched no rows.
 */
package com.garbelix.operations.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.util.LogUtils;
import java.util.List;

public class OPSResourceDao extends SQLiteOpenHelper implements IDataBase<DBResource> {
    private static final String TAG = "OPSResourceDao";
    public static final String DB_NAME = "OPS_RESOURCE_STORAGE";
    public static final String TABLE_NAME = "OPS_RESOURCE";
    /**
     * Schema version passed to SQLiteOpenHelper. onUpgrade is empty, so raising this value leaves
     * the existing table as it is.
     */
    private static final int versionDB = 1;
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_FILE_KEY = "key";
    private static final String COLUMN_RESOURCE_ID = "resource_id";
    private static final String COLUMN_PHOTO_TYPE = "photo_type";
    private static final String COLUMN_VALIDITY_PERIOD = "validity_period";
    private static final String COLUMN_P1 = "p1";
    private static final String COLUMN_P2 = "p2";
    private static final String COLUMN_P3 = "p3";
    private static final String COLUMN_P4 = "p4";
    private static final String COLUMN_P5 = "p5";
    private static final String COLUMN_FILEPATH = "file_path";
    private static final String COLUMN_ID = "id";

    public OPSResourceDao(Context context) {
        super(context, DB_NAME, null, versionDB);
    }

    @Override
    public String getDBName() {
        return DB_NAME;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Runs only when the database file is first created. id is an autoincrement integer primary
     * key, and every other column is declared varchar, a length SQLite does not enforce.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME +
                "( id integer primary key autoincrement," +
                COLUMN_STATUS + " varchar(10)," +
                COLUMN_FILE_KEY + " varchar(50)," +
                COLUMN_RESOURCE_ID + " varchar(30)," +
                COLUMN_PHOTO_TYPE + " varchar(10)," +
                COLUMN_VALIDITY_PERIOD + " varchar(15)," +
                COLUMN_P1 + " varchar(10)," +
                COLUMN_P2 + " varchar(10)," +
                COLUMN_P3 + " varchar(10)," +
                COLUMN_P4 + " varchar(10)," +
                COLUMN_P5 + " varchar(10)," +
                COLUMN_FILEPATH + " varchar(200)" + ")";
        LogUtils.d(TAG, "onCreate sql = " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Tries the keys in the order file key, resource id, row id, moving on only when the current
     * key is empty or deleted zero rows. For example, file key "a" matching nothing plus resource
     * id "r" deletes every row whose resource_id is "r". A null data throws inside the try and is
     * only logged.
     */
    @Override
    public void delete(DBResource data) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // -1 marks that no delete ran yet; the <= 0 checks treat it the same as a zero-row
            // result.
            int delRow = -1;
            if (!TextUtils.isEmpty(data.getFileKey())) {
                delRow = db.delete(TABLE_NAME, COLUMN_FILE_KEY + "=?", new String[]{data.getFileKey()});
            }
            if (delRow <= 0 && !TextUtils.isEmpty(data.getResourceId())) {
                delRow = db.delete(TABLE_NAME, COLUMN_RESOURCE_ID + "=?", new String[]{data.getResourceId()});
            }
            if (delRow <= 0 && !TextUtils.isEmpty(data.getId())) {
                delRow = db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{data.getId()});
            }
            LogUtils.d(TAG, "delete db,result = " + delRow);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Applies the same key fallback to each element inside one transaction. If any element throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back every deletion in the
     * batch. An empty list commits an empty transaction.
     */
    @Override
    public void delete(List<DBResource> data) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            for (DBResource dbResource : data) {
                int delRow = -1;
                if (!TextUtils.isEmpty(dbResource.getFileKey())) {
                    delRow = db.delete(TABLE_NAME, COLUMN_FILE_KEY + "=?", new String[]{dbResource.getFileKey()});
                }
                if (delRow <= 0 && !TextUtils.isEmpty(dbResource.getResourceId())) {
                    delRow = db.delete(TABLE_NAME, COLUMN_RESOURCE_ID + "=?", new String[]{dbResource.getResourceId()});
                }
                if (delRow <= 0 && !TextUtils.isEmpty(dbResource.getId())) {
                    delRow = db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{dbResource.getId()});
                }
                LogUtils.d(TAG, "delete db,result = " + delRow);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

    }

    /**
     * Returns the existing row id when query finds a match (after update writes the non-empty
     * fields), and otherwise the id from insertResource. Returns 0 if anything throws and -1 if
     * SQLite rejects the insert. The lookup and the write each open and close their own
     * connection.
     */
    @Override
    public long insert(DBResource data) {
        long result = 0;
        try {
            DBResource temp = query(data);
            if (temp == null) {
                result = insertResource(data);
            } else {
                update(data);
                // query reads the autoincrement id back as text, so a stored row 7 arrives as "7"
                // and is returned as 7.
                result = Long.parseLong(temp.getId());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Unlike delete and update, this uses only the first non-empty key and does not fall back when
     * it matches nothing. With several matching rows, only the first cursor row is read. Only six
     * columns are copied; photo_type is never read back.
     */
    @Override
    public DBResource query(DBResource data) {
        DBResource result = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            Cursor cursor = null;
            if (!TextUtils.isEmpty(data.getFileKey())) {
                cursor = db.query(TABLE_NAME, null, COLUMN_FILE_KEY + "=?", new String[]{data.getFileKey()}, null, null, null);
            } else if (!TextUtils.isEmpty(data.getResourceId())) {
                cursor = db.query(TABLE_NAME, null, COLUMN_RESOURCE_ID + "=?", new String[]{data.getResourceId()}, null, null, null);
            } else if (!TextUtils.isEmpty(data.getId())) {
                cursor = db.query(TABLE_NAME, null, COLUMN_ID + "=?", new String[]{data.getId()}, null, null, null);
            } else {
                // The finally block still runs on this return, so the database opened above is
                // closed.
                return result;
            }
            LogUtils.d(TAG, "query db,cursor.count = " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new DBResource();

                int fileKeyIndex = cursor.getColumnIndex(COLUMN_FILE_KEY);
                if (fileKeyIndex >= 0) {
                    result.setFileKey(cursor.getString(fileKeyIndex));
                }
                int resourceIdIndex = cursor.getColumnIndex(COLUMN_RESOURCE_ID);
                if (resourceIdIndex >= 0) {
                    result.setResourceId(cursor.getString(resourceIdIndex));
                }
                int localPathIndex = cursor.getColumnIndex(COLUMN_FILEPATH);
                if (localPathIndex >= 0) {
                    result.setLocalPath(cursor.getString(localPathIndex));
                }
                int statusIndex = cursor.getColumnIndex(COLUMN_STATUS);
                if (statusIndex >= 0) {
                    result.setStatusStr((cursor.getString(statusIndex)));
                }
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                if (idIndex >= 0) {
                    result.setId((cursor.getString(idIndex)));
                }
                int validityPeriodIndex = cursor.getColumnIndex(COLUMN_VALIDITY_PERIOD);
                if (validityPeriodIndex >= 0) {
                    result.setValidityPeriod((cursor.getString(validityPeriodIndex)));
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            // Drops a partly filled record so callers get null on any failure.
            result = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Puts only non-empty fields into the change set, so empty or null fields keep their stored
     * values. The row is then found with the same file key, resource id, row id fallback as
     * delete. For example, file key "a" matching nothing plus resource id "r" rewrites the rows
     * with resource_id "r" and sets their key to "a".
     */
    @Override
    public void update(DBResource data) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // The id value is put only when present, so the matched row's id column is rewritten
            // with data's id only when data carries one.
            if (!TextUtils.isEmpty(data.getId())) {
                cv.put(COLUMN_ID, data.getId());
            }
            if (!TextUtils.isEmpty(data.getLocalPath())) {
                cv.put(COLUMN_FILEPATH, data.getLocalPath());
            }
            if (!TextUtils.isEmpty(data.getResourceId())) {
                cv.put(COLUMN_RESOURCE_ID, data.getResourceId());
            }
            if (!TextUtils.isEmpty(data.getStatusStr())) {
                cv.put(COLUMN_STATUS, data.getStatusStr());
            }
            if (!TextUtils.isEmpty(data.getFileKey())) {
                cv.put(COLUMN_FILE_KEY, data.getFileKey());
            }
            if (!TextUtils.isEmpty(data.getValidityPeriod())) {
                cv.put(COLUMN_VALIDITY_PERIOD, data.getValidityPeriod());
            }
            // -1 means no update has run yet, so the first fallback check passes.
            int result = -1;
            if (!TextUtils.isEmpty(data.getFileKey())) {
                result = db.update(TABLE_NAME, cv, COLUMN_FILE_KEY + "=?", new String[]{data.getFileKey()});
            }
            if (result <= 0 && !TextUtils.isEmpty(data.getResourceId())) {
                result = db.update(TABLE_NAME, cv, COLUMN_RESOURCE_ID + "=?", new String[]{data.getResourceId()});
            }
            if (result <= 0 && !TextUtils.isEmpty(data.getId())) {
                result = db.update(TABLE_NAME, cv, COLUMN_ID + "=?", new String[]{data.getId()});
            }
            LogUtils.d(TAG, "update db,result = " + result);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Writes every field except id as given, nulls included, and SQLite assigns the autoincrement
     * id. photo_type stores the enum ordinal (the first constant becomes 0) and stays NULL when
     * type is null. This method does not catch exceptions, so they reach insert.
     */
    private long insertResource(DBResource data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_FILEPATH, data.getLocalPath());
        if (data.getType() != null) {
            cv.put(COLUMN_PHOTO_TYPE, data.getType().ordinal());
        }
        cv.put(COLUMN_RESOURCE_ID, data.getResourceId());
        cv.put(COLUMN_STATUS, data.getStatusStr());
        cv.put(COLUMN_FILE_KEY, data.getFileKey());
        cv.put(COLUMN_VALIDITY_PERIOD, data.getValidityPeriod());
        long result = db.insert(TABLE_NAME, null, cv);
        db.close();
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, so that
        // negative value passes straight back to insert's caller.
        if (result < 0) {
            LogUtils.d(TAG, "insertResource error");
        }
        return result;
    }

}
