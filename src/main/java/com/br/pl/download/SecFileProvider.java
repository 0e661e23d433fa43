/*
 * Subclass of the support-library FileProvider that adds nothing, so it inherits content-URI file
 * sharing unchanged.
 */
package com.br.pl.download;

import android.support.v4.content.FileProvider;

public class SecFileProvider extends FileProvider {
}
