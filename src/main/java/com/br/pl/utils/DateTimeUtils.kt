/*
 * Converts between epoch times and formatted date strings with SimpleDateFormat, using the default
 * time zone and locale.
 */
package com.br.pl.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

object DateTimeUtils {
    @SuppressLint("SimpleDateFormat")
    fun timeStamp2Date(
        ts: Long,
        format: String?
    ): String {
        var format = format
        // A null or empty pattern falls back to the full date-time pattern.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss"
        }
        return SimpleDateFormat(format).format(Date(ts))
    }

    @SuppressLint("SimpleDateFormat")
    fun date2TimeStamp(
        date_str: String,
        format: String
    ): String {
        try {
            val sdf =
                SimpleDateFormat(format)
            // parse yields milliseconds, but seconds are returned, unlike the millisecond input of
            // timeStamp2Date; any failure gives "".
            return (sdf.parse(date_str).time / 1000).toString() + ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun timeStamp(): String {
        return (System.currentTimeMillis() / 1000).toString()
    }
}
