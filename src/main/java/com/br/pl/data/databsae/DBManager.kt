package com.br.pl.data.databsae

import android.content.Context
import android.database.sqlite.SQLiteDatabase

object DBManager {

    val dbName = "sec_cmn_db"
    val ver = 1

    /**
     * One helper for the application's file, so that every thread shares its connection and the
     * tables are made once: a helper per call let two threads both run onCreate on a first start.
     */
    private var dbHelper: SecDbHelper? = null
    private var dbContext: Context? = null

    @Synchronized
    private fun helper(context: Context): SecDbHelper {
        if (dbContext !== context.applicationContext) {
            dbContext = context.applicationContext
            dbHelper = SecDbHelper(dbContext, dbName, null, ver)
        }
        return dbHelper!!
    }

    fun getReadableDb(context: Context): SQLiteDatabase {
        return helper(context).readableDatabase
    }

    /**
     * With ver at 1, onUpgrade is never reached until ver is raised.
     */
    fun getWriteableDb(context: Context): SQLiteDatabase {
        return helper(context).writableDatabase
    }


}
