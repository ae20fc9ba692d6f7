package com.bridato.AnimalFaceApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would, for AppRun and the tests, on Robolectric's paused main looper. */
public class EditorDriver {
    /**
     * Opens MainActivity, taps the editor's button, answers the picture request with the images
     * as file:// Uris, starts the editor asked for and waits (at most 10 s) for its pictures.
     */
    public static <T extends Activity> T open(Class<T> editor, File... images) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, "open_" + editor.getSimpleName().toLowerCase(Locale.US));
        Intent data = new Intent();
        if (images.length > 0) {
            data.setData(Uri.fromFile(images[0]));
        }
        if (images.length > 1) {
            ClipData clip = ClipData.newRawUri("images", Uri.fromFile(images[0]));
            for (int i = 1; i < images.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(images[i])));
            }
            data.setClipData(clip);
        }
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !editor.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        if (intent == null) {
            throw new IllegalStateException("MainActivity did not start " + editor.getSimpleName());
        }
        shadowOf(main).clearNextStartedActivities();
        // setup() runs create, start, resume and visible(), so the views get laid out.
        final T activity = Robolectric.buildActivity(editor, intent).setup().get();
        idleUntil(() -> activity.isFinishing() || (!busy(activity) && havePictures(view(activity, "frame"))));
        return activity;
    }

    /** True while the editor's progress bar shows (loading, a filter or a save is running). */
    public static boolean busy(Activity a) {
        return view(a, "progressBar").getVisibility() == View.VISIBLE;
    }

    private static boolean havePictures(View v) {
        if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() == null) {
            return false;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (!havePictures(((ViewGroup) v).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper, sleeping 20 ms between rounds, until done or 10 s passed. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * One tap: "name" clicks the view with that id, "name:n" clicks item n of that RecyclerView,
     * "name=text" types text into that EditText, "back" presses back, "grant" grants the last
     * permission request. Returns after the main looper is idle (not waiting for tasks).
     */
    public static void tap(Activity a, String tap) {
        int at;
        if (tap.equals("back")) {
            a.onBackPressed();
        } else if (tap.equals("grant")) {
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request == null) {
                throw new IllegalStateException("no permission was asked for");
            }
            shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if ((at = tap.indexOf('=')) > 0) {
            ((EditText) view(a, tap.substring(0, at))).setText(tap.substring(at + 1));
        } else if ((at = tap.indexOf(':')) > 0) {
            RecyclerView list = (RecyclerView) view(a, tap.substring(0, at));
            int item = Integer.parseInt(tap.substring(at + 1));
            list.scrollToPosition(item);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(item);
            if (holder == null) {
                throw new IllegalStateException("item " + item + " of " + tap.substring(0, at) + " is not shown");
            }
            holder.itemView.performClick();
        } else {
            view(a, tap).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with that id name; throws when the screen has none. */
    public static View view(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    /**
     * Lays a view over the whole frame that notes each thread drawing it, and returns that set,
     * empty from now on: whoever draws the frame from then on is in it.
     */
    public static Set<Thread> drawingThreads(Activity a, String frameId) {
        final Set<Thread> threads = ConcurrentHashMap.newKeySet();
        ((ViewGroup) view(a, frameId)).addView(new View(a) {
            @Override
            protected void onDraw(Canvas canvas) {
                threads.add(Thread.currentThread());
            }
        }, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idleUntil(() -> view(a, frameId).getWidth() > 0);
        threads.clear();
        return threads;
    }

    /** The bitmap an ImageView shows, or null when it shows none. */
    public static Bitmap shown(Activity a, String idName) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) view(a, idName)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** Reads a field the app keeps private, declared in the object's class or a superclass. */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /** Writes a width x height JPEG of a colour gradient: a picture to open. */
    public static File picture(File file, int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000060 | (255 * (i % width) / width) << 16 | (255 * (i / width) / height) << 8;
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
