/*
 * Decodes images from files or resources at reduced size to save memory. A bounds-only first pass
 * reads the dimensions, calculateInSampleSize picks a power-of-two subsampling factor, and a
 * second pass decodes with it. decodeScaledResource then stretches the subsampled result to
 * exactly the requested size.
 */
package com.galsario.remote.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {
    /**
     * Decode and sample down a bitmap from a file to the requested width and height.
     */
    public static Bitmap decodeFileSampled(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.outHeight = reqHeight;
        options.outWidth = reqWidth;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeScaledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        Bitmap b = decodeSampledResource(res, resId, reqWidth, reqHeight);
        if (b != null) {
            // Scales to exactly reqWidth by reqHeight with filtering, so the aspect ratio changes
            // whenever it differs from the request.
            b = Bitmap.createScaledBitmap(b, reqWidth, reqHeight, true);
        }
        return b;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Picks the largest power of two that keeps both decoded sides at least as large as
        // requested. Example: 4000x3000 with 400x300 requested gives halves 2000 and 1500. The
        // factor doubles to 2, 4 and 8, then stops because 1500/8=187 is not above 300. The result
        // is 8, which decodes to 500x375. An image already within the request returns 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
