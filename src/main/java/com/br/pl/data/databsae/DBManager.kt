package com.br.pl.data.databsae

import android.content.Context
import android.database.sqlite.SQLiteDatabase

object DBManager {

    val dbName = "sec_cmn_db"
    val ver = 1

    /**
     * Each call builds a new helper for the same file.
     */
    fun getReadableDb(context: Context): SQLiteDatabase {
        val dbHelper = SecDbHelper(context, dbName, null, ver);

        return dbHelper.readableDatabase
    }

    /**
     * With ver at 1, onUpgrade is never reached until ver is raised.
     */
    fun getWriteableDb(context: Context): SQLiteDatabase {
        val dbHelper = SecDbHelper(context, dbName, null, ver);

        return dbHelper.writableDatabase
    }


}
