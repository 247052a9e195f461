/*
 * Runs DatabaseOperation callbacks against the SQLite helper a subclass returns from getHelper.
 * read uses a readable handle, and write works inside a transaction. setContext must come first.
 * The context is held weakly, so once it is collected, read and write log an error and return
 * null. Each call opens and closes the database and logs elapsed milliseconds. Exceptions are
 * printed and swallowed, so null can also mean failure.
 */
package com.bravimex.weatherlive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.bravimex.weatherlive.core.location.util.AppLog;

import java.lang.ref.WeakReference;

public abstract class DatabaseAccessor {

    private static final String LOG_TAG = DatabaseAccessor.class.getName();

    protected WeakReference<Context> contextRef;

    public Context getContext() {
        return this.contextRef.get();
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public abstract SQLiteOpenHelper getHelper(Context context);

    /**
     * An operation with an args array goes to executeArray, and any other to executeSingle. The
     * early return for a missing context still runs finally, which only logs the time because db
     * is null.
     */
    protected <T, E> T read(DatabaseOperation<T, E> operation) {
        Long startTime = SystemClock.elapsedRealtime();
        SQLiteDatabase db = null;
        T result = null;
        try {
            Context context = this.contextRef.get();
            if (context == null) {
                AppLog.error(LOG_TAG, "the content is null~");
                return result;
            }

            SQLiteOpenHelper databaseHelper = getHelper(context);
            db = databaseHelper.getReadableDatabase();
            if (operation.args != null) {
                result = operation.executeArray(db, operation.args);
            } else {
                result = operation.executeSingle(db, operation.arg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            Long endTime = SystemClock.elapsedRealtime();
            Long operateTime = endTime - startTime;
            AppLog.infoFormat(LOG_TAG, "Database operate finish, elapsed time: %d", operateTime);
        }
        return result;
    }

    protected <T, E> T write(DatabaseOperation<T, E> operation) {
        Long startTime = SystemClock.elapsedRealtime();
        T result = null;
        SQLiteDatabase db = null;
        try {
            Context context = this.contextRef.get();
            if (context == null) {
                AppLog.error(LOG_TAG, "the content is null~");
                return result;
            }

            SQLiteOpenHelper databaseHelper = getHelper(context);
            db = databaseHelper.getWritableDatabase();

            // begin transaction
            db.beginTransaction();

            if (operation.args != null) {
                result = operation.executeArray(db, operation.args);
            } else {
                result = operation.executeSingle(db, operation.arg);
            }

            // set transaction successful
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Guards the case where beginTransaction failed, so no transaction was opened.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            Long endTime = SystemClock.elapsedRealtime();
            Long operateTime = endTime - startTime;
            AppLog.infoFormat(LOG_TAG, "Database operate finish, elapsed time: %d", operateTime);
        }
        return result;
    }
}
