/*
 * Draws a list of text lines onto a white bitmap 800 pixels wide, optionally topped by a logo
 * drawable picked from the template name, then saves it as a PNG and shows a toast with the
 * outcome. On Android Q and later it writes through MediaStore under Pictures/receiptvault.
 * Earlier versions write a file to external storage and also insert the bitmap into the media
 * gallery. The bitmap is returned even when saving fails.
 */
package app.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ReceiptImage {

    public static Bitmap createReceipt(ArrayList<String> arrayList, int width, Context context, String template) {

        try {

            // The template is lowercased into a drawable name, so "DRS" looks up struk_drs;
            // getIdentifier gives 0 when no such drawable exists.
            int strukLogoId = context.getResources().getIdentifier("struk_"+  template.toLowerCase(), "drawable", context.getPackageName());
            // If no drawable named struk_<template> exists, this is null and the receipt has no logo.
            Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(), strukLogoId);
            int logoHeight = imgBitmap == null ? 0 : imgBitmap.getHeight();

            // Height reserves 40 pixels per line plus 160 of margin plus the logo height, so ten
            // lines and no logo give 560 pixels.
            Bitmap bmp = Bitmap.createBitmap(800, (40 * arrayList.size()) + 160 + logoHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setTextSize(33);
            paint.setColor(Color.BLUE);
            paint.setTypeface(AppUtils.getSaxMonoTypeface(context));

            // Only the DRS and ADR templates draw the logo, centred and 20 pixels from the top.
            // Any other template that finds a drawable still reserves its height but leaves it
            // blank.
            if (template.equals("DRS") && imgBitmap != null)
                canvas.drawBitmap(imgBitmap, ((bmp.getWidth() - imgBitmap.getWidth()) / 2), 20, null);
            else if (template.equals("ADR") && imgBitmap != null) {
                canvas.drawBitmap(imgBitmap, ((bmp.getWidth() - imgBitmap.getWidth()) / 2), 20, null);
            }

            for (int i = 0; i < arrayList.size(); i++) {
                // The *B* marker is stripped before drawing, and both branches draw with the same
                // paint. The baseline is 70 + 40i + logoHeight, so the third line under a
                // 100-pixel logo sits at 250.
                if (arrayList.get(i).contains("*B*"))
                    canvas.drawText(arrayList.get(i).replace("*B*", ""), 120, 70 + (i * 40) + logoHeight, paint);
                else canvas.drawText(arrayList.get(i), 120, 70 + (i * 40) + logoHeight, paint);
            }

            String message = "";
            OutputStream out;
            File imageFolder;
            File exportFile;
            try {
                // The timestamp serves as the MediaStore display name and as the suffix of the
                // legacy file name.
                String postfix = AppUtils.currentTimestamp("yyyy-MM-dd (HH.mm.ss)");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: write through MediaStore
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, postfix);
                    contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime());
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/receiptvault");
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    // Here exportFile is only a relative path for the toast text; the bytes go to
                    // the MediaStore Uri.
                    exportFile = new File(Environment.DIRECTORY_PICTURES + "/receiptvault/" + postfix);
                    Uri imgUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    out = resolver.openOutputStream(imgUri);
                    // Compress Bitmap
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // The values are cleared so the update changes only IS_PENDING, setting it to
                    // 0 to mark the item finished.
                    contentValues.clear();
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(imgUri, contentValues, null, null);
                } else {
                    imageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "receiptvault");
                    if (!imageFolder.exists()) {
                        imageFolder.mkdir();
                    }
                    // The file name is the folder name followed directly by the timestamp, for
                    // example receiptvault2024-... .png.
                    exportFile = new File(Environment.getExternalStorageDirectory() + File.separator + "receiptvault" + File.separator + "receiptvault" + postfix + ".png");
                    exportFile.setLastModified(new Date().getTime());

                    out = new FileOutputStream(exportFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // This adds a separate gallery entry encoded by the platform, apart from the
                    // file written above.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, postfix, "screen");
                }
                out.flush();
                out.close();
                message += "STRUK BERHASIL DISIMPAN PADA :  " +
                        "\n\n" + exportFile;
            } catch (Exception e) {
                Log.v("DocumentException", "." + e.toString());
                message += "STRUK GAGAL DISIMPAN" + e.toString();
                e.printStackTrace();
            } finally {
                // The toast runs in finally, so it shows either the saved path or the failure
                // text.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            // The bitmap comes back whether or not saving worked; null is returned only if an
            // exception escapes the inner save block.
            return bmp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
