package com.bravimex.weatherlive.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Subclasses override executeSingle or executeArray, and both return null by default. A call with
 * exactly one E picks the single-arg constructor, so args stays null and executeSingle runs.
 */
public class DatabaseOperation<T, E> {
    public E[] args;
    public E arg;

    public DatabaseOperation(E arg1) {
        this.arg = arg1;
    }

    public DatabaseOperation(E... args1) {
        this.args = args1;
    }

    public DatabaseOperation() {
        this.args = null;
    }

    public T executeSingle(SQLiteDatabase db, E arg1) {
        return null;
    }

    public T executeArray(SQLiteDatabase db, E[] args1) {
        return null;
    }
}
