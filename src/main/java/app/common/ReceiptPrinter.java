/*
 * Writes one receipt to the connected Bluetooth printer socket: a printer reset, an optional logo,
 * each line with bold set per line, then bold off and extra line feeds. It returns false on any
 * write error.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Mencetak baris struk sebagai perintah ESC/POS ke printer Bluetooth yang tersambung
 * (MenuCache.getBluetoothSocket). Baris bertanda "*B*" dicetak tebal; logo struk_&lt;template&gt;
 * dicetak untuk DRS dan ADR, sama seperti ReceiptImage.
 */
public class ReceiptPrinter {

    public boolean print(int width, ArrayList<String> lines, Activity activity, String template) {
        try {
            OutputStream out = MenuCache.getBluetoothSocket().getOutputStream();
            // ESC @ : inisialisasi printer
            out.write(new byte[]{0x1B, 0x40});

            // getIdentifier returns 0 when no drawable matches, which leaves logo null and skips
            // the image.
            int logoId = activity.getResources().getIdentifier("struk_" + template.toLowerCase(), "drawable", activity.getPackageName());
            Bitmap logo = logoId == 0 ? null : BitmapFactory.decodeResource(activity.getResources(), logoId);
            if ((template.equals("DRS") || template.equals("ADR")) && logo != null) {
                // kertas 58 mm: paling lebar 384 titik
                if (logo.getWidth() > 384) {
                    // The width is capped at 384 dots and the height scaled in proportion: a 600
                    // by 200 logo becomes 384 by 128.
                    logo = Bitmap.createScaledBitmap(logo, 384, logo.getHeight() * 384 / logo.getWidth(), false);
                }
                // Eight dots per byte, rounded up: a width of 384 gives 48 bytes, a width of 100
                // gives 13.
                int rowBytes = (logo.getWidth() + 7) / 8;
                // GS v 0 : gambar raster, 1 bit per titik
                out.write(new byte[]{0x1D, 0x76, 0x30, 0, (byte) rowBytes, (byte) (rowBytes >> 8),
                        (byte) logo.getHeight(), (byte) (logo.getHeight() >> 8)});
                for (int y = 0; y < logo.getHeight(); y++) {
                    byte[] row = new byte[rowBytes];
                    for (int x = 0; x < logo.getWidth(); x++) {
                        int pixel = logo.getPixel(x, y);
                        // A dot prints when the pixel is mostly opaque and its red, green and blue
                        // add up to less than 384. Bits fill from the high bit, so x = 10 sets
                        // 0x20 in row[1].
                        if (Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384) {
                            row[x / 8] |= (byte) (0x80 >> (x % 8));
                        }
                    }
                    out.write(row);
                }
                out.write('\n');
            }

            for (int i = 0; i < lines.size(); i++) {
                // ESC E n : tebal hidup/mati
                out.write(new byte[]{0x1B, 0x45, (byte) (lines.get(i).contains("*B*") ? 1 : 0)});
                // The marker is stripped before printing, and the text is encoded with the
                // platform default charset.
                out.write((lines.get(i).replace("*B*", "") + "\n").getBytes());
            }
            // Bold is turned off so the next print starts plain, and the blank lines feed the
            // paper out.
            out.write(new byte[]{0x1B, 0x45, 0, '\n', '\n', '\n'});
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
