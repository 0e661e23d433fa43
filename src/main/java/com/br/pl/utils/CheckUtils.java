/*
 * Whole-string match against the platform's web URL pattern; null gives false.
 */
package com.br.pl.utils;

import android.util.Patterns;

public class CheckUtils {

    public static boolean isURL(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
