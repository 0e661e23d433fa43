/*
 * Builds the explore list from the JSON array last saved in storage, or from the bundled raw file
 * when nothing is saved, then starts a remote fetch that only writes storage. A new remote list
 * therefore shows on the next load, not the current one.
 */
package com.br.pl.explore

import android.content.Context
import android.text.TextUtils
import com.br.pl.R
import com.br.pl.base.storage.StorageHelper
import com.br.pl.data.SecDataManager
import com.br.pl.utils.FileUtils
import org.json.JSONArray

object ExploreDataMapper {


    fun getExploreListFirstData(context: Context): ArrayList<BaseExploreVo> {
        val arr = ArrayList<BaseExploreVo>()
        //从存储中获取
        var jsonStr = StorageHelper.getString("sec_explore_list", KEY_EXPLORE_LOCAL_LIST_DATA)
        //本地代码中定义的文件
        if (TextUtils.isEmpty(jsonStr)) {
            jsonStr = FileUtils.getRawData(context, R.raw.exp_list)
        }
        // A malformed array or row stops parsing; rows parsed before the failure are still
        // returned.
        try {
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val jo = jsonArray.getJSONObject(i)
                arr.add(ExploreContainerFactory.createVo(jo))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs on every load, after the local list is built, and does not change the returned
        // list.
        refreshRemoteExploreData()
        return arr
    }

    const val KEY_EXPLORE_LOCAL_LIST_DATA = "key_explore_local_list_data"
    /**
     * 远端拉取配置
     */
    fun refreshRemoteExploreData() {
        SecDataManager.getExplore {
            // An empty remote array leaves the previously saved list in place.
            if (it.length() > 0) {
                /**
                 * 本地存储
                 */
                StorageHelper.putString("sec_explore_list", KEY_EXPLORE_LOCAL_LIST_DATA, it.toString() )
            }
        }

    }
}
