/*
 * Robolectric tests of the secret album, its photo viewer and the files-by-type lists. The start
 * method points external storage at the public folders' root and grants storage permissions before
 * the app starts. Helpers build real 160x120 JPEGs, pack them as .sec files with
 * SecFileUtil.encodeFile, and drive an import through the album, its dialog, SysPickActivity and a
 * GET_CONTENT result. Every click is followed by settle, so assertions see finished background
 * work. Checks cover toasts, files on disk, list rows, bitmap sizes and the process's open file
 * descriptors.
 */
package com.br.pl.secfile

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.SecActivity
import com.br.pl.UsesTestApi
import com.br.pl.click
import com.br.pl.data.model.SEC_ITEM_TYPE_FILE
import com.br.pl.data.model.SecFileItemVo
import com.br.pl.secfile.views.SecFileItemView
import com.br.pl.startApp
import com.br.pl.waitForWorkers
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaStore
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

/**
 * The secret album, its photo viewer and the files-by-type list, from their public calls on the
 * started app. The storage permission is the host's answer, the picker Robolectric's.
 */
@RunWith(RobolectricTestRunner::class)
class SecFilesTest : UsesTestApi() {

    private lateinit var activity: SecActivity

    @Before
    fun start() {
        // One storage root, as on a device (Robolectric gives the public folders another).
        ShadowEnvironment.setExternalStorageDirectory(pub("").toPath())
        // Granted before startApp, so the app's permission checks already see both permissions
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        activity = startApp()
        settle()
    }

    /** Until the workers and what they started are done, with 2 s of the main looper's time for the UI after them. */
    private fun settle() = waitForWorkers(stepMillis = 400, turns = 5)

    /**
     * The settle after each click keeps any following assertion from racing the work the click
     * started.
     */
    private fun click(id: Int) {
        click(activity, id)
        settle()
    }

    /**
     * With the storage root set to pub(""), each public folder resolves under that one root.
     */
    private fun pub(dir: String) = Environment.getExternalStoragePublicDirectory(dir)

    /** A 160x120 JPEG, dated daysAgo. */
    private fun picture(file: File, daysAgo: Int = 0): File {
        file.parentFile!!.mkdirs()
        val bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.RED)
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // daysAgo is multiplied by a Long day in milliseconds, so the product is a Long. For
        // daysAgo = 1 the file is dated 86,400,000 ms back, and the album sections by that date.
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L)
        return file
    }

    /** The picture packed into the safe folder, as an import leaves it. */
    private fun secured(name: String, daysAgo: Int = 0): File {
        val origin = picture(File(pub(Environment.DIRECTORY_PICTURES), name), daysAgo)
        // The packed copy is the name plus ".sec", so "v.jpg" becomes "v.jpg.sec". The !! fails
        // the test if encodeFile gives null.
        val sec = File(SecFileUtil.getSafeDir() + name + ".sec")
        sec.writeBytes(SecFileUtil.encodeFile(origin)!!)
        // Only the packed file is left, as an import leaves it.
        origin.delete()
        return sec
    }

    /**
     * Only laid-out children are returned, not every adapter item.
     */
    private fun list(id: Int): List<View> {
        val rv = activity.findViewById<RecyclerView>(id)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun bitmapSize(iv: ImageView): String {
        val bmp = (iv.drawable as BitmapDrawable).bitmap
        return "${bmp.width}x${bmp.height}"
    }

    /**
     * The loading sign must show right after the tap and be gone after settle. The viewer then
     * holds the full 160x120 bitmap, unlike the smaller cell thumbnail.
     */
    private fun openAlbumViewer(): File {
        val sec = secured("v.jpg")
        SecAlbumPageView.show(activity)
        settle()
        list(R.id.rv_items_view)[0].performClick()
        assertTrue(activity.findViewById<View>(R.id.sec_photo_view_loading).isShown)
        settle()
        assertFalse(activity.findViewById<View>(R.id.sec_photo_view_loading).isShown)
        assertEquals("160x120", bitmapSize(activity.findViewById(R.id.sec_photo_view)))
        return sec
    }

    /** Import from the album: confirm, the host's permission, the picker answering with file. */
    private fun import(file: File) {
        SecAlbumPageView.show(activity)
        settle()
        click(R.id.files_import_btn)
        click(R.id.ll_pop_sure)
        // The app's next started intent opens SysPickActivity, which must ask for
        // ACTION_GET_CONTENT. receiveResult then hands back the file's URI as a picker's answer.
        val pick = Robolectric.buildActivity(SysPickActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val get = shadowOf(pick).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, get.intent.action)
        shadowOf(pick).receiveResult(get.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    @Test
    fun importedPictureShowsInAlbumUnderTodayAndItsOriginalIsGone() {
        // Dated a day back so it forms a separate, yesterday section.
        secured("old.jpg", daysAgo = 1)
        val pic = picture(File(pub(Environment.DIRECTORY_PICTURES), "p.jpg"))
        import(pic)

        assertEquals(activity.getString(R.string.import_file_success), ShadowToast.getTextOfLatestToast())
        assertFalse(pic.exists())
        // today's section leads without a header of its own, yesterday's follows under one
        val cells = list(R.id.rv_items_view)
        // Three cells: the new picture, the yesterday header, the old picture.
        assertEquals(3, cells.size)
        assertEquals("p.jpg", (cells[0] as SecFileItemView).mCurrentVo!!.originName)
        // The cell thumbnail is 120x90, three quarters of the 160x120 source on each side.
        assertEquals("120x90", bitmapSize(cells[0].findViewById(R.id.album_item_img)))
        assertEquals(activity.getString(R.string.yesterday), cells[1].findViewById<TextView>(R.id.album_divider_item_title).text)
        assertEquals("old.jpg", (cells[2] as SecFileItemView).mCurrentVo!!.originName)
    }

    @Test
    fun pickedFileThatIsNoPictureIsRefused() {
        val doc = File(pub(Environment.DIRECTORY_DOCUMENTS), "a.txt")
        doc.parentFile!!.mkdirs()
        doc.writeText("text")
        import(doc)

        assertEquals(activity.getString(R.string.import_file_onlyimg), ShadowToast.getTextOfLatestToast())
        // A refused file stays where it was, and the album stays empty.
        assertTrue(doc.exists())
        assertTrue(activity.findViewById<View>(R.id.album_empty_view).isShown)
    }

    @Test
    fun viewerExportRestoresTheOriginal() {
        val sec = openAlbumViewer()
        click(R.id.sec_pho_menu_export)
        click(R.id.ll_pop_sure)

        val origin = File(pub(Environment.DIRECTORY_PICTURES), "v.jpg")
        // Export writes under the original name in Pictures, and a width of 160 means the full
        // image came back.
        assertEquals(160, BitmapFactory.decodeFile(origin.path).width)
        assertFalse(sec.exists())
        assertEquals(activity.getString(R.string.file_exported_to) + ":" + origin.path, ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.sec_photo_view) == null)
        assertTrue(activity.findViewById<View>(R.id.album_empty_view).isShown)
    }

    @Test
    fun viewerShareLeavesNoCopyInPublicStorage() {
        // the public DCIM folder, as a device has it
        val dcim = File(pub(""), Environment.DIRECTORY_DCIM).apply { mkdirs() }
        openAlbumViewer()
        click(R.id.sec_pho_menu_share)

        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
        // Sharing sends ACTION_SEND yet writes nothing into DCIM.
        assertEquals(0, dcim.list()!!.size)
    }

    @Test
    fun viewerDeleteRemovesThePicture() {
        val sec = openAlbumViewer()
        click(R.id.sec_pho_menu_del)
        click(R.id.ll_pop_sure)

        assertFalse(sec.exists())
        assertTrue(activity.findViewById<View>(R.id.sec_photo_view) == null)
        assertTrue(activity.findViewById<View>(R.id.album_empty_view).isShown)
    }

    @Test
    fun picturesListHoldsSecuredAndDownloadedPicturesAndLongPressDeletes() {
        val sec = secured("s.jpg", daysAgo = 1)
        // a downloaded picture that the host's media store holds, with a thumbnail of its own
        val row = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "d.jpg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "SecDownload/")
        })!!
        // The row's DATA column gives the path, and a real JPEG is written there.
        val down = picture(activity.contentResolver.query(row, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
            .use { it.moveToFirst(); File(it.getString(0)) })
        // The media store's path must match the app's download folder, or the list would not find
        // the file.
        assertEquals(SecFileUtil.getDownloadDir() + down.name, down.path)
        // The downloaded row's thumbnail is expected from this 40x40 stub, and the secured row's
        // from its packed 120x90 one.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565))
        // A text file in the same folder, which the pictures list must leave out.
        File(down.parent, "n.txt").writeText("text")
        FileListPageView.show(activity, TYPE_PICTURE)
        settle()

        val rows = list(R.id.files_list_view)
        // The download, dated today, comes before s.jpg, dated a day back.
        assertEquals(listOf(down.name, "s.jpg"), rows.map { it.findViewById<TextView>(R.id.files_item_title).text.toString() })
        assertEquals("40x40", bitmapSize(rows[0].findViewById(R.id.files_item_img)))
        assertEquals("120x90", bitmapSize(rows[1].findViewById(R.id.files_item_img)))

        // rows[1] is the secured picture.
        rows[1].performLongClick()
        settle()
        click(R.id.ll_pop_sure)
        assertFalse(sec.exists())
        assertEquals(1, list(R.id.files_list_view).size)

        list(R.id.files_list_view)[0].performClick()
        settle()
        // The remaining download opens in the viewer at full size, and a tap on the photo closes
        // it.
        assertEquals("160x120", bitmapSize(activity.findViewById(R.id.sec_photo_view)))
        click(R.id.sec_photo_view)
        assertTrue(activity.findViewById<View>(R.id.sec_photo_view) == null)
    }

    @Test
    fun otherListOpensAFileByItsTypeWithTheHostsViewer() {
        // The other-files list finds this in the download folder.
        val txt = File(SecFileUtil.getDownloadDir(), "n.txt")
        txt.parentFile!!.mkdirs()
        txt.writeText("text")
        FileListPageView.show(activity, TYPE_OTHER)
        settle()

        list(R.id.files_list_view)[0].performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The type comes from the .txt name.
        assertEquals("text/plain", view.type)
        assertEquals("n.txt", view.data!!.lastPathSegment)
    }

    @Test
    fun readingEncodedFilesLeavesThemClosed() {
        val sec = secured("c.jpg")
        val notJson = File(SecFileUtil.getSafeDir() + "n.sec")
        // The header bytes from toByteArray(4) are followed by text that is no JSON, so
        // parseFileInfo must throw.
        notJson.writeBytes(SecFileUtil.toByteArray(4) + "meta".toByteArray())

        val info = SecFileUtil.parseFileInfo(sec.path)
        // The thumbnail is read after metaSize bytes, and the body after metaSize plus thumbSize,
        // for originSize bytes.
        SecFileUtil.getThumb(sec.path, info.getInt("metaSize"), info.getInt("thumbSize"))
        SecFileUtil.getFileByteArray(sec.path, info.getInt("metaSize") + info.getInt("thumbSize"), info.getLong("originSize"))
        assertThrows(JSONException::class.java) { SecFileUtil.parseFileInfo(notJson.path) }
        // the files this process holds open
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { Files.readSymbolicLink(it.toPath()).toString() }.getOrNull() }
        // Neither file may still be open, not even after the parse that threw.
        assertEquals(emptyList<String>(), open.filter { it == sec.canonicalPath || it == notJson.canonicalPath })
    }

    @Test
    fun itemsWithEqualTimesSortNewestFirst() {
        // several pictures for each of three times, in the order a folder may list them
        val times = (0 until 32).map { (it % 3).toLong() }
        // The 32 items hold eleven 0s, eleven 1s and ten 2s.
        val items = times.map { t -> SecFileItemVo(SEC_ITEM_TYPE_FILE).apply { lastModify = t } }.toMutableList()
        items.sort()
        // After sorting, expected are ten 2s, then eleven 1s, then eleven 0s, with equal times
        // kept together.
        assertEquals(times.sortedDescending(), items.map { it.lastModify })
    }

    @Test
    fun picturesListShowsTheSafeFolderBeforeAnyDownloadFolderExists() {
        secured("s.jpg")
        // The download folder is absent, yet the secured picture must still be listed and the
        // empty view hidden.
        assertFalse(File(SecFileUtil.getDownloadDir()).exists())
        FileListPageView.show(activity, TYPE_PICTURE)
        settle()

        assertEquals(1, list(R.id.files_list_view).size)
        assertFalse(activity.findViewById<View>(R.id.files_empty_view).isShown)
    }
}
