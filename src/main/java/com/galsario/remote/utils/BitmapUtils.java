package com.galsario.remote.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Calculates a power-of-two inSampleSize for BitmapFactory.Options.
     *
     * @param someOptions BitmapFactory.Options filled by a decode with inJustDecodeBounds set to true.
     * @param targetW the target width.
     * @param targetH the target height.
     * @return the inSampleSize to be used in BitmapFactory.Options.
     */
    private static int calculateInSampleSize(BitmapFactory.Options someOptions, int targetW, int targetH) {
        // raw height and width of image
        final int height = someOptions.outHeight;
        final int width = someOptions.outWidth;
        // A sample size of 1 decodes at full resolution. If the bounds decode failed, outWidth and
        // outHeight are -1, so the value stays 1.
        int inSampleSize = 1;

        if(width > targetW || height > targetH) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while(((halfHeight / inSampleSize) > targetH) && ((halfWidth / inSampleSize) > targetW)) {
                // Example: a 4000x3000 image with a 500x500 target halves to 2000x1500. The size
                // goes 1 -> 2 -> 4, then stops because 1500/4 = 375 is not above 500. The result
                // is 4, which decodes at 1000x750, never below the target.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Reads a subsampled bitmap from the specified file.
     *
     * @param filePath the path to the stored bitmap image.
     * @param targetW the target width.
     * @param targetH the target height.
     * @return the bitmap from the stored file.
     */
    public static Bitmap decodeSampledFile(String filePath, int targetW, int targetH) {
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight, so
        // no pixel memory is allocated.
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, targetW, targetH);
        // Must be cleared before the second decode, otherwise that decode would again return no
        // bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Reads a subsampled bitmap from the specified resource.
     *
     * @param resources used to read the resources for decoding.
     * @param resourceId the resource that will be decoded.
     * @param targetW the target width.
     * @param targetH the target height.
     * @return the bitmap from the specified resource.
     */
    public static Bitmap decodeSampledResource(Resources resources, int resourceId, int targetW, int targetH) {
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);

        options.inSampleSize = calculateInSampleSize(options, targetW, targetH);
        options.inJustDecodeBounds = false;

        options.outHeight = targetH;
        options.outWidth = targetW;

        return BitmapFactory.decodeResource(resources, resourceId, options);
    }

    /**
     * Reads a bitmap from the specified resource and scales it to the specified width and height.
     *
     * @param resources used to read the resources for decoding.
     * @param resourceId the resource that will be decoded.
     * @param targetW the target width.
     * @param targetH the target height.
     * @return the scaled bitmap, or null if decoding failed.
     */
    public static Bitmap decodeScaledResource(Resources resources, int resourceId, int targetW, int targetH) {
        Bitmap sourceBitmap = decodeSampledResource(resources, resourceId, targetW, targetH);
        // createScaledBitmap stretches to exactly targetW x targetH, so the aspect ratio is not
        // kept. A failed decode yields null instead.
        Bitmap scaledBitmap = (sourceBitmap == null) ? null : Bitmap.createScaledBitmap(sourceBitmap, targetW, targetH, true);

        return scaledBitmap;
    }
}
