package cn.cydevex.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Decoding, scaling, rotating and saving photos.
 */
public class Util {

    /**
     * The largest power of two by which a srcW x srcH image can be subsampled while its longer
     * side stays at least maxSide; 1 when it is no longer than that already.
     */
    private static int sampleSizeFor(int srcW, int srcH, int maxSide) {
        int side = Math.max(srcW, srcH);
        int sample = 1;
        // Powers of two only. For 4000x3000 with maxSide 1000 this gives 4, since 4000/8 = 500 is
        // under 1000. A maxSide of 0 or less gives 1.
        while (maxSide > 0 && side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /** BitmapFactory.decodeFile that answers null instead of throwing, also when memory runs out. */
    public static Bitmap decodeFileUnthrow(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes a photo no larger than maxSide on its longer side, turned upright by its EXIF orientation. */
    public static Bitmap loadImage(String path, int maxSide) {
        Bitmap bmp = decodeSampled(path, maxSide);
        if (bmp == null) {
            return null;
        }
        // Sampling leaves the longer side at maxSide or more but under twice that; rotateAndScale
        // then brings it down to maxSide.
        return rotateAndScale(bmp, readExifDegree(path), maxSide);
    }

    /** Writes bmp to file in the given format and quality, making the parent folder; false on any failure. */
    public static boolean saveBitmap2file(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports false when it cannot write; the stream is closed either way.
            return bmp.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /** Saves src as a JPEG at the given quality, upright and no larger than maxSide on its longer side. */
    public static boolean compressPicture(File src, File dst, int quality, int maxSide) {
        Bitmap bmp = loadImage(src.getAbsolutePath(), maxSide);
        if (bmp == null) {
            return false;
        }
        boolean ok = saveBitmap2file(bmp, dst, Bitmap.CompressFormat.JPEG, quality);
        // The decoded bitmap is only needed for writing, so it is freed at once.
        bmp.recycle();
        return ok;
    }

    /** An upright square thumbnail of side size, cut from the middle of the photo. */
    public static Bitmap getPhotoFileRectangleThumbnail(String path, float size) {
        int side = Math.round(size);
        Bitmap bmp = decodeSampled(path, side);
        if (bmp == null) {
            return null;
        }
        // MAX_VALUE means rotate only and never scale, so the crop keeps all the sampled detail.
        bmp = rotateAndScale(bmp, readExifDegree(path), Integer.MAX_VALUE);
        // Crops the centre square and scales it to side; OPTIONS_RECYCLE_INPUT recycles the
        // rotated input.
        return ThumbnailUtils.extractThumbnail(bmp, side, side, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** An upright thumbnail of the whole photo that fits within maxWidth x maxHeight. */
    public static Bitmap getPhotoFileThumbnail(String path, int maxWidth, int maxHeight) {
        // The longer side is capped by the larger bound first. For example, 800x400 with bounds
        // 200x400 loads as 400x200, and the scale below, 0.5, gives 200x100.
        Bitmap bmp = loadImage(path, Math.max(maxWidth, maxHeight));
        if (bmp == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight()));
        if (scale >= 1f) {
            return bmp;
        }
        Bitmap out = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        // createScaledBitmap may return bmp itself, and recycling it then would destroy the
        // result.
        if (out != bmp) {
            bmp.recycle();
        }
        return out;
    }

    /** The largest centred circle of bmp on a transparent square; recycles bmp when recycleSrc. */
    public static Bitmap toRoundBitmap(Bitmap bmp, boolean recycleSrc) {
        if (bmp == null) {
            return null;
        }
        int side = Math.min(bmp.getWidth(), bmp.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask; SRC_IN then keeps bitmap pixels only where the
        // circle is opaque.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Takes the centre square of the source: 400x300 gives left 50, top 0 and side 300.
        int left = (bmp.getWidth() - side) / 2;
        int top = (bmp.getHeight() - side) / 2;
        canvas.drawBitmap(bmp, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        if (recycleSrc) {
            bmp.recycle();
        }
        return out;
    }

    public static Bitmap rotateAndScale(Bitmap bmp, int degree, int maxSide) {
        return rotateAndScale(bmp, degree, maxSide, true);
    }

    /**
     * bmp turned by degree and scaled down so its longer side is at most maxSide. bmp itself comes
     * back when nothing is to be done or memory runs out; otherwise bmp is recycled when recycleSrc.
     */
    public static Bitmap rotateAndScale(Bitmap bmp, int degree, int maxSide, boolean recycleSrc) {
        if (bmp == null) {
            return null;
        }
        int side = Math.max(bmp.getWidth(), bmp.getHeight());
        // Only ever scales down: a longer side of 2000 with maxSide 500 gives 0.25.
        float scale = side > maxSide ? (float) maxSide / side : 1f;
        // A degree of 360, -360 or any other multiple of 360 counts as no turn.
        if (degree % 360 == 0 && scale == 1f) {
            return bmp;
        }
        Matrix m = new Matrix();
        // A uniform scale and a rotation commute, so their order does not change the result.
        m.postScale(scale, scale);
        m.postRotate(degree);
        Bitmap out;
        try {
            out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            // When memory runs out, the input comes back unrotated and unscaled, possibly larger
            // than maxSide.
            return bmp;
        }
        // createBitmap can return bmp itself, which must not be recycled then.
        if (recycleSrc && out != bmp) {
            bmp.recycle();
        }
        return out;
    }

    /** The clockwise turn in degrees that the EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int getExifDegree(ExifInterface exif) {
        // A missing tag reads as normal, and mirrored orientations also give 0 here.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** When the photo was taken, from EXIF DateTime in local time; 0 when it has none or it can't be read. */
    public static long getExifDateMillis(ExifInterface exif) {
        String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
        if (date == null) {
            return 0;
        }
        try {
            // Locale.US fixes how the digits are parsed. EXIF DateTime carries no zone, so the
            // default time zone applies.
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without decoding any pixels.
        options.inJustDecodeBounds = true;
        decodeFileUnthrow(path, options);
        // A size of 0 or less means the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSizeFor(options.outWidth, options.outHeight, maxSide);
        return decodeFileUnthrow(path, options);
    }

    private static int readExifDegree(String path) {
        try {
            // Unreadable EXIF counts as upright.
            return getExifDegree(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }
}
