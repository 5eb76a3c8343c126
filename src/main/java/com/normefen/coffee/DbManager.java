package com.normefen.coffee;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of the signed-in users: one row per user code with the cup and rasid totals and
 * the membership flags.
 */
public class DbManager extends SQLiteOpenHelper {

    public DbManager(Context context) {
        super(context, "coffee.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table users (code text primary key, totalcup integer default 0, totalrasid integer default 0,"
                + " ismembergold integer default 0, ismemberplatinuim integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
