/*
 * Keeps browsing history in the sec_history table and caches its newest row. Unlike favorites,
 * deletes remove rows outright. addHistory writes inside a transaction and then reloads the newest
 * row into the cache. getLatestHistoryVo serves that cached row until deleteHistory or
 * deleteAllHistory clears it.
 */
package com.br.pl.data.historyfav

import android.content.Context
import android.text.TextUtils

import com.br.pl.base.log.LogX
import com.br.pl.data.databsae.DBManager

object HistoryDataManager {
    /**
     * Holds the newest row in memory so getLatestHistoryVo can skip the query after its first hit;
     * a delete drops it, to be read again.
     */
    private var mLatestHistoryVo: HistoryVo? = null
    private var mLatestHistoryUrl = ""

    fun getLatestHistoryVo(context: Context): HistoryVo? {
        if (mLatestHistoryVo != null) {
            return mLatestHistoryVo
        }
        val list = getHistory(context, "", Int.MAX_VALUE, 1)
        if (list.size > 0) {
            mLatestHistoryVo = list.get(0)
            return mLatestHistoryVo
        }
        return null
    }

    /**
     * Pages the same way as favorites: ids below startId, newest first, at most limit rows. A
     * non-empty kw filters on title only, not on url.
     */
    fun getHistory(context: Context, kw: String, startId: Int, limit: Int): ArrayList<HistoryVo> {
        val list = ArrayList<HistoryVo>()
        var sql = "select * from sec_history where id < $startId"
        val args = ArrayList<String>()
        if (!TextUtils.isEmpty(kw)) {
            sql += " and  title like ? "
            args.add("%$kw%")
        }
        sql += " order by id desc limit $limit"
        var cursor = DBManager.getReadableDb(context).rawQuery(sql, args.toTypedArray())
        while (cursor.moveToNext()) {
            val vo = HistoryVo()
            vo.id = cursor.getInt(cursor.getColumnIndex("id"))
            vo.title = cursor.getString(cursor.getColumnIndex("title"))
            vo.url = cursor.getString(cursor.getColumnIndex("url"))
            vo.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            list.add(vo)
        }
        cursor.close()
        return list
    }

    /**
     * The delete and the insert share one transaction, so a url seen within the window is replaced
     * rather than duplicated. Without setTransactionSuccessful, endTransaction would roll both
     * back. The window is 24*60*60*10*1000 = 864,000,000 ms, which fits in an Int before it is
     * subtracted from the Long time.
     */
    fun addHistory(context: Context, title: String, url: String): HistoryVo? {
        val sqldb = DBManager.getWriteableDb(context)
        sqldb.beginTransaction()
        // drop entries of the same url from the last ten days
        sqldb.execSQL(" delete from sec_history where url=? and create_time > ?",
                arrayOf(url, System.currentTimeMillis() - 24 * 60 * 60 * 10 * 1000));
        sqldb.execSQL("insert into sec_history(title,url,create_time)values(?,?,?)",
                arrayOf(title, url, System.currentTimeMillis()))
        sqldb.setTransactionSuccessful()
        sqldb.endTransaction()
        mLatestHistoryUrl = url
        LogX.e("add to history", title, url)

        // Rereads the newest row so that the cache holds the id the database assigned to the
        // insert.
        val list = getHistory(context, "", Int.MAX_VALUE, 1)
        mLatestHistoryVo = list[0]
        return mLatestHistoryVo
    }

    fun deleteHistory(context: Context, id: Int) {
        DBManager.getWriteableDb(context).execSQL("delete from sec_history where id=?", arrayOf(id))
        // The cache is cleared even when some other row was deleted, so the next read queries
        // again.
        mLatestHistoryVo = null
        LogX.e("delete from history", id)
    }

    fun deleteAllHistory(context: Context) {
        // Removes each row with a positive id.
        DBManager.getWriteableDb(context).execSQL("delete from sec_history where id>?", arrayOf(0))
        mLatestHistoryVo = null
        LogX.e("delete from all history")
    }
}
