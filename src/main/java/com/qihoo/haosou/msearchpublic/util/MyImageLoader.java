/*
 * Loads a local image file as a Bitmap that fits a target size, rotated according to its EXIF
 * orientation, and can also encode the result as JPEG bytes. The String overload of
 * getCompressedBitmap drives the whole chain. getLocalImage reads the bounds, fits them into the
 * target with getDisplaySize, decodes a power-of-two downsample and applies the getMatrix
 * rotation. The Bitmap overload then scales that result down if it still overflows. The loading
 * flag is shared by all these steps and checked between them, so after stopLoading the remaining
 * steps are skipped and null comes back; nothing sets it back to true for this instance.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MyImageLoader {
    /**
     * Starts true and is read before each decode step; once stopLoading clears it, it stays false
     * for the life of this loader.
     */
    private Boolean loading = true;

    public void stopLoading() {
        synchronized (loading) {
            loading = false;
        }
    }

    /**
     * Immutable pixel width and height, used both for an image's real bounds and for the area it
     * must fit into.
     */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Decodes only the file header (inJustDecodeBounds), so no pixel memory is allocated; returns
     * null when the path is null or loading has been stopped.
     */
    public Size getLocalImageSize(String imagePath) {
        Size imageSize = null;
        if (imagePath != null && loading == true) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (loading == true) {
                BitmapFactory.decodeFile(imagePath, options);
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                imageSize = new Size(imageWidth, imageHeight);
            }
        }
        return imageSize;
    }

    /**
     * Finds the largest power of two that still leaves both halved sides above the request.
     * Example: a 4000x3000 image with a 1000x750 request has halves 2000x1500; at 1 both exceed,
     * so it doubles to 2; then 2000/2 = 1000 is not above 1000, so the loop stops and returns 2,
     * decoding to 2000x1500. An image already within the request keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            try {
                // Calculate the largest inSampleSize value that is a power of 2
                // and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            } catch (ArithmeticException e) {
                if (inSampleSize != 1) {
                    inSampleSize = inSampleSize / 2;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Fits imageSize inside imageViewSize keeping its aspect ratio and never enlarging. If only
     * one side is too large it is clamped and the other side scaled by the same ratio. Integer
     * division truncates, and any exception, such as a null argument, yields null.
     */
    public Size getDisplaySize(Size imageViewSize, Size imageSize) {
        try {
            if (imageSize.width <= imageViewSize.width
                    && imageSize.height <= imageViewSize.height) {
                return imageSize;
            } else if (imageSize.width > imageViewSize.width
                    && imageSize.height <= imageViewSize.height) {
                return new Size(
                        imageViewSize.width, imageSize.height
                                * imageViewSize.width / imageSize.width);
            } else if (imageSize.width <= imageViewSize.width
                    && imageSize.height > imageViewSize.height) {
                return new Size(imageSize.width * imageViewSize.height
                        / imageSize.height, imageViewSize.height);
            } else if (imageSize.width > imageViewSize.width
                    && imageSize.height > imageViewSize.height) {
                // Both sides overflow, so it tries width first. Example: 4000x3000 into 1080x1920
                // gives tempHeight = 3000*1080/4000 = 810, which fits, so the result is 1080x810;
                // otherwise height is clamped instead.
                int tempHeight = imageSize.height * imageViewSize.width
                        / imageSize.width;
                if (tempHeight <= imageViewSize.height) {
                    return new Size(imageViewSize.width, tempHeight);
                } else {
                    return new Size(imageSize.width * imageViewSize.height
                            / imageSize.height, imageViewSize.height);
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Decodes twice: a bounds-only pass to pick inSampleSize against sampleSize, then the real
     * pixels. The result can stay larger than sampleSize, as in the 2000x1500 example above,
     * because sampling only divides by powers of two. Returns null for null arguments, a stopped
     * loader or an undecodable file.
     */
    public Bitmap decodeSampledBitmapFromLocalFile(String picLocalPath,
            Size sampleSize) {
        Bitmap bitmap = null;
        if (sampleSize != null && picLocalPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (loading == true) {
                BitmapFactory.decodeFile(picLocalPath, options);
                options.inSampleSize = calculateInSampleSize(options,
                        sampleSize.width, sampleSize.height);
                options.inJustDecodeBounds = false;
                if (loading == true) {
                    bitmap = BitmapFactory.decodeFile(picLocalPath,
                            options);
                }
            }
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to a 90, 180 or 270 degree rotation. Every other tag value, an
     * unreadable file or a stopped loader leaves the angle at 0, giving an identity matrix.
     */
    public Matrix getMatrix(String picLocalPath) {
        ExifInterface exifInterface = null;
        int orientation = 0;
        try {
            if (loading == true) {
                exifInterface = new ExifInterface(picLocalPath);
            }
        } catch (IOException e) {
        }
        if (exifInterface != null) {
            int orientationTag = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 0);
            switch (orientationTag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return matrix;
    }

    /**
     * Runs size, fit, decode and rotate in that order, checking loading before each, so a stop
     * takes effect between steps. Returns null on a null argument, a stopped loader or a failed
     * decode; a null displaySize also ends in null because the decode step rejects it.
     */
    public Bitmap getLocalImage(String picLocalPath, Size screenSize) {
        Bitmap rotatedBitmap = null;
        if (picLocalPath != null && screenSize != null && loading == true) {
            Size imageSize = getLocalImageSize(picLocalPath);
            if (loading == true) {
                Size displaySize = getDisplaySize(screenSize, imageSize);
                if (loading == true) {
                    Bitmap decodedBitmap = decodeSampledBitmapFromLocalFile(
                            picLocalPath, displaySize);
                    // createBitmap can return its source bitmap unchanged, so decodedBitmap is recycled
                    // only when a distinct copy was made.
                    if (loading == true && decodedBitmap != null) {
                        // Copying the full bounds through the rotation matrix gives the rotated
                        // bitmap; for 90 or 270 degrees its width and height are swapped.
                        rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0,
                                decodedBitmap.getWidth(), decodedBitmap.getHeight(),
                                getMatrix(picLocalPath), true);
                        if (decodedBitmap != rotatedBitmap) {
                            if (decodedBitmap != null) {
                                decodedBitmap.recycle();
                            }
                        }
                    }
                }
            }
        }
        return rotatedBitmap;
    }

    /**
     * Uniformly scales the bitmap down so it fits fitScreenSize; a bitmap that already fits is
     * returned as the same object, and a null bitmap or size gives null. The input bitmap is not
     * recycled here, so the caller still owns it.
     */
    public Bitmap getCompressedBitmap(Bitmap bitmap,
            MyImageLoader.Size fitScreenSize, int compressedQuality) {
        if (bitmap != null && fitScreenSize != null) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            if (originalWidth > fitScreenSize.width
                    || originalHeight > fitScreenSize.height) {
                if (originalWidth > fitScreenSize.width
                        && originalHeight <= fitScreenSize.height) {
                    matrix.setScale(1.0f * fitScreenSize.width / originalWidth,
                            1.0f * fitScreenSize.width / originalWidth);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
                            originalHeight, matrix, true);
                } else if (originalWidth <= fitScreenSize.width
                        && originalHeight > fitScreenSize.height) {
                    matrix.setScale(1.0f * fitScreenSize.height / originalHeight,
                            1.0f * fitScreenSize.height / originalHeight);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
                            originalHeight, matrix, true);
                } else if (originalWidth > fitScreenSize.width
                        && originalHeight > fitScreenSize.height) {
                    // When both sides overflow, the smaller ratio wins so both fit. Example:
                    // 2000x3000 into 1080x1920 gives widthScale 0.54 and heightScale 0.64, so 0.54
                    // is used and the result is 1080x1620.
                    float widthScale = 1.0f * fitScreenSize.width / originalWidth;
                    float heightScale = 1.0f * fitScreenSize.height / originalHeight;
                    if (widthScale > heightScale) {
                        matrix.setScale(heightScale, heightScale);
                    } else {
                        matrix.setScale(widthScale, widthScale);
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
                            originalHeight, matrix, true);
                }
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Loads, fits and rotates, then scales, then JPEG-encodes at compressedQuality (0 to 100, as
     * Bitmap.compress takes it). Both intermediate bitmaps are recycled before returning, so the
     * caller receives only bytes, or null when no bitmap could be produced.
     */
    public byte[] getCompressedBitmap(String picLocalPath, Size fitScreenSize,
            int compressedQuality) {
        Bitmap localBitmap = getLocalImage(picLocalPath, fitScreenSize);
        Bitmap scaledBitmap = getCompressedBitmap(localBitmap, fitScreenSize,
                compressedQuality);
        // When no scaling was needed, scaledBitmap is localBitmap itself and must survive until it
        // has been compressed, so recycling happens here only for a distinct copy.
        if (localBitmap != scaledBitmap) {
            if (localBitmap != null) {
                localBitmap.recycle();
            }
        }
        if (scaledBitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG,
                    compressedQuality, baos);
            scaledBitmap.recycle();
            return baos.toByteArray();
        }
    }
}
