/*
 * Holds the storage file and key names for local bookmarks and the default recommended website
 * list.
 */
package com.br.pl.usercenter

object LocalDataManager {
    const val LOCAL_BOOKMARK_FILE_NAME = "local_bookmark_file_name"
    const val LOCAL_BOOKMARK_KEY = "local_bookmark_key"

    const val LOCAL_DEFAULT_WEBSITE_RECOMMEND_FILE_NAME = "local_default_website_recommend_file_name"
    const val LOCAL_DEFAULT_WEBSITE_RECOMMEND_KEYE = "local_default_website_recommend_keye"
}
