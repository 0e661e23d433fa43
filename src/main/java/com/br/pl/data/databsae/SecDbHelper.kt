/*
 * Creates the four tables sec_history, sec_fav, sec_nav and sec_download when the database is
 * first created, and leaves the schema untouched on version changes.
 */
package com.br.pl.data.databsae

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.br.pl.base.log.LogX

class SecDbHelper : SQLiteOpenHelper {
    constructor(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) : super(
        context,
        name,
        factory,
        version
    )


    /**
     * SQLiteOpenHelper runs this only when the database file does not exist yet, so editing these
     * statements does not alter databases already on a device.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table sec_history( id INTEGER primary key AUTOINCREMENT,title varchar(255),url varchar(255) ,icon varchar(255),icon_base64 text,create_time BIGINT,modify_time BIGINT,status int,sync_status int,extra1 varchar(255),extra2 varchar(255),extra3 varchar(255))")
        db.execSQL("create table sec_fav(id INTEGER primary key AUTOINCREMENT ,title varchar(255),url varchar(255) ,icon varchar(255),icon_base64 text,create_time BIGINT,modify_time BIGINT,status int,sync_status int,extra1 varchar(255),extra2 varchar(255),extra3 varchar(255))")
        db.execSQL("create table sec_nav(id INTEGER primary key AUTOINCREMENT ,title varchar(255),url varchar(255) ,icon varchar(255),icon_base64 text,create_time BIGINT,modify_time BIGINT,status int,sync_status int,extra1 varchar(255),extra2 varchar(255),extra3 varchar(255))")
        // sec_download has size, path and file_type columns instead of the title and sync fields;
        // DownloadDataManager reads and writes it by these column names.
        db.execSQL("create table sec_download(id INTEGER primary key AUTOINCREMENT ,name varchar(255),url varchar(255) ,path varchar(255),file_type varchar(255),total_size BIGINT,down_size BIGINT,icon_base64 text,create_time BIGINT,modify_time BIGINT,status int,extra1 varchar(255))")
        LogX.e("db create end...")
    }

    /**
     * Because the upgrade is empty, raising the version passed to the constructor changes no
     * tables.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        //do nothing
    }


}
