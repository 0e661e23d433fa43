/*
 * Packs a file into one byte array holding a JSON metadata header, an optional small thumbnail and
 * the raw file contents, and reads those parts back from a packed file on disk. encodeFile writes
 * the header length as 4 little-endian bytes via toByteArray, then the metadata, then any
 * thumbnail from setUpVideoInfo or setUpImgInfo. parseFileInfo reverses the length with toInt and
 * adds metaSize, the offset where the thumbnail starts. getThumb and getFileByteArray take a start
 * offset and length, so the thumbnail sits at metaSize and the file bytes at metaSize plus
 * thumbSize. Other helpers return folders on shared storage and look up a gallery thumbnail.
 */
package com.br.pl.secfile

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.base.sdkbaselib.utils.BitmapUtils
import com.br.pl.utils.MD5Util
import com.qihoo360.replugin.RePlugin
import com.qihoo360.replugin.loader.p.PluginProviderClient
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import org.json.JSONException
import org.json.JSONObject

object SecFileUtil {

    // Encoded layout: 4-byte little-endian meta length, UTF-8 JSON meta
    // (ver, originSize, fileType, md5, lastModify, originName, originPath, thumbSize, duration for videos),
    // optional thumbnail bytes, then the original file bytes.
    fun encodeFile(f: File): ByteArray? {

        val bos = ByteArrayOutputStream()

        val originSize = f.length()

        // An empty file yields null rather than a header-only blob.
        if( originSize == 0L ) {
            return null
        }

        val meta = JSONObject()

        meta.put("ver", 1)
        meta.put("originSize", originSize)
        meta.put("fileType", getFileType(f))

        val fileMd5 = MD5Util.md5File(f).lowercase()

        meta.put("md5", fileMd5)

        meta.put("lastModify", f.lastModified())
        meta.put("originName", f.name)
        meta.put("originPath", f.absolutePath)
        // thumbSize starts at 0 and is overwritten only when a thumbnail is made, so a reader can
        // always find the file bytes at metaSize plus thumbSize.
        meta.put("thumbSize", 0)

        //count thumb size here

        var thumbByte : ByteArray? = null

        thumbByte =  setUpVideoInfo(meta, f.absolutePath)

        // Image extensions are tried when no video thumbnail was made; the two extension lists
        // share no suffix, so at most one kind matches.
        if( thumbByte == null ) {
            thumbByte = setUpImgInfo(meta, f.absolutePath)
        }else{
            setUpImgInfo(meta, f.absolutePath)
        }

        val metaString = meta.toString()
        // Kotlin encodes as UTF-8 here, and the byte count, not the character count, goes into the
        // prefix, so non-ASCII names still parse back.
        val metaBytes = metaString.toByteArray()

        //meta size
        bos.write(toByteArray(metaBytes.size))

        //meta data
        bos.write(metaBytes)

        //video source img
        if(thumbByte != null)
            bos.write(thumbByte)

        //file bytes
        bos.write(f.readBytes())

        return bos.toByteArray()
    }

    /**
     * Writes the least significant byte first: 300 (0x12C) becomes [0x2C, 0x01, 0x00, 0x00].
     */
    fun toByteArray(source:Int):ByteArray{

        val dst = ByteArray(4)
        for (i in 0..3) {
            val offset = i * 8
            dst[i] = (source shr offset and 0xff).toByte()
        }

        return dst

    }

    fun setUpVideoInfo(meta:JSONObject, fp:String):ByteArray?{

        var thumbByte : ByteArray? = null
        try {

            var lower = fp.lowercase()

            // Anything from the first '?' on is dropped before matching, so "clip.MP4?x=1" counts
            // as .mp4; the retriever still opens the unsplit path.
            if (lower.contains("?")) {
                lower = lower.split("?")[0]
            }

            if (lower.endsWith(".mp4") || lower.endsWith(".avi")
                    || lower.endsWith(".mov") || lower.endsWith(".3gp")
                    || lower.endsWith(".webm") || lower.endsWith(".wmv")) {

                val retriever: MediaMetadataRetriever = MediaMetadataRetriever()
                retriever.setDataSource(fp)

                 meta.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))

                 val smallBitmap = BitmapUtils.getSmallBitmap(retriever.frameAtTime, 120, 120)
                 thumbByte = BitmapUtils.getByteArray(smallBitmap)
                 meta.put("thumbSize",thumbByte.size)

            }

        }catch (e : Exception){
            // Any failure is logged and yields null, so encodeFile goes on without a thumbnail,
            // keeping whatever meta keys were already set.
            e.printStackTrace()
        }

        return thumbByte

    }

    fun setUpImgInfo(meta:JSONObject, fp:String):ByteArray?{

        var thumbByte : ByteArray? = null

        try{

            var lower = fp.lowercase()

            if (lower.contains("?")) {
                lower = lower.split("?")[0]
            }

            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".png") || lower.endsWith(".webp")
                    || lower.endsWith(".gif")) {

                val smallBitmap: Bitmap
                smallBitmap = BitmapUtils.getSmallBitmap(fp, 120, 120)
                thumbByte = BitmapUtils.getByteArray(smallBitmap)
                meta.put("thumbSize",thumbByte.size)
            }

        }catch (e : Exception){

            e.printStackTrace()

        }

        return thumbByte

    }

    /**
     * Little-endian inverse of toByteArray: [0x2C, 0x01, 0, 0] gives 44 + 1*256 = 300. A last byte
     * with its top bit set gives a negative Int.
     */
    fun toInt(source:ByteArray):Int{

        var x = 0
        for (i in source.indices) {
            x += (source[i].toInt() and 0xff) shl 8 * i
        }
        return x

    }

    /**
     * Reads only the length prefix and the JSON, leaving the thumbnail and file bytes on disk.
     */
    @Throws(IOException::class, JSONException::class)
    fun parseFileInfo(fp : String):JSONObject{

        val rf = RandomAccessFile(fp, "r")

        val count = 4

        val metaSizeByte = ByteArray(count)
        rf.read(metaSizeByte)

        val metaSize =   toInt(metaSizeByte)

        // Rejects a negative length or one longer than the bytes after the prefix before
        // allocating a buffer of that size.
        if (metaSize < 0 || metaSize > rf.length() - count) {
            rf.close()
            throw IOException("Invalid meta size: $metaSize")
        }

        val datas = ByteArray(metaSize)

        rf.seek(metaSizeByte.size.toLong())
        rf.read(datas)
        rf.close()

        // String(bytes) decodes as UTF-8, matching how encodeFile produced the bytes.
        val metaStr = String(datas)

        val json = JSONObject(metaStr)
        // metaSize is 4 plus the JSON byte length, the absolute offset of the thumbnail; a
        // 200-byte JSON gives 204.
        json.put("metaSize", datas.size + metaSizeByte.size )

        return json

    }

    fun getThumb(fp : String, startPos: Int, len: Int):Bitmap?{

        var bmp : Bitmap? = null

        // Any error, including a negative len or undecodable bytes, is caught and returns null.
        try{
            var rf = RandomAccessFile(fp, "r")


            val count = 4

            val metaSizeByte = ByteArray(count)
            rf.read(metaSizeByte)

            val datas = ByteArray(len)

            rf.seek(startPos.toLong())
            rf.read(datas)
            rf.close()

            bmp = BitmapUtils.getBitmapFromBytes(datas)

        }catch (e : Throwable ){
            e.printStackTrace()
            bmp = null
        }

        return bmp

    }

    /**
     * Errors propagate here, and len is narrowed to Int, so the file part must fit in an Int.
     */
    fun getFileByteArray(fp : String, startPos: Int, len: Long):ByteArray{


            var rf = RandomAccessFile(fp, "r")

            rf.seek(startPos.toLong())
            val datas = ByteArray(len.toInt())
            rf.read(datas)
            rf.close()

            return datas


    }


    /**
     * Gives the extension without the dot, or an empty string when the name has none.
     */
    private fun getFileType( f :File ):String{

        return f.extension

    }


    /**
     * Calling this also creates the folder and notice file as a side effect of getSafeDir.
     */
    fun checkSafeDir():Boolean{

        return !TextUtils.isEmpty(SecFileUtil.getSafeDir())

    }

    /**
     * Builds a hidden folder path under the public external storage directory, ending in a slash,
     * and creates it on first use by writing a notice text file inside. Any exception is logged
     * and turns the result into an empty string, which checkSafeDir treats as failure.
     */
    fun getSafeDir():String{

        var safePath = ""

        try{

            var baseFile = Environment.getExternalStoragePublicDirectory("");

            safePath =  baseFile.absolutePath +"/" +  ".SecAndroid/"


            val txtFile = File(safePath+"不要私自删除-隐私安全目录.txt")
            if( !txtFile.exists() ){
                txtFile.parentFile.mkdirs()
                txtFile.writeText("####\n\n\n不要删除本目录下的任何内容,否则会导致私密文件丢失!\n\n\n####")
            }


        }catch (e : Exception ){

            e.printStackTrace()
            safePath = ""

        }



        return safePath
    }


    /**
     * Only builds the path; unlike the other folder helpers it never touches the disk, so the
     * folder may not exist yet.
     */
    fun getDownloadDir():String{

        var safePath = ""

        try{

            var baseFile = Environment.getExternalStoragePublicDirectory("");

            safePath =  baseFile.absolutePath +"/" +  "SecDownload/"


        }catch (e : Exception ){

            e.printStackTrace()
            safePath = ""

        }



        return safePath
    }


    fun getDownloadThumbbailDir():String{

        var safePath = ""

        try{

            var baseFile = Environment.getExternalStoragePublicDirectory("");

            safePath =  baseFile.absolutePath +"/" +  "SecDownload/.thumb/"

            // mkdirs also creates the parent download folder when that is missing.
            val txtFile = File(safePath+"")
            if( !txtFile.exists() ){
                txtFile.mkdirs()
            }


        }catch (e : Exception ){

            e.printStackTrace()
            safePath = ""

        }



        return safePath
    }


    /**
     * Finds the MediaStore image row whose DATA equals the path, using the plugin provider client,
     * then asks MediaStore for its MINI_KIND thumbnail through cr. Returns null when no row
     * matches; when several match, the id of the last one is used.
     */
    fun getImageThumbnail(context: Context, cr: ContentResolver, Imagepath: String): Bitmap? {
        var bitmap: Bitmap? = null
        val contentResolver = context.contentResolver
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID)
        val where = MediaStore.Images.Media.DATA + " = ?"
        val cursor = PluginProviderClient.query(
                RePlugin.getPluginContext(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, arrayOf(Imagepath), null
        )
        if (cursor == null || cursor.getCount() == 0) {
            return null
        }
        var imageId = 0L
        if (cursor.moveToFirst()) {
            val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val dataColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA)
            do {
                imageId = cursor.getLong(idColumn)
                val dataPath: String = cursor.getString(dataColumn)
            } while (cursor.moveToNext())
        }
        cursor.close()
        val options = BitmapFactory.Options()
        options.inDither = false
        // RGB_565 uses two bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                cr, imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, options
        )
        return bitmap
    }




}
