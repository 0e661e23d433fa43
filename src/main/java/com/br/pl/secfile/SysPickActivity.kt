/*
 * Wraps the system content picker in a transient plugin activity and hands the chosen file's path
 * to a callback. show stores the listener in a companion field and launches this activity, which
 * at once starts an ACTION_GET_CONTENT request. The result is turned into a path by AlUtils and
 * passed to the listener, and finish clears the stored listener. A second call to show replaces
 * the first listener.
 */
package com.br.pl.secfile

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import com.qihoo360.replugin.RePlugin
import com.qihoo360.replugin.loader.a.PluginActivity
import com.qihoo360.replugin.loader.p.PluginProviderClient
import java.io.File

class SysPickActivity : PluginActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //表示所有类型的数据
        var intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        // This request code must match the check in onActivityResult.
        startActivityForResult(intent, 1902383)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var path : String? = null

        if (requestCode == 1902383 && resultCode == Activity.RESULT_OK) {


            path = AlUtils.getFileAbsolutePath(this, data!!.data)

        }

        // The listener is called even on cancel, with path null, and must have been set through
        // show before this runs.
        mOnPickResultListener!!.OnPick(path)


        finish()


    }

    override fun finish() {

        mOnPickResultListener = null
        super.finish()
        // Passing 0,0 turns off the closing animation.
        overridePendingTransition(0,0)
    }
    

    /**
     * Content URIs are resolved by querying their DATA column and file URIs by their path; other
     * schemes, or a missing or empty value, give null.
     */
    fun getFileWithUri(uri: Uri, activity: Activity): File? {


        var file: File? = null

        var path: String? = null
        val scheme = uri.scheme

        if (ContentResolver.SCHEME_CONTENT == scheme) {

            val fileColumn =  arrayOf(MediaStore.Images.Media.DATA)
            activity.contentResolver
            val cursor = PluginProviderClient.query(
                    RePlugin.getPluginContext(),
                    uri,
                    fileColumn, null, null, null)!!
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(fileColumn[0])
            if (idx >= 0) {
                path = cursor.getString(idx)
            }
            cursor.close()

        } else if (ContentResolver.SCHEME_FILE == scheme) {
            path = uri.path
        }

        if (null == path || TextUtils.isEmpty(path)) {
            return file
        }

        return File(path)
    }


    companion object {

        var mOnPickResultListener: OnPickResultListener? = null

        fun show(ctx: Context, onPickResultListener: OnPickResultListener) {

            mOnPickResultListener = onPickResultListener
            val intent = Intent(ctx, SysPickActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ctx.startActivity(intent)

        }

    }

}
