/*
 * Static helpers that move images between Base64 text, byte arrays, files and Bitmaps, and shrink
 * them to a target box. The path overload of getSmallBitmap first reads only the file's bounds,
 * then decodes at a power-of-two sample size, then hands the result to the Bitmap overload for the
 * exact fit. getByteArray and saveFile both write JPEG at quality 90.
 */
package com.base.sdkbaselib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Decodes a Base64 image; null when it is not one.
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64.trim(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scales src down to fit in width x height, keeping its aspect; null when src is null.
     */
    public static Bitmap getSmallBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        // The scale is capped at 1, so a small image is never enlarged: a 400x200 source for a
        // 100x100 box gives min(0.25, 0.5) = 0.25, so 100x50.
        float scale = Math.min(1f, Math.min((float) width / src.getWidth(), (float) height / src.getHeight()));
        // Rounding can give 0 for a very thin image, and createScaledBitmap rejects a zero side,
        // so each side is kept at least one pixel.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /**
     * Decodes the image file at path, sampled and scaled to fit in width x height; null when it
     * can't be decoded.
     */
    public static Bitmap getSmallBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight. A size that is not positive means the file is missing or is not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the image at double that sample would still cover the box in
        // both directions. A 4000x3000 file for a 1000x1000 box stops at 2, since 3000/4 = 750 <
        // 1000. It decodes at 2000x1500, which the final scale brings to 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // decodeFile can still return null here, and the Bitmap overload passes that null through.
        return getSmallBitmap(BitmapFactory.decodeFile(path, options), width, height);
    }

    public static byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null bitmap yields an empty array rather than an exception.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return out.toByteArray();
    }

    public static Bitmap getBitmapFromBytes(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void saveFile(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        // A bare file name has no parent, so nothing is created. If the directories can't be made,
        // the FileOutputStream below throws IOException.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
