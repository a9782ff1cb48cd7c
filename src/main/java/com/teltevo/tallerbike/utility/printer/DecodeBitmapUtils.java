package com.teltevo.tallerbike.utility.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an ESC/POS raster image command (GS v 0) that receipt printers print as
 * black dots.
 */
public class DecodeBitmapUtils {

    /**
     * A pixel prints black when it is mostly opaque and darker than mid grey. Each row is packed 8
     * pixels a byte, most significant bit first, and padded with white to a whole byte.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;

        byte[] command = new byte[8 + bytesPerRow * height];
        // GS v 0 m xL xH yL yH: normal density, width in bytes, height in dots.
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) (bytesPerRow % 256);
        command[5] = (byte) (bytesPerRow / 256);
        command[6] = (byte) (height % 256);
        command[7] = (byte) (height / 256);

        int index = 8;
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width && isBlack(bmp.getPixel(x, y))) {
                        value |= 0x80 >> bit;
                    }
                }
                command[index++] = (byte) value;
            }
        }
        return command;
    }

    private static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
