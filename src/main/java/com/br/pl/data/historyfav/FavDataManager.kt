/*
 * Reads and writes favorites in the sec_fav table through DBManager's readable and writable
 * databases. Rows are never removed: deleteFav sets status to -1 and records modify_time, and both
 * readers keep only status 1 rows, so a deleted favorite just stops showing. Each read maps id,
 * title, url and create_time into a FavVo.
 */
package com.br.pl.data.historyfav

import android.content.Context
import android.text.TextUtils

import com.br.pl.base.log.LogX
import com.br.pl.data.databsae.DBManager

object FavDataManager {
    /**
     * Pages newest first. Only ids below startId are returned, at most limit of them, so a first
     * call passes Int.MAX_VALUE and the next passes the last id received. A non-empty kw matches
     * as a substring of title or url.
     */
    fun getFav(context: Context, kw: String, startId: Int, limit: Int): ArrayList<FavVo> {
        val list = ArrayList<FavVo>()
        var sql = "select * from sec_fav where status=1 and id < $startId"
        val args = ArrayList<String>()
        if (!TextUtils.isEmpty(kw)) {
            sql += " and  (title like ? or url like ?)"
            args.add("%$kw%")
            args.add("%$kw%")
        }
        sql += " order by id desc limit $limit"
        var cursor = DBManager.getReadableDb(context).rawQuery(sql, args.toTypedArray())
        while (cursor.moveToNext()) {
            val vo = FavVo()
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
     * Stores status 1 and the current time in milliseconds; nothing here checks for an existing
     * row with the same url.
     */
    fun addFav(context: Context, title: String, url: String) {
        DBManager.getWriteableDb(context).execSQL("insert into sec_fav(title,url,status,create_time)values(?,?,?,?)",
                arrayOf(title, url, 1, System.currentTimeMillis()))
        LogX.e("add to fav", title, url)
    }

    fun getIFInFav(context: Context, url: String): FavVo? {
        var vo: FavVo? = null
        var cursor = DBManager.getReadableDb(context).rawQuery("select * from sec_fav where url=? and status = 1 order by id desc", arrayOf(url))
        // only the newest matching row is read
        var hasMatchOne = false
        while (cursor.moveToNext() && !hasMatchOne) {
            vo = FavVo()
            vo.id = cursor.getInt(cursor.getColumnIndex("id"))
            vo.title = cursor.getString(cursor.getColumnIndex("title"))
            vo.url = cursor.getString(cursor.getColumnIndex("url"))
            vo.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            hasMatchOne = true
        }
        cursor.close()
        return vo
    }

    fun deleteFav(context: Context, id: Int) {
        DBManager.getWriteableDb(context).execSQL("update  sec_fav set status=-1,modify_time=? where id=?",
                arrayOf(System.currentTimeMillis(), id))
        LogX.e("delete fav", id)
    }
}
