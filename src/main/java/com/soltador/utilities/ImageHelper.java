/*
 * Resolves content and file Uris to file system paths, names and copies files, and loads, scales,
 * rotates, crops, converts and saves Bitmaps. getPath sorts a Uri by its document provider
 * authority. It then builds a path directly, reads the _data column through getDataColumn, or, for
 * downloads without that column, copies the content into a uniquely named file in the cache
 * documents folder via getFileName, generateFileName and saveFileFromUri. The size getters scale
 * fixed pixel sizes by the screen's longer side, read once when the class loads.
 * replaceGreyWithWhite writes its result back into the bitmap it is given rather than returning
 * one.
 */
package com.soltador.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.icu.util.ULocale;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageHelper {
  /**
   * Name of the subfolder of the app cache directory that getDocumentCacheDir creates and that
   * getPath copies download documents into.
   */
  public static final String DOCUMENTS_DIR = "documents";
  private static final String TAG = ImageHelper.class.getSimpleName();
  /**
   * Extension used by the no-argument generateFilename; it matches the PNG COMPRESSION_FORMAT used
   * by storeImage and getBytes.
   */
  private static final String FILE_SUFFIX = "png";

  /**
   * Screen size, in pixels along the longer side, at which the IMAGE_SIZE_ values below are used
   * unchanged; other screens scale them by their longer side divided by this.
   */
  private static final float IMAGE_SIZE_REFERENCE = 1280;
  private static final int IMAGE_SIZE_THUMBNAIL = 200;
  private static final int IMAGE_SIZE_RESULT = 600;
  private static final int IMAGE_SIZE_REPORT = 600;
  private static final int IMAGE_SIZE_MACHINE = 300;
  private static final int IMAGE_SIZE_LOGO = 200;
  private static final int IMAGE_SIZE_MEASUREMENT_MINI = 300;
  /**
   * For PNG, Bitmap.compress ignores the quality value and the output is lossless.
   */
  private static final int QUALITY = 100;
  private static final Bitmap.CompressFormat COMPRESSION_FORMAT = Bitmap.CompressFormat.PNG;
  /**
   * The screen metrics are read once, in the static block below, when the class is loaded.
   */
  private static final int sScreenWidth;
  private static final int sScreenHeight;
  private static final float sSCreenMaxSize;

  static {
    // Resources.getSystem() gives whole-screen metrics without a Context, so the static size
    // getters can use them.
    final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    sScreenWidth = metrics.widthPixels;
    sScreenHeight = metrics.heightPixels;
    // Keeping the longer side makes the scale factor the same in portrait and landscape.
    sSCreenMaxSize = Math.max(sScreenWidth, sScreenHeight);

    Log.i(TAG, "Screen width: " + sScreenWidth + " height: " + sScreenHeight);
  }

  /**
   * Ratio of the screen's longer side to IMAGE_SIZE_REFERENCE, for example 1920 / 1280 = 1.5 on a
   * 1080x1920 screen.
   */
  private static float getDeviceScaleFactor() {
    return sSCreenMaxSize / IMAGE_SIZE_REFERENCE;
  }

  /**
   * Each size getter multiplies its base size by the scale factor and truncates, so at a factor of
   * 1.5 the report size is 600 * 1.5 = 900 and the thumbnail size 300.
   */
  public static int getReportSize() {
    return (int) (IMAGE_SIZE_REPORT * getDeviceScaleFactor());
  }

  public static int getLogoSize() {
    return (int) (IMAGE_SIZE_LOGO * getDeviceScaleFactor());
  }

  public static int getMachineSize() {
    return (int) (IMAGE_SIZE_MACHINE * getDeviceScaleFactor());
  }

  public static int getThumbnailSize() {
    return (int) (IMAGE_SIZE_THUMBNAIL * getDeviceScaleFactor());
  }

  public static int getResultSize() {
    return (int) (IMAGE_SIZE_RESULT * getDeviceScaleFactor());
  }

  public static int getMeasurementMiniSize() {
    return (int) (IMAGE_SIZE_MEASUREMENT_MINI * getDeviceScaleFactor());
  }

  /**
   * Returns a file system path for the Uri, or null when no branch yields one. Document Uris are
   * told apart by authority, plain content Uris are queried for their _data column, and file Uris
   * give their own path. A downloads document with no usable _data column is copied into the cache
   * and the copy's path is returned, so this call can do disk I/O and create files.
   */
  public static String getPath(final Context context, final Uri uri) {
    Log.d(TAG, "getPath(," + uri + ")");
    Log.i(TAG, "Newer API");
    Log.d("IMAGE_TESTING_URI1", uri + "");
    String result = null;
    // DocumentProvider
    if (DocumentsContract.isDocumentUri(context, uri)) {
      // ExternalStorageProvider
      if (isExternalStorageDocument(uri)) {
        Log.d(TAG, "IN isExternalStorageDocument DOCUMENT ");
        final String docId = DocumentsContract.getDocumentId(uri);
        // Document ids have the form type:rest, so primary:DCIM/a.jpg becomes the external storage
        // directory plus /DCIM/a.jpg; other volumes leave this if and end at the final return
        // null.
        final String[] split = docId.split(":");
        final String type = split[0];
        if ("primary".equalsIgnoreCase(type)) {
          return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      }
      // DownloadsProvider
      else if (isDownloadsDocument(uri)) {
        Log.d("IMAGE_TESTING_URI", uri + "");
        final String id = DocumentsContract.getDocumentId(uri);
        Uri resultUri = null;

        if (id.startsWith("msf:")) {
          final String[] split = id.split(":");

          final Uri contentUri = Uri.parse("content://downloads/public_downloads");
          resultUri = ContentUris.withAppendedId(contentUri, Long.valueOf(split[1]));
        } else {
          // A plain numeric id is appended as is; a non-numeric id is caught here and leaves
          // resultUri null.
          try {
            final Uri contentUri = Uri.parse("content://downloads/public_downloads");
            resultUri = ContentUris.withAppendedId(contentUri, Long.valueOf(id));
          } catch (final NumberFormatException e) {
            e.printStackTrace();
          }
        }
        // A failed lookup, including one on a null resultUri, is caught so that control falls
        // through to copying the content.
        try {
          result = getDataColumn(context, resultUri, null, null);
          if (null != result) {
            return result;
          }
        } catch (final NumberFormatException e) {
          e.printStackTrace();
        } catch (final Exception ignored) {
        }

        // getFileName is called here, and getFileName itself calls getPath when the resolver
        // reports no type, so the two methods call each other.
        final String displayName = getFileName(context, uri);
        // new File(name).getName() keeps only the last path segment, so a display name containing
        // slashes still yields a file directly in the cache documents folder.
        final String sourceFileName = displayName == null ? null : new File(displayName).getName();

        // generateFileName reserves a free name by creating an empty file, which saveFileFromUri
        // then fills with the content.
        final File outputFile = generateFileName(sourceFileName, getDocumentCacheDir(context));

        if (outputFile != null) {
          result = outputFile.getAbsolutePath();
          saveFileFromUri(context, uri, result);
        }

        return result;
      }
      // MediaProvider
      else if (isMediaDocument(uri)) {
        Log.d(TAG, "IN MEDIA DOCUMENT ");

        final String docId = DocumentsContract.getDocumentId(uri);
        // An id like image:42 gives type image and row 42 of the matching external MediaStore
        // table, looked up by _id.
        final String[] split = docId.split(":");
        final String type = split[0];
        Log.d(TAG, "type " + type);

        Uri contentUri = null;
        if ("image".equals(type)) {
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        final String selection = "_id=?";
        final String[] selectionArgs = new String[] {split[1]};

        return getDataColumn(context, contentUri, selection, selectionArgs);
      }
    }
    // MediaStore (and general)
    else if ("content".equalsIgnoreCase(uri.getScheme())) {
      Log.d(TAG, "IN MEDIA STORE DOCUMENT ");
      return getDataColumn(context, uri, null, null);
    }
    // File
    else if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }

    return null;
  }

  /**
   * Returns the documents folder inside the app cache, creating it and any missing parents when it
   * does not exist yet.
   */
  public static File getDocumentCacheDir(final Context context) {
    final File dir = new File(context.getCacheDir(), DOCUMENTS_DIR);

    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * Returns a display name for the Uri. When the resolver reports no MIME type, the name is the
   * last segment of getPath's result, or ULocale.getName of the Uri text when no path is found;
   * otherwise the DISPLAY_NAME column of the first row is read.
   */
  public static String getFileName(final Context context, final Uri uri) {
    String result = null;

    if (context.getContentResolver().getType(uri) == null && context != null) {
      final String path = getPath(context, uri);
      if (path == null) {
        result = ULocale.getName(uri.toString());
      } else {
        final File file = new File(path);
        result = file.getName();
      }
    } else {
      final Cursor cursor =
          context.getContentResolver().query(uri, null, null, null, null);
      if (cursor != null) {
        final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        result = cursor.getString(nameIndex);
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Copies the Uri's content into destinationPath in 1 KB chunks, replacing any earlier content of
   * that file. IOExceptions are printed and not rethrown, so the caller is not told whether the
   * copy finished.
   */
  private static void saveFileFromUri(
      final Context context, final Uri uri, final String destinationPath) {
    InputStream is = null;
    BufferedOutputStream bos = null;

    try {
      is = context.getContentResolver().openInputStream(uri);
      bos = new BufferedOutputStream(new FileOutputStream(destinationPath, false));
      final byte[] buf = new byte[1024];
      int length;
      while ((length = is.read(buf)) != -1) {
        bos.write(buf, 0, length);
      }
    } catch (final IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (bos != null) {
          bos.close();
        }
      } catch (final IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }

  /**
   * Returns a newly created empty file in directory, named fileName or fileName with a counter
   * when that name is taken, and null when fileName is null or creation fails. With photo.jpg and
   * photo(1).jpg present, the loop stops at photo(2).jpg.
   */
  public static File generateFileName(final String fileName, final File directory) {
    if (fileName == null) {
      return null;
    }

    File file = new File(directory, fileName);
    int counter = 0;

    if (file.exists()) {
      final String fileNameWithoutExtension;
      String extension = "";
      final int dotIndex = fileName.lastIndexOf('.');

      // dotIndex > 0 keeps a leading dot as part of the name, so .nomedia becomes .nomedia(1)
      // rather than (1).nomedia.
      if (dotIndex > 0) {
        fileNameWithoutExtension = fileName.substring(0, dotIndex);
        extension = fileName.substring(dotIndex);
      } else {
        fileNameWithoutExtension = fileName;
      }

      while (file.exists()) {
        counter++;

        final String newFileName =
            fileNameWithoutExtension + "(" + counter + ")" + extension;

        file = new File(directory, newFileName);
      }
    }

    try {
      // createNewFile returns false when a file appeared under the name after the exists check,
      // and null is returned then.
      if (!file.createNewFile()) {
        return null;
      }
    } catch (final IOException e) {
      Log.w(TAG, e);
      return null;
    }

    return file;
  }

  /**
   * Get the value of the data column for this Uri. This is useful for MediaStore Uris, and other
   * file-based ContentProviders.
   *
   * @param context The context.
   * @param uri The Uri to query.
   * @param selection (Optional) Filter used in the query.
   * @param selectionArgs (Optional) Selection arguments used in the query.
   * @return The value of the _data column, which is typically a file path.
   */
  public static String getDataColumn(
      final Context context,
      final Uri uri,
      final String selection,
      final String[] selectionArgs) {
    Log.d(TAG, "getDataColumn(" + uri + ")");

    Cursor cursor = null;
    final String column = "_data";
    final String[] projection = {column};

    try {
      cursor = context.getContentResolver()
          .query(uri, projection, selection, selectionArgs, null);
      // Only the first row is read; a null cursor or an empty result ends at return null.
      if (cursor != null && cursor.moveToFirst()) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider's result lacks
        // _data.
        final int index = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(index);
      }
    } finally {
      // The cursor is closed in finally, including when a value is returned from inside the try.
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * @param uri The Uri to check.
   * @return Whether the Uri authority is ExternalStorageProvider.
   */
  public static boolean isExternalStorageDocument(final Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  /**
   * @param uri The Uri to check.
   * @return Whether the Uri authority is DownloadsProvider.
   */
  public static boolean isDownloadsDocument(final Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  /**
   * @param uri The Uri to check.
   * @return Whether the Uri authority is DriveProvider.
   */
  public static boolean isDriveDocument(final Uri uri) {
    return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
  }

  /**
   * @param uri The Uri to check.
   * @return Whether the Uri authority is MediaProvider.
   */
  public static boolean isMediaDocument(final Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  /**
   * Generates a new, unique filename.
   *
   * @return A string that uniquely identifies the file and ends with .png
   */
  public static String generateFilename() {
    return generateFilename(FILE_SUFFIX);
  }

  /**
   * Builds a random UUID name with the given extension, for example a UUID followed by .jpg for
   * jpg; format is given without the dot.
   */
  public static String generateFilename(final String format) {
    return String.format("%s.%s", UUID.randomUUID().toString(), format);
  }

  /**
   * Gets full path for the saved file.
   *
   * @param fileName file name of the saved file
   * @return full path for a file
   */
  public static String generateFullPath(final Context context, final String fileName) {
    if (context == null) {
      Log.w(TAG, "context is null!");
    }
    if (fileName == null) {
      Log.w(TAG, "fileName is null!");
    }

    // The path lies in the app's private files directory, the same folder that openFileInput and
    // openFileOutput in cloneImageFile use.
    return new File(context.getFilesDir(), fileName).getAbsolutePath();
  }

  /**
   * Saves the image.
   *
   * @param bmp the image to be saved
   * @return true if the image was saved successfully
   */
  public static boolean storeImage(final Bitmap bmp, final String fileName) {
    return storeImage(bmp, COMPRESSION_FORMAT, QUALITY, fileName);
  }

  /**
   * Saves the image.
   *
   * @param bmp the image to be saved
   * @param compressFormat format, one of JPEG, PNG or WEBP
   * @param quality either 0-100 for JPEG and WEBP (0 meaning small size), or ignored for PNG
   * @param fileName file name of the saved file
   * @return true if the image was saved successfully
   */
  public static boolean storeImage(
      final Bitmap bmp,
      final Bitmap.CompressFormat compressFormat,
      final int quality,
      final String fileName) {
    Log.d(TAG, "storeImage(, " + fileName + ")");

    // Null input returns false without touching the file system.
    if (bmp == null || fileName == null) {
      return false;
    }

    FileOutputStream out = null;

    try {
      // fileName is opened as a path just as given, so a full path such as generateFullPath builds
      // is expected here.
      out = new FileOutputStream(fileName);
      bmp.compress(compressFormat, quality, out);
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      // A failing close also makes the result false, because a return in finally replaces the
      // normal one.
      try {
        if (out != null) {
          out.close();
        }
      } catch (final IOException e) {
        e.printStackTrace();
        return false;
      }
    }

    return true;
  }

  /**
   * Reads the image from the given file.
   *
   * @param fileName the file containing the image
   */
  public static Bitmap readBitmap(final String fileName) {
    // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
    return BitmapFactory.decodeFile(fileName);
  }

  /**
   * Scales so the longer side becomes imageSize and the aspect ratio is kept; smaller images are
   * scaled up.
   */
  public static Bitmap scaleBitmap(final Bitmap bmp, final int imageSize) {
    Log.v(TAG, "scaleBitmap() " + imageSize);

    if (bmp == null) {
      return null;
    }

    int newWidth;
    int newHeight;
    final int width = bmp.getWidth();
    final int height = bmp.getHeight();

    // For 800x1200 and imageSize 600 the height becomes 600 and the width 600 / 1200 * 800 = 400;
    // a 1200x800 or square image takes the else branch and gets width 600.
    if (height > width) {
      newWidth = (int) (imageSize / (float) height * width);
      newHeight = imageSize;
    } else {
      newWidth = imageSize;
      newHeight = (int) (imageSize / (float) width * height);
    }

    return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
  }

  // Rotates the bitmap by the given angle
  public static Bitmap rotateBitmap(final Bitmap source, final float angle) {
    // createBitmap applies the rotation and sizes the new bitmap to the rotated bounds, so 90 or
    // 270 degrees swap width and height; the filter flag smooths the result.
    final Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
        matrix, true);
  }

  /**
   * Turns the decoded bitmap upright using the EXIF orientation of the file it came from. Only the
   * three plain rotations are handled; a missing tag reads as 0 and, like the mirrored values,
   * leaves original unchanged. If the file cannot be read, the IOException is dropped and original
   * is returned.
   */
  public static Bitmap getRotatedBitmap(final String filePath, final Bitmap original) {
    Bitmap rotatedBitmap = original;

    try {
      final ExifInterface exif = new ExifInterface(filePath);
      final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotatedBitmap = ImageHelper.rotateBitmap(original, 90);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotatedBitmap = ImageHelper.rotateBitmap(original, 180);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotatedBitmap = ImageHelper.rotateBitmap(original, 270);
          break;
        case ExifInterface.ORIENTATION_NORMAL:
        default:
          rotatedBitmap = original;
      }
    } catch (final NullPointerException ne) {
      ne.printStackTrace();
    } catch (final IOException e) {
    }

    return rotatedBitmap;
  }

  /**
   * Converts a bitmap to a byte array. Usable when the byte array needs to be stored in a database
   * etc.
   *
   * @param bitmap the image bitmap
   * @return the image as a byte array
   */
  public static byte[] getBytes(final Bitmap bitmap) {
    // Null in gives null out; otherwise the bitmap is compressed as PNG, which getImage can decode
    // back.
    if (bitmap == null) {
      return null;
    }

    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    bitmap.compress(COMPRESSION_FORMAT, QUALITY, output);

    return output.toByteArray();
  }

  public static Bitmap getImage(final byte[] image) {
    return getSubSampledImage(image, 1);
  }

  /**
   * An inSampleSize of 4 keeps every fourth pixel in each direction, so a 2000x1000 image comes
   * back as 500x250; values of 1 or less give full size. Null or undecodable bytes give null.
   */
  public static Bitmap getSubSampledImage(final byte[] image, final int sample) {
    if (image == null) {
      return null;
    }

    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sample;

    return BitmapFactory.decodeByteArray(image, 0, image.length, options);
  }

  public static Bitmap getBitmapFromView(final View view) {
    return getBitmapFromView(view, false);
  }

  /**
   * Renders a view that need not be attached or laid out. Measuring with UNSPECIFIED lets the view
   * pick its own size, and layout has to run before draw so the view has those bounds. Without
   * alpha, RGB_565 uses half the memory and the background is painted white; with alpha, ARGB_8888
   * starts transparent.
   */
  public static Bitmap getBitmapFromView(final View view, final boolean addAlpha) {
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

    // A view that measures to zero width or height makes createBitmap throw
    // IllegalArgumentException.
    final Bitmap bitmap =
        Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
            addAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    final Canvas c = new Canvas(bitmap);

    c.drawColor(addAlpha ? Color.TRANSPARENT : Color.WHITE);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.draw(c);

    return bitmap;
  }

  /**
   * The drawable paints within its own bounds, which this method does not set, so they must
   * already match width and height for the drawable to fill the bitmap.
   */
  public static Bitmap getBitmapFromDrawable(
      final Drawable drawable, final int width, final int height, final boolean addAlpha) {
    final Bitmap bitmap = Bitmap.createBitmap(width, height,
        addAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    final Canvas c = new Canvas(bitmap);

    c.drawColor(addAlpha ? Color.TRANSPARENT : Color.WHITE);
    drawable.draw(c);

    return bitmap;
  }

  private static int floorPowerOfTwo(int n) {
    n = n - 1;
    n = n | (n >> 1);
    n = n | (n >> 2);
    n = n | (n >> 4);
    n = n | (n >> 8);
    n = n | (n >> 16);
    n = n + 1;

    return n / 2;
  }

  /**
   * Replaces every pixel matching one of several sampled corner pixels with white.
   *
   * @param originalBitmap the bitmap to modify in place
   */
  public static void replaceGreyWithWhite(final Bitmap originalBitmap) {
    // Collects nine reference colours: the first six pixels of the top row, the first pixel of the
    // second row and the second pixel of the fourth and sixth rows, so the bitmap needs at least
    // six rows. Every pixel equal to any of them, alpha included, becomes opaque white.
    final int[] pixels = new int[originalBitmap.getHeight() * originalBitmap.getWidth()];
    originalBitmap.getPixels(
        pixels, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(),
        originalBitmap.getHeight());
    final int topLeft = pixels[0];
    final int leftCenter = pixels[1];
    final int bottomLeft = pixels[originalBitmap.getWidth()];
    final int bottomLeft1 = pixels[originalBitmap.getWidth() * 3 + 1];
    final int topCenter = pixels[2];
    final int leftCenter1 = pixels[originalBitmap.getWidth() * 5 + 1];
    final int topRight = pixels[3];
    final int topRight1 = pixels[4];
    final int topRight2 = pixels[5];
    final int newColor = Color.argb(255, 255, 255, 255);
    for (int counter = 0; counter < pixels.length; counter++) {
      if (pixels[counter] == topLeft
          || pixels[counter] == leftCenter
          || pixels[counter] == bottomLeft
          || pixels[counter] == bottomLeft1
          || pixels[counter] == topCenter
          || pixels[counter] == leftCenter1
          || pixels[counter] == topRight
          || pixels[counter] == topRight1
          || pixels[counter] == topRight2) {
        pixels[counter] = newColor;
      }
    }

    // setPixels writes back into the argument, so the bitmap must be mutable; Android throws
    // IllegalStateException otherwise.
    originalBitmap.setPixels(
        pixels, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(),
        originalBitmap.getHeight());
  }

  /**
   * Crops the bitmap to the bounding box of its non-white pixels.
   *
   * @param originalBitmap the bitmap to crop
   */
  public static Bitmap cropResultImage(final Bitmap originalBitmap) {
    // Returns a new bitmap cut to the smallest rectangle holding every pixel that is not exactly
    // opaque white, 0xffffffff; near-white and transparent pixels count as content.
    final int[] pixels =
        new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
    originalBitmap.getPixels(pixels, 0, originalBitmap.getWidth(), 0, 0,
        originalBitmap.getWidth(), originalBitmap.getHeight());
    int x = 0;
    int y = 0;
    // pixels.length is larger than any column or row index, so the first content pixel sets both
    // minimums.
    int minX = pixels.length;
    int minY = pixels.length;
    int maxX = 0;
    int maxY = 0;
    int width = 0;
    int height = 0;
    for (int counter = 0; counter < pixels.length; counter++) {
      // The flat index maps to column and row, so in a 5-wide bitmap index 12 is x 2, y 2.
      x = counter % originalBitmap.getWidth();
      y = counter / originalBitmap.getWidth();
      if (pixels[counter] != 0xffffffff) {
        // Each pixel is checked against both the minimum and the maximum. The crop width and
        // height include the last column and the last row.
        if (x < minX) {
          minX = x;
        }
        if (x > maxX) {
          maxX = x;
        }

        if (y < minY) {
          minY = y;
        }
        if (y > maxY) {
          maxY = y;
        }
      }
    }
    // With no pixel other than white there is nothing to crop to.
    if (maxX < minX) {
      return originalBitmap;
    }
    // For content at (1,1) and (3,2) the box is minX 1, maxX 3, minY 1, maxY 2, giving width 3 and
    // height 2.
    width = maxX - minX + 1;
    height = maxY - minY + 1;
    final Bitmap returnBmp =
        Bitmap.createBitmap(originalBitmap, minX, minY, width, height);

    return returnBmp;
  }

  /**
   * Makes a clone of given <code>sourceFileName</code> and generates new name. All new files should
   * be generated using this method.
   *
   * @return newly generated filename
   * @throws FileNotFoundException if the source file does not exist
   */
  public static String cloneImageFile(
      final Context context, final String sourceFileName) throws IOException {
    // The copy gets a new UUID name ending in .png whatever the source is called, and that bare
    // name, not a full path, is returned; the existence check above uses sourceFileName as a path
    // as given.
    Log.d(TAG, "cloneImageFile(context, " + sourceFileName + ")");

    if (!new File(sourceFileName).exists()) {
      throw new FileNotFoundException(
          "Couldn't copy the image, missing the original image!");
    }

    final String generated = generateFilename();
    final java.io.InputStream inputStream;
    // This package reads the source by its absolute path, others from the app's private files
    if (context.getPackageName().contains("com.soltador.tksa11")) {
      inputStream = new FileInputStream(sourceFileName);
    } else {
      inputStream = context.openFileInput(sourceFileName);
    }
    // MODE_PRIVATE creates or replaces the file in the app's private files directory.
    final FileOutputStream outPut = context.openFileOutput(generated, Context.MODE_PRIVATE);

    try {
      final byte[] buffer = new byte[1024];
      int length;
      while ((length = inputStream.read(buffer)) > 0) {
        outPut.write(buffer, 0, length);
      }
    } finally {
      inputStream.close();
      outPut.close();
    }

    return generated;
  }

  /**
   * Saves given <code>bitmap</code> into the device storage.
   *
   * @param bitmap image
   * @param fileName file name of the saved file
   */
  public static String saveBitmapToStorage(final Bitmap bitmap, final String fileName) throws IOException {
    // Writes bitmap as PNG into the shared Pictures directory under fileName and returns its
    // absolute path, or null for a null bitmap. Compression errors are printed and the path is
    // returned anyway.
    Log.d(TAG, "saveBitmapToStorage(" + (bitmap == null ? "null" : "bmp") + ", " + fileName + ")");

    if (bitmap == null) {
      return null;
    }

    final File storeDirectory =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    final File file = new File(storeDirectory, fileName);

    if (!file.exists()) {
      // createNewFile throws IOException when the Pictures directory is missing or not writable,
      // and that exception reaches the caller.
      file.createNewFile();
    }

    FileOutputStream fileOutputStream = null;

    try {
      fileOutputStream = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
    } catch (final Exception e) {
      e.printStackTrace();
    } finally {
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }

    return file.getAbsolutePath();
  }
}
