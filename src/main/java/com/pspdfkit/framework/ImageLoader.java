package com.pspdfkit.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loader that loads images from a {@link Uri}.
 */
public final class ImageLoader {

    /** Result of {@link #loadImage(Context, Uri, int)}. */
    public static final class EncodedImage {
        /** Encoded image data (JPEG). */
        @NonNull public final byte[] data;
        /** Width of the image in pixels, before the requested rotation is applied. */
        public final int width;
        /** Height of the image in pixels, before the requested rotation is applied. */
        public final int height;

        public EncodedImage(@NonNull byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    private static final int DEFAULT_COMPRESSION_RATE = 99;

    private static final int DEFAULT_MAX_SIZE = 2048;

    /**
     * Load the image at the given uri into memory as JPEG-encoded byte array.
     *
     * A JPEG image that needs no scaling and no EXIF orientation change is returned as is. Any other image
     * is downscaled to at most 2048px on each axis if needed and re-encoded as JPEG with image quality set to 99%.
     *
     * @param context the {@link Context} used for loading the image.
     * @param uri the {@link Uri} of the file to load.
     * @param rotationInDegrees the rotation of the image in degrees. Rotation will be applied clockwise.
     *     EXIF information of the 'uri' are taken into account and will be applied before rotation.
     * @return the JPEG-encoded, potentially downscaled and rotated image data, along with its dimensions.
     * @throws IOException if any IO error occurs while loading and processing the image.
     */
    @NonNull
    public static EncodedImage loadImage(@NonNull Context context, @NonNull Uri uri, int rotationInDegrees) throws IOException {
        final ContentResolver contentResolver = context.getContentResolver();

        // Only trims full turns; a negative input stays negative, e.g. -450 becomes -90, which
        // postRotate treats as counter-clockwise.
        rotationInDegrees %= 360;

        BitmapFactory.Options options;
        int w, h;

        {
            // First pass reads only bounds and MIME type; the stream is then consumed, so the
            // pixel decode opens a second one below.
            InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream == null) { throw new IOException("Could not open image input stream: " + uri); }
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            w = options.outWidth;
            h = options.outHeight;
        }

        // Obtain maximum dimensions without rescaling and EXIF information of the image.
        final int maxWidth = Math.min(DEFAULT_MAX_SIZE, w);
        // Equal to w and h whenever the image already fits within 2048px, which is what the
        // pass-through check relies on.
        final int maxHeight = Math.min(DEFAULT_MAX_SIZE, h);

        final InputStream inputStream = contentResolver.openInputStream(uri);
        if (inputStream == null) { throw new IOException("Could not open image input stream: " + uri); }

        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        // EXIF orientation is read only for JPEGs, and only when the uri resolves to a file path;
        // any failure falls back to normal orientation.
        if ("image/jpeg".equals(options.outMimeType)) {
            try {
                final String filePath = ContentUtils.getFilePath(context, uri);
                if (filePath != null) {
                    exifOrientation = getExifOrientation(filePath);
                }
            } catch (Throwable e) {
                PDFLog.logError(5, "JpegUtils", e, "Can't read exif orientation data");
            }
        }

        final byte[] data;

        // If this is a JPEG and it doesn't need resampling or orientation changes, we can just return it as is.
        if ("image/jpeg".equals(options.outMimeType) &&
                w == maxWidth && h == maxHeight &&
                exifOrientation == ExifInterface.ORIENTATION_NORMAL)
        {
            data = ContentUtils.readFully(inputStream);
            inputStream.close();
        } else {
            // Otherwise, we rescale the image and compress it into a JPEG.
            options = new BitmapFactory.Options();
            // Smallest integer factor that brings both axes within the limits, e.g. 5000x3000
            // gives max(ceil(5000/2048), ceil(3000/2048)) = max(3, 2) = 3.
            final int sampleSize = (int) Math.max(
                    Math.ceil(w / (float) maxWidth),
                    Math.ceil(h / (float) maxHeight));
            // Rounded up to the next power of two, so 3 becomes 4 and 5000x3000 decodes at about
            // 1250x750; a power of two already stays unchanged.
            options.inSampleSize = Integer.highestOneBit(sampleSize);
            if (options.inSampleSize != sampleSize) {
                options.inSampleSize *= 2;
            }

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            inputStream.close();
            if (bitmap == null) { throw new IOException("Could not decode image: " + uri); }

            // The decoded size can differ from w/h divided by the sample size, so the real bitmap
            // dimensions are re-read.
            w = bitmap.getWidth();
            h = bitmap.getHeight();

            final int targetWidth = Math.min(DEFAULT_MAX_SIZE, w);
            final int targetHeight = Math.min(DEFAULT_MAX_SIZE, h);

            // After power-of-two sampling both axes are normally within 2048, so this branch
            // rarely runs; it also applies the EXIF orientation.
            if (w != targetWidth || h != targetHeight) {
                final RectF srcRect = new RectF(0, 0, w, h);
                final RectF dstRect = new RectF(0, 0, targetWidth, targetHeight);

                Matrix resizeMatrix = new Matrix();
                resizeMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                applyExifOrientation(resizeMatrix, exifOrientation);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, resizeMatrix, true);

                w = bitmap.getWidth();
                h = bitmap.getHeight();
            } else if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
                Matrix flipMatrix = new Matrix();
                applyExifOrientation(flipMatrix, exifOrientation);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, flipMatrix, true);

                w = bitmap.getWidth();
                h = bitmap.getHeight();
            }

            // Applied after EXIF orientation, so the requested rotation is relative to the upright
            // image.
            if (rotationInDegrees != 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotationInDegrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
            }

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESSION_RATE, baos);
            bitmap.recycle();

            data = baos.toByteArray();
        }

        // w and h are read before the extra rotation, so a 90 or 270 degree turn leaves them
        // swapped relative to the encoded data.
        return new EncodedImage(data, w, h);
    }

    /** Read the value of `ExifInterface.TAG_ORIENTATION` or `1` as a fallback.**/
    private static int getExifOrientation(@NonNull String path) {
        int orientation;
        try {
            final ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        // Zero is ORIENTATION_UNDEFINED; mapping it to normal keeps the JPEG pass-through path
        // available.
        if (orientation == 0) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        return orientation;
    }

    /** Apply {@link android.media.ExifInterface#TAG_ORIENTATION} to the given matrix.**/
    private static void applyExifOrientation(@NonNull Matrix matrix, int orientation) {
        // Each transform is post-applied, so cases with two steps rotate first and mirror second;
        // unknown values leave the matrix untouched.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                break;
        }
    }
}
