package com.garbenex.tjjnPublic.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

/**
 * Input checks for contact numbers and the photo helpers of the upload forms.
 */
public class AppUtils {

    /** Mainland mobile number: 11 digits, 1 then 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Landline: optional area code 0xx or 0xxx (with or without "-"), then a 7- or 8-digit number. */
    private static final Pattern LANDLINE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
    /** JPEG quality of uploaded photos. */
    private static final int JPEG_QUALITY = 80;

    /**
     * Whether the text (spaces around it ignored) is a mainland mobile number, e.g. 13812345678.
     */
    public static boolean checkPhoneNumber(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    /**
     * Whether the text (spaces around it ignored) is a landline number, area code optional,
     * e.g. 0531-88888888, 053188888888 or 88888888.
     */
    public static boolean checkZJNumber(String number) {
        return number != null && LANDLINE.matcher(number.trim()).matches();
    }

    /**
     * The bitmap as JPEG, Base64-encoded (android.util.Base64.DEFAULT, the encoding the app also
     * decodes server images with). A null bitmap (e.g. an unreadable gallery file) gives "", which
     * the forms treat as "no photo".
     */
    public static String getBitmapByte(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * A copy of the bitmap scaled to newWidth x newHeight pixels (used for the 80x80 previews).
     */
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
