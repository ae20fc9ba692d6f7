package com.bridato.AnimalFaceApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Sixteen photo filters, each an AsyncTask built as
 * {@code new FilterEffects().new NashvilleFilter(target, progress, context).execute(bitmap)}.
 * Every filter writes a new ARGB_8888 bitmap and never changes its input.
 */
public class FilterEffects {

    /**
     * The part all filters share. It shows the progress bar, runs transform over every pixel of
     * the input in the background, then shows the result on the target, hides the progress bar and
     * stores the result in BitmapHolder.filtered.
     */
    abstract class FilterTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private final ImageView target;
        private final ProgressBar progress;

        /** context is not needed by the filters; it is kept for the callers' signature. */
        FilterTask(ImageView target, ProgressBar progress, Context context) {
            this.target = target;
            this.progress = progress;
        }

        /**
         * Changes one pixel in place: c[0], c[1], c[2] are red, green and blue from 0 to 255.
         * The values are clamped to 0..255 afterwards, and alpha is kept.
         */
        abstract void transform(float[] c);

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap source = bitmaps[0];
            if (source == null) {
                return null;
            }
            int w = source.getWidth();
            int h = source.getHeight();
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The input is read through a drawn ARGB_8888 copy, whatever the input's own config.
            new Canvas(result).drawBitmap(source, 0, 0, null);
            int[] pixels = new int[w * h];
            result.getPixels(pixels, 0, w, 0, 0, w, h);
            float[] c = new float[3];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                c[0] = (p >> 16) & 0xff;
                c[1] = (p >> 8) & 0xff;
                c[2] = p & 0xff;
                transform(c);
                pixels[i] = (p & 0xff000000) | (clamp(c[0]) << 16) | (clamp(c[1]) << 8) | clamp(c[2]);
            }
            result.setPixels(pixels, 0, w, 0, 0, w, h);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            progress.setVisibility(View.GONE);
            if (result != null) {
                target.setImageBitmap(result);
                BitmapHolder.filtered = result;
            }
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    private static float luminance(float[] c) {
        return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
    }

    /**
     * m is a 3x4 colour matrix, row by row: new red = m[0]*r + m[1]*g + m[2]*b + m[3], and so on
     * for green (m[4..7]) and blue (m[8..11]).
     */
    private static void matrix(float[] c, float... m) {
        float r = c[0], g = c[1], b = c[2];
        c[0] = m[0] * r + m[1] * g + m[2] * b + m[3];
        c[1] = m[4] * r + m[5] * g + m[6] * b + m[7];
        c[2] = m[8] * r + m[9] * g + m[10] * b + m[11];
    }

    /** s = 0 gives grey, 1 keeps the colour, above 1 makes it stronger. */
    private static void saturation(float[] c, float s) {
        float l = luminance(c);
        for (int i = 0; i < 3; i++) {
            c[i] = l + (c[i] - l) * s;
        }
    }

    /** k above 1 spreads the values away from mid grey (128), below 1 pulls them in. */
    private static void contrast(float[] c, float k) {
        for (int i = 0; i < 3; i++) {
            c[i] = (c[i] - 128) * k + 128;
        }
    }

    /** A tone curve on one channel: gamma below 1 lifts the mid tones, above 1 darkens them. */
    private static float curve(float v, float gamma) {
        return 255f * (float) Math.pow(Math.max(v, 0) / 255f, gamma);
    }

    /** Warm pink tint with lifted shadows. */
    public class NashvilleFilter extends FilterTask {
        public NashvilleFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            matrix(c, 0.9f, 0.05f, 0, 30, 0, 0.85f, 0.05f, 20, 0, 0.1f, 0.7f, 45);
        }
    }

    /** Softer colours with a warm cast. */
    public class AmatorkaFilter extends FilterTask {
        public AmatorkaFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            saturation(c, 0.7f);
            matrix(c, 1, 0, 0, 12, 0, 1, 0, 4, 0, 0, 1, -12);
        }
    }

    /** Rosy violet cast. */
    public class MissFilter extends FilterTask {
        public MissFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            matrix(c, 1.05f, 0, 0, 10, 0, 0.9f, 0, 0, 0, 0, 1.1f, 15);
        }
    }

    /** An S-shaped curve: more contrast, colours unchanged. */
    public class ToneCurveFilter extends FilterTask {
        public ToneCurveFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            contrast(c, 1.35f);
        }
    }

    /** Strong contrast with a yellow cast. */
    public class BrannanFilter extends FilterTask {
        public BrannanFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            contrast(c, 1.2f);
            matrix(c, 1.05f, 0, 0, 5, 0, 1, 0, 5, 0, 0, 0.8f, 0);
        }
    }

    /** Red, green and blue all set to the pixel's luminance. */
    public class GrayscaleFilter extends FilterTask {
        public GrayscaleFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            c[0] = c[1] = c[2] = luminance(c);
        }
    }

    /** Almost grey, hard contrast, a cold blue cast. */
    public class GothamFilter extends FilterTask {
        public GothamFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            saturation(c, 0.2f);
            contrast(c, 1.3f);
            c[2] += 15;
        }
    }

    /** Rich warm colours. */
    public class HefeFilter extends FilterTask {
        public HefeFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            saturation(c, 1.3f);
            matrix(c, 1.1f, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0.85f, 0);
        }
    }

    /** Green-yellow, sunny field look. */
    public class CountryFilter extends FilterTask {
        public CountryFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            matrix(c, 1, 0, 0, 5, 0, 1.1f, 0, 10, 0, 0, 0.8f, 0);
        }
    }

    /** Orange glow and brighter mid tones. */
    public class AfterglowFilter extends FilterTask {
        public AfterglowFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            c[0] = curve(c[0], 0.8f) + 20;
            c[1] = curve(c[1], 0.9f) + 10;
            c[2] = curve(c[2], 1.1f);
        }
    }

    /** Cross processing: each channel gets its own curve. */
    public class Xpro2Filter extends FilterTask {
        public Xpro2Filter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            c[0] = curve(c[0], 0.75f);
            c[1] = (c[1] - 128) * 1.25f + 128;
            c[2] = c[2] * 0.7f + 40;
        }
    }

    /** Faded print: lifted blacks, lowered whites, a little warmth. */
    public class AugustFilter extends FilterTask {
        public AugustFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            matrix(c, 0.8f, 0, 0, 45, 0, 0.8f, 0, 35, 0, 0, 0.8f, 30);
        }
    }

    /** Teal and blue cast. */
    public class AuroraFilter extends FilterTask {
        public AuroraFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            matrix(c, 0.8f, 0, 0, 0, 0, 1.05f, 0, 10, 0, 0.1f, 1.05f, 20);
        }
    }

    /** Cold, slightly faded blue. */
    public class ColdHeartFilter extends FilterTask {
        public ColdHeartFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            saturation(c, 0.8f);
            matrix(c, 0.85f, 0, 0, 0, 0, 0.95f, 0, 5, 0, 0, 1.2f, 10);
        }
    }

    /** Golden light: strong reds and greens, weak blue. */
    public class GoldenHourFilter extends FilterTask {
        public GoldenHourFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            matrix(c, 1.15f, 0, 0, 15, 0, 1.05f, 0, 10, 0, 0, 0.7f, 0);
        }
    }

    /** Bright pastel: every channel lifted by a curve, colours slightly softened. */
    public class LightParadesFilter extends FilterTask {
        public LightParadesFilter(ImageView target, ProgressBar progress, Context context) {
            super(target, progress, context);
        }

        @Override
        void transform(float[] c) {
            for (int i = 0; i < 3; i++) {
                c[i] = curve(c[i], 0.7f);
            }
            saturation(c, 0.8f);
        }
    }
}
