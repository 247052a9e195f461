/*
 * Carries one argument or an argument array for DatabaseAccessor. Subclasses override
 * executeSingle or executeArray, which otherwise return null. A single argument selects the
 * one-argument constructor, leaving args null.
 */
package com.bravimex.weatherlive.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseOperation<T, E> {
    public E[] args;
    public E arg;

    public DatabaseOperation(E arg) {
        this.arg = arg;
    }

    public DatabaseOperation(E... args) {
        this.args = args;
    }

    public DatabaseOperation() {
        this.args = null;
    }

    public T executeSingle(SQLiteDatabase db, E arg) {
        return null;
    }

    public T executeArray(SQLiteDatabase db, E[] args) {
        return null;
    }
}
