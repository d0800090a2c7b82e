/*
 * Static helpers for date and number formatting, bitmap decoding and resizing, root and emulator
 * checks, file output (screenshot, asset copy, zip), a two-part XOR encoding of a keyword, and a
 * few calculations. The three date formatters are shared static instances fixed to Locale.US.
 * scaleImage calls getOrientation to decide the rotation, and getScreenshotFilePathFromView writes
 * into the folder that getApplicationDocumentDirectory returns. generateXorKey and extractXorKey
 * are inverses: extractXorKey splits the string that generateXorKey builds and XORs its two halves
 * back together.
 */
package id.co.norvarel.classes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CommonUtils {
    /**
     * Locale.US keeps month names in English whatever the device language; the display date is a
     * two-digit day, a three-letter month and a four-digit year.
     */
    private static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private static SimpleDateFormat displayMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
    private static SimpleDateFormat systemDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Multiplies dp by the density in the metrics, e.g. 10 dp at density 2.0 gives 20.0 pixels.
     */
    public static float dpToPixel(float dp, DisplayMetrics displayMetrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * str is parsed as a double, so non-numeric text throws NumberFormatException. Grouping and
     * decimal marks follow the device locale, e.g. "1234567.5" gives "1,234,567.5" in Locale.US,
     * and at most three fraction digits are kept.
     */
    public static String thousandNumberFormat(String str) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        return nf.format(Double.parseDouble(str));
    }

    public static String formatDisplayDate(Date date) {
        return displayDateFormat.format(date);
    }

    public static String formatDisplayMonth(Date date) {
        return displayMonthFormat.format(date);
    }

    public static String formatSystemDate(Date date) {
        return systemDateFormat.format(date);
    }

    /**
     * Decodes a content URI reduced toward maxSize and applies its stored rotation. It then
     * encodes the bitmap and decodes it again, so the result passes through the chosen compression
     * format.
     */
    public static Bitmap scaleImage(Context context, Uri photoUri, int maxSize) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels. That stream is then
        // used up, so it is closed and a fresh one is opened for the real decode.
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotation = getOrientation(context, photoUri);

        int width, height;
        if (rotation == 90 || rotation == 270) {
            width = dbo.outHeight;
            height = dbo.outWidth;
        }
        else {
            width = dbo.outWidth;
            height = dbo.outHeight;
        }

        InputStream in = context.getContentResolver().openInputStream(photoUri);
        Bitmap original;

        if (width <= maxSize && height <= maxSize) {
            original = BitmapFactory.decodeStream(in);
        } else {
            int scale;
            // The ratio is truncated: 4000x3000 with maxSize 1000 gives 4, but 2500 wide gives 2
            // (2500 / 1000 = 2.5), so a decoded side of 1250 can still exceed maxSize.
            scale = (int) Math.max(width / (float) maxSize, height / (float) maxSize);

            BitmapFactory.Options sbo = new BitmapFactory.Options();
            sbo.inSampleSize = scale;
            original = BitmapFactory.decodeStream(in, null, sbo);
        }

        in.close();

        // getOrientation returns -1 when the angle is unknown, so only positive degrees rotate;
        // createBitmap returns a new, rotated bitmap.
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        }

        String mimeType = context.getContentResolver().getType(photoUri);
        byte[] imageBytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG stays PNG. JPEG, no known type and any other type (WebP, GIF) are encoded as JPEG.
        if (mimeType == null) {
            original.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        else if (mimeType.equals("image/png")) {
            original.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        else if (mimeType.equals("image/jpg") || mimeType.equals("image/jpeg")) {
            original.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        else {
            original.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }

        imageBytes = baos.toByteArray();
        baos.close();
        // Decoding the encoded bytes gives a fresh bitmap; JPEG at quality 100 is still lossy,
        // while PNG is not.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Shrinks proportionally so the longer side equals maxSize, and returns src itself when it
     * already fits; e.g. 2000x1000 with maxSize 500 uses a scale of 0.25 and gives 500x250.
     */
    public static Bitmap scaleBitmap(Bitmap src, int maxSize) {
        int width = src.getWidth();
        int height = src.getHeight();

        if (width <= maxSize && height <= maxSize)
            return src;

        float scale = Math.min((float) maxSize / width, (float) maxSize / height);
        int finalWidth = Math.round(width * scale);
        int finalHeight = Math.round(height * scale);

        return Bitmap.createScaledBitmap(src, finalWidth, finalHeight, true);
    }

    /**
     * True if the RootBeer check passes or either fixed su or Superuser path exists; each later
     * check runs only when the earlier ones were false.
     */
    public static boolean isRooted(Context context) {
        boolean isRooted = false;
        RootBeer rootBeer = new RootBeer(context);

        if (rootBeer.isRooted()) {
            isRooted = true;
        } else if (new File("/system/app/Superuser.apk").exists()) {
            isRooted = true;
        } else if (new File("/system/xbin/su").exists()) {
            isRooted = true;
        }

        return isRooted;
    }

    public static boolean isEmulator() {
        EmulatorDetection emuDetection = new EmulatorDetection();
        // validateBuildConfig runs only when validateFiles returns false.
        return emuDetection.validateFiles() || emuDetection.validateBuildConfig();
    }

    /**
     * Reads the MediaStore orientation column, in degrees, from the first row. It returns -1 when
     * the resolver gives no cursor, when the cursor is empty or when reading throws.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null)
            return -1;

        try {
            int orientation = -1;
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
            cursor.close();
            return orientation;
        }
        catch (Exception e) {
            return -1;
        }
    }

    public static String getScreenshotFilePathFromView(View v, Context context) {
        v.setDrawingCacheEnabled(true);
        // The cache is copied before it is disabled, because turning the drawing cache off
        // releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        OutputStream fos;
        // The file name is fixed, so each call overwrites the previous snapshot. The path is
        // returned even when writing failed; the error is only printed.
        String filePath = getApplicationDocumentDirectory(context) + "/snapshot.jpeg";
        File imageFile = new File(filePath);

        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    public static void copyAssetsToPath(Context context, String filename, String destinationPath, boolean overwrite) throws IOException {
        // Without overwrite an existing file at destinationPath is kept; with it, it is truncated.
        if (!overwrite && new File(destinationPath).exists()) {
            return;
        }
        InputStream myInput = context.getAssets().open(filename);
        OutputStream myOutput = new FileOutputStream(destinationPath, false);

        byte[] localBuffer = new byte[1024];
        int len;

        // Copies in 1 KB chunks until read reports the end of the stream.
        while ((len = myInput.read(localBuffer)) > 0) {
            myOutput.write(localBuffer, 0, len);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Counts full years, like an age: the difference in years drops by one when the end's month
     * and day fall before the start's. E.g. a start on 15 June and an end on 14 June twenty years
     * later gives 19. Both dates are read in the default time zone.
     */
    public static int getYearsDifference(Date dateStart, Date dateEnd) {
        GregorianCalendar start = new GregorianCalendar();
        start.setTime(dateStart);
        GregorianCalendar end = new GregorianCalendar();
        end.setTime(dateEnd);
        int diff = end.get(GregorianCalendar.YEAR) - start.get(GregorianCalendar.YEAR);
        if (start.get(GregorianCalendar.MONTH) > end.get(GregorianCalendar.MONTH) ||
                (start.get(GregorianCalendar.MONTH) == end.get(GregorianCalendar.MONTH) &&
                        start.get(GregorianCalendar.DAY_OF_MONTH) > end.get(GregorianCalendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }

    public static void zipFiles(ArrayList<String> _files, String zipFileName) throws IOException {
        int BUFFER = 2048;
        BufferedInputStream origin;
        FileOutputStream dest = new FileOutputStream(zipFileName);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                dest));
        byte data[] = new byte[BUFFER];

        for (int i = 0; i < _files.size(); i++) {
            FileInputStream fi = new FileInputStream(_files.get(i));
            origin = new BufferedInputStream(fi, BUFFER);
            // Entries are flat and named by the text after the last slash. Two files with the same
            // name in different folders therefore make putNextEntry throw ZipException.
            ZipEntry entry = new ZipEntry(_files.get(i).substring(_files.get(i).lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }

            origin.close();
        }
        out.close();
    }


    /**
     * Draws one random pad byte per keyword character and XORs each pad byte with the keyword byte
     * at that index. The result is Base64(pad) + "." + Base64(xor), e.g. keyword "ab" gives two
     * segments of two bytes each, and Base64.DEFAULT ends each segment with a newline.
     */
    public static String generateXorKey(String keyword) {
        String[] result = new String[2];
        byte[] hash = new byte[keyword.length()];
        byte[] nonHash = new byte[keyword.length()];
        byte[] keywordBytes = keyword.getBytes();
        for (int i = 0; i < keyword.length(); i++) {
            hash[i] = (byte) (Math.random() * 256);
            nonHash[i] = (byte) (hash[i] ^ keywordBytes[i]);
        }
        result[0] = Base64.encodeToString(hash, Base64.DEFAULT);
        result[1] = Base64.encodeToString(nonHash, Base64.DEFAULT);
        return result[0] + "." + result[1];
    }

    /**
     * Splits on a literal dot, since TextUtils.split takes a regex, then decodes both parts and
     * XORs them byte by byte back into characters. Any failure, such as a missing dot or invalid
     * Base64, returns an empty string.
     */
    public static String extractXorKey(String text) {
        try {
            String[] splitText = TextUtils.split(text, "\\.");
            byte[] hash = Base64.decode(splitText[0], Base64.DEFAULT);
            byte[] nonHash = Base64.decode(splitText[1], Base64.DEFAULT);
            StringBuilder xor = new StringBuilder();

            for (int i = 0; i < nonHash.length; i++) {
                xor.append((char) (hash[i] ^ nonHash[i]));
            }

            return xor.toString();
        }
        catch (Exception e) {
            // Ignored
        }

        return "";
    }

    public static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());

        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        if (mimeType == null) {
            mimeType = "file/*";
        }
        return mimeType;
    }

    public static String getApplicationDocumentDirectory(Context context) {
        File filesDir = context.getFilesDir();
        return filesDir.getPath();
    }

    /**
     * Capitalizes the first letter after each space and lowercases the rest, e.g. "hello WORLD"
     * becomes "Hello World". Only space characters start a new word, so "jean-luc" becomes
     * "Jean-luc". Null and empty input are returned unchanged.
     */
    public static String convertToTitleCaseIteratingChars(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        StringBuilder converted = new StringBuilder();
        boolean convertNext = true;

        for (char ch : text.toCharArray()) {
            if (Character.isSpaceChar(ch)) {
                convertNext = true;
            } else if (convertNext) {
                ch = Character.toTitleCase(ch);
                convertNext = false;
            } else {
                ch = Character.toLowerCase(ch);
            }

            converted.append(ch);
        }

        return converted.toString();
    }

    /**
     * Under age 25 the result comes from a tiered formula by body weight; from 25 on it is body
     * weight times a factor set by age band.
     */
    public static int calculateGoalDrinkVolume(int age, int bodyWeight) {
        int goalDrinkVolume = 0;

        if (age < 25) {
            if (bodyWeight <= 10) {
                goalDrinkVolume = bodyWeight * 100;
            } else if (bodyWeight-10 <= 10) {
                goalDrinkVolume = 1000 + (50 * (bodyWeight-10));
            } else {
                goalDrinkVolume = 1500 + (20 * (bodyWeight-20));
            }
        } else {
            // E.g. age 40 with weight 70 gives 70*35 = 2450; ages 56 to 65 use a factor of 30, and
            // ages over 65 use 25.
            if (age <= 55) {
                goalDrinkVolume = bodyWeight * 35;
            } else if (age <= 65) {
                goalDrinkVolume = bodyWeight * 30;
            } else {
                goalDrinkVolume = bodyWeight * 25;
            }
        }

        return goalDrinkVolume;
    }
}
