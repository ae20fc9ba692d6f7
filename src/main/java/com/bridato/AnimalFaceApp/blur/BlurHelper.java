package com.bridato.AnimalFaceApp.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: a box blur run across the rows, then down the columns.
 */
public class BlurHelper {

    /**
     * Returns a new ARGB_8888 bitmap, the input blurred with radius (clamped to 1..25). Each
     * output pixel is the mean of the 2 * radius + 1 pixels around it in a row, then in a column;
     * pixels past the edge count as the edge pixel. The input is left unchanged. context is not
     * needed; it is kept for the callers' signature.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        int r = Math.max(1, Math.min(25, radius));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Rows: pixel (x, y) is at y * w + x, so a row steps by 1; columns step by w.
        for (int y = 0; y < h; y++) {
            boxBlur(pixels, temp, y * w, 1, w, r);
        }
        for (int x = 0; x < w; x++) {
            boxBlur(temp, pixels, x, w, h, r);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs one line of length n that starts at start and steps by step, from in to out. A
     * running sum per channel adds the pixel entering the window and drops the one leaving it.
     */
    private static void boxBlur(int[] in, int[] out, int start, int step, int n, int r) {
        int window = 2 * r + 1;
        long a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int p = in[start + clampIndex(i, n) * step];
            a += p >>> 24;
            red += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < n; i++) {
            out[start + i * step] = (int) ((a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window));
            int leaving = in[start + clampIndex(i - r, n) * step];
            int entering = in[start + clampIndex(i + r + 1, n) * step];
            a += (entering >>> 24) - (leaving >>> 24);
            red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            b += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clampIndex(int i, int n) {
        return i < 0 ? 0 : i >= n ? n - 1 : i;
    }
}
