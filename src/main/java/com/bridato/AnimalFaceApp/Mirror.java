/*
 * Runs a photo editor screen. An image arriving by share intent or in an "imagePath" extra is
 * decoded in the background, then shown next to mirrored copies in two-pane or four-pane layouts
 * whose pan and zoom follow each other. The decoded bitmap and its flips are kept in BitmapHolder
 * and in each pane's view tag. The filter buttons read those tags, so a layout must set the tags
 * before any filter runs. Stickers and drawn text become EditableLayerView layers on frameLayout,
 * with one layer in edit state at a time. Save and share first clear edit state, then draw
 * frameLayout to a bitmap and write it as a JPEG.
 */
package com.bridato.AnimalFaceApp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bridato.AnimalFaceApp.Layview.EditableLayerView;
import com.bridato.AnimalFaceApp.Layview.RatioRelativeLayout;
import com.bridato.AnimalFaceApp.Layview.TouchImageView;
import com.bridato.AnimalFaceApp.adapter.FontAdapter;
import com.bridato.AnimalFaceApp.adapter.ItemAdapter;
import com.bridato.AnimalFaceApp.adapter.CollageLayoutAdapter;
import com.bridato.AnimalFaceApp.adapter.StickerAdapter;
import com.bridato.AnimalFaceApp.util.PermissionHelper;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class Mirror extends AppCompatActivity {
    /**
     * Holds every layer added by addSticker and textCanDone, in the order kept by onMoveToTop,
     * which moves a layer to the end of the list. Deleting a layer removes it from this list and
     * from frameLayout together.
     */
    List<EditableLayerView> stickers = new ArrayList<EditableLayerView>();

    EditText textInput;
    RatioRelativeLayout frameLayout;
    LinearLayout mainButtonSection,
            effectsSection, textSection, textSetSection;
    RecyclerView mirrorRecycler, stickerIcRecycler,
            stickerAllRecycler, fontTypefaceRecycler, fontColorRecycler, fontBubbleRecycler;
    /**
     * New instances replace mirrorAdapter, stickerIcAdapter and the three font adapters each time
     * their panel button is tapped, and showStickers replaces stickerAllAdapter, so listeners must
     * be set again after each replacement.
     */
    CollageLayoutAdapter mirrorAdapter;
    ItemAdapter stickerAllAdapter, fontColorAdapter, fontBubbleAdapter;
    StickerAdapter stickerIcAdapter;
    FontAdapter fontTypefaceAdapter;
    Button pipButton, stickerButton, effectButton, textButton, noEffectButton, nashvilleButton, amatorkaButton, missButton,
            toneCurveButton, brannanButton, gothamButton, hefeButton, countryButton, afterglowButton, xpro2Button, augustButton,
            auroraButton, coldHeartButton, goldenHourButton, lightParadesButton, grayscaleButton;

    Button textFontButton, textSizeButton, textBubbleButton, textSetButton, textColorButton;
    /**
     * The four panes. Each view tag holds that pane's unfiltered source bitmap: LoadImageTask and
     * applyPipLayout set the tags, and effects() reads them.
     */
    TouchImageView firstImage, secondImage, thirdImage, fourthImage;
    /**
     * These are the mirror variants of the loaded image. scaledBitmap is set when the image loads.
     * The two flipped bitmaps stay null until the first applyPipLayout call builds them and copies
     * them into BitmapHolder.
     */
    Bitmap flippedVerticalBitmap, flippedBothBitmap, scaledBitmap;

    SeekBar textSizeSeekBar;

    /**
     * Assigned on the background thread in LoadImageTask.doInBackground with the decoded bitmap.
     */
    Bitmap sourceBitmap;
    private ProgressBar progressBar;
    /**
     * Set to true for three seconds after a back press that found no panel open; a second press
     * inside that window exits.
     */
    private Boolean exitPending = false;
    /**
     * Created, and its ad requested, by loadAds on the worker thread started in onCreate. It is
     * shown only when isLoaded reports true: after OK in the save dialog and after the two shares
     * aimed at one app.
     */
    InterstitialAd interstitialAd;

    /**
     * If focus is not on an EditText, editText takes focus first, and its window token is then
     * used to close the keyboard. ALWAYS_HIDDEN keeps the keyboard closed when the window regains
     * focus.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity.getCurrentFocus() == null
                || activity.getCurrentFocus() instanceof EditText == false) {
            editText.requestFocus();
        }

        InputMethodManager mgr = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Decodes the first Uri passed to execute off the UI thread, then fills the first two panes
     * and the shared bitmap state on the UI thread. A null result, from a failed or interrupted
     * load, shows a toast and finishes the activity.
     */
    private class LoadImageTask extends AsyncTask<Uri, Object, Bitmap> {

        private final WeakReference<TouchImageView> imageViewRef;

        LoadImageTask(TouchImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            Bitmap decodedBitmap = null;
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Half the shorter screen side is used as both target dimensions. On a 1080 x 1920
                // display that gives 540, so Glide is asked for a 540 x 540 target. get() blocks
                // until the load completes, which is why this runs in doInBackground.
                int sizeToLoad = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                decodedBitmap = Glide.with(Mirror.this)
                        .load(uris[0])
                        .asBitmap()
                        .into(sizeToLoad, sizeToLoad)
                        .get();

                sourceBitmap = decodedBitmap;
            } catch (ExecutionException | InterruptedException e) {
                // Both failure types are logged and return null, which onPostExecute turns into a
                // toast and finish().
                Crashlytics.logException(e);
                return null;
            }
            return decodedBitmap;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before decoding starts; onPostExecute hides the bar again on
            // every path.
            progressBar.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // The pane may have been collected while decoding. In that case nothing is shown,
                // but the progress bar is still hidden and the button row still shown below.
                final TouchImageView imageView = imageViewRef.get();

                if (imageView != null) {
                    imageView.setImageBitmap(result);
                    BitmapHolder.original = result;

                    // The horizontal flip fills the second pane, giving the side-by-side mirror
                    // that onCreate's default touch listeners already link.
                    Bitmap flippedBitmap = flipHorizontal(result);
                    secondImage.setImageBitmap(flippedBitmap);
                    BitmapHolder.flippedHorizontal = flippedBitmap;

                    // The small copy goes into both the scaledBitmap field and BitmapHolder.
                    // Putting it in the tags of panes three and four marks them as placeholders,
                    // and effects() checks for that by comparing the tag with scaledBitmap.
                    Bitmap scaledDownBitmap = scaledBitmap = scaleDown(result);
                    BitmapHolder.scaledDown = scaledDownBitmap;

                    // The tags record each pane's unfiltered source so that later filters start
                    // from it.
                    imageView.setTag(result);
                    secondImage.setTag(flippedBitmap);
                    thirdImage.setTag(scaledDownBitmap);
                    fourthImage.setTag(scaledDownBitmap);
                }
            }

            if (result == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                // finish() does not stop this method: the progress bar is still hidden and the
                // button row still shown below.
                Mirror.this.finish();
            }
            progressBar.setVisibility(View.GONE);
            // The main button row becomes visible here, once BitmapHolder has been filled.
            mainButtonSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null file (the folder could not be created) skips both the write and the gallery scan. An
     * IOException while writing is reported and skips the scan. Returns true only when the file
     * was written.
     */
    private boolean saveBitmapToGallery(Bitmap bitmap) {
        // Null when the Pictures/SquareEmoji folder is missing and cannot be created.
        File image = getSavePhotoFile();

        // Encode the file as a JPEG image.
        if (image != null) {
            try (FileOutputStream fos = new FileOutputStream(image)) {
                // Quality 100 gives the least-compressed JPEG. A false return from compress is
                // turned into an IOException so that it takes the same logged failure path as a
                // write error.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG,
                        100 /* quality */, fos)) throw new IOException("JPEG not written to " + image);
                // try-with-resources closes the stream after the flush, and also on the exception
                // path.
                fos.flush();
            } catch (IOException e) {
                Crashlytics.logException(e);
                return false;
            }

            // Add the photo to gallery.
            MediaScannerConnection.scanFile(this,
                    new String[]{image.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // The callback only logs the scanned path and the content Uri the media
                        // store gave it. The save result does not wait for the scan.
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        // A non-null file here means the write succeeded, because every write failure returned
        // false above.
        return image != null;
    }

    /**
     * Captures on the UI thread and saves on a background thread. A dialog is shown once saved,
     * and its OK button shows the interstitial only if one has loaded; a failed save shows a toast.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Captured in onPreExecute on the UI thread and read in doInBackground. Drawing the view
         * tree has to happen on the UI thread, so only the file write runs in the background.
         */
        private Bitmap bmToSave;

        /**
         * The background step writes the captured bitmap to the public Pictures folder and reports
         * whether that worked.
         */
        protected Boolean saveFrame(Void... params) {
            return saveBitmapToGallery(bmToSave);
        }

        /**
         * Called from onPostExecute only after a successful save, and always with null.
         */
        protected void showSavedDialog(Void aVoid) {
            //Instantiate builder variable
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Mirror.this);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The interstitial appears only if an ad has finished loading; otherwise OK
                    // just closes the dialog.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });

            builder.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title2)
                    .setIcon(R.drawable.emo_16);
            // create dialog box and show it
            builder.create().show();
            // The bar shown in onPreExecute is hidden here on success, and in onPostExecute on
            // failure.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            return saveFrame(args);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The capture runs after the bar is made visible. Callers clear layer edit state
            // before execute, so the bitmap shows no layer in edit state.
            bmToSave = captureFrame();
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Unboxing is safe because doInBackground returns the primitive result of
            // saveBitmapToGallery, which is never null.
            if (saved) {
                showSavedDialog(null);
            } else {
                progressBar.setVisibility(View.GONE);
                showToast("Cannot save the image.");
            }
        }
    }

    /**
     * Precondition: sticker is non-null. Only one layer stays in edit state, because the previous
     * selection is switched off before the new one is switched on.
     */
    private void selectSticker(EditableLayerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * Set by selectSticker every time a layer is added, so it is non-null once any layer exists.
     * clearStickerSelection does not reset it.
     */
    private EditableLayerView selectedSticker;

    private void showToast(String msg) {
        // Messages that are null or empty are dropped, since TextUtils.isEmpty is true for both.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * preScale(-1, 1) mirrors the x axis only. createBitmap with this matrix returns a new bitmap
     * of the same size, so 540 x 540 stays 540 x 540. Filtering is off because a flip maps pixels
     * one to one.
     */
    private Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix flip = new Matrix();
        flip.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                flip, false);
    }

    /**
     * Mirrors the y axis only. The stacked layouts and the grid use this variant for the
     * top-bottom copy.
     */
    private Bitmap flipVertical(Bitmap bitmap) {
        Matrix flip = new Matrix();
        flip.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                flip, false);
    }

    /**
     * Scaling both axes by -1 is the same as a 180-degree turn. The grid layouts use this variant
     * for the diagonal pane.
     */
    private Bitmap flipBoth(Bitmap bitmap) {
        Matrix flip = new Matrix();
        flip.preScale(-1.0f, -1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                flip, false);
    }

    /**
     * Divides each side by 8 using integer division, so 540 x 540 becomes 67 x 67. In this class
     * the result is only ever used as a tag, marking panes that are not in use.
     */
    private Bitmap scaleDown(Bitmap bitmap) {
        int scaleRatio = 8;
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scaleRatio, bitmap.getHeight() / scaleRatio, false);
    }

    /**
     * Adds a drawable as a layer above earlier children of frameLayout, records it in stickers,
     * wires its delete, select and move-to-top callbacks, and makes it the selected layer.
     */
    private void addSticker(int resource) {
        final EditableLayerView layer = new EditableLayerView(this);
        // MATCH_PARENT in both directions makes the layer cover the whole frame, so it is part of
        // the bitmap whenever captureFrame draws frameLayout.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        frameLayout.addView(layer, rlParams);
        layer.setImageResource(resource);

        stickers.add(layer);

        layer.setOperationListener(new EditableLayerView.LayerOperationListener() {
            @Override
            public void onDelete() {
                // The list and the view tree are updated together so that stickers and
                // frameLayout's layer children stay in step.
                stickers.remove(layer);
                frameLayout.removeView(layer);
            }

            @Override
            public void onSelect(EditableLayerView layerView) {
                // Moves edit state from the current selection to the tapped layer, the same steps
                // selectSticker performs.
                selectedSticker.setInEdit(false);
                selectedSticker = layerView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onMoveToTop(EditableLayerView layerView) {
                // Only the stickers list is reordered; frameLayout's child order is not changed
                // here. For a list [A, B, C] and layer B, index 1 is not the last index 2, so B is
                // removed and appended to give [A, C, B]. A layer that is already last stays where
                // it is.
                int location = stickers.indexOf(layerView);
                if (location != stickers.size() - 1) {
                    EditableLayerView editableLayerView = stickers.remove(location);
                    stickers.add(stickers.size(), editableLayerView);
                }
            }
        });
        // The new layer becomes the only one in edit state.
        selectSticker(layer);
    }

    /**
     * Returns a new file in the public Pictures/SquareEmoji folder, or null when the folder is
     * missing and mkdirs fails. The file is only named here; nothing is written yet.
     */
    private File getSavePhotoFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SquareEmoji");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
        String fileName = "SquareEmoji_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    /**
     * Same folder as getSavePhotoFile but with a fixed name, so each fallback share overwrites the
     * previous toShare.jpg there. Returns null when the folder cannot be created.
     */
    private File getShareFallbackFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SquareEmoji");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        // Create a media file name
        String fileName = "toShare.jpg";
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    /**
     * Draws the frame and writes it to toShare.jpg in the app's external cache folder. If that
     * write throws an IOException, the frame is drawn again and written to the fallback file in
     * Pictures. Returns the file that was written, or null when the fallback folder is missing or
     * the second write also throws. Everything runs on the calling thread.
     */
    private File getShareImageFile() {
        File image = null;
        try {
            // Edit state is cleared before drawing so that no layer appears selected in the shared
            // image.
            clearStickerSelection();
            Bitmap bmToShare = captureFrame();
            Context context = getApplicationContext();

            File mediaStorageDir = context.getExternalCacheDir();

            // Create a media file name
            String name = "toShare.jpg";
            // The fixed name means each share replaces the previous cached image.
            image = new File(mediaStorageDir, name);

            try (FileOutputStream fos = new FileOutputStream(image)) {
                bmToShare.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            try {
                // Only an IOException from the first attempt reaches this branch; any other
                // exception propagates to the caller.
                final File fallBack = getShareFallbackFile();
                if (fallBack == null) {
                    return null;
                }
                clearStickerSelection();
                // A fresh capture is needed here because the bitmap from the try block is out of
                // scope.
                Bitmap bmToShare = captureFrame();

                try (FileOutputStream fos = new FileOutputStream(fallBack)) {
                    bmToShare.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                image = fallBack;
            } catch (IOException ex) {
                Crashlytics.logException(ex);
                // Both attempts failed. Every share method shows "Cannot share the image." when it
                // gets null.
                image = null;
            }
        }
        return image;
    }

    /**
     * Must run after each new stickerAllAdapter is created, because the listener is attached to
     * that adapter instance; showStickers calls it at its end. A tap adds the drawable as a layer
     * and hides the grid.
     */
    private void setupStickerListener() {
        ItemAdapter.ItemClickListener itemClickListener = new ItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int drawableId) {
                Mirror.this.addSticker(drawableId);
                Mirror.this.stickerAllRecycler.setVisibility(View.GONE);
            }
        };
        stickerAllAdapter.setOnItemClickListener(itemClickListener);
    }
    /**
     * Binds the category icon row. A tap fills the sticker grid for that icon's drawable id and
     * marks the icon selected. mainButton calls this right after setting a new StickerAdapter.
     */
    private void setupStickerIcListener(){
        StickerAdapter.StickerClickListener stickerClickListener = new StickerAdapter.StickerClickListener() {
            @Override
            public void onItemClick(View view, int drawableId) {
                showStickers(drawableId);
                view.setSelected(true);
            }
        };
        stickerIcAdapter.setOnItemClickListener(stickerClickListener);
    }

    /**
     * Turns edit state off on every layer, leaving selectedSticker unchanged. This is called
     * before captures and on every main-button tap.
     */
    private void clearStickerSelection() {
        for (EditableLayerView sticker : stickers) {
            sticker.setInEdit(false);
        }
    }

    /**
     * Called on the worker thread from onCreate. It builds the banner and interstitial requests
     * and sends the screen-view hit on that thread, then posts the two loadAd calls to the UI
     * thread.
     */
    private void loadAds(){
        // ad content view
        final AdView adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // Create the interstitial ads
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest interAdRequest = new AdRequest.Builder().build();

        // Track activity
        MyApplication application = (MyApplication) getApplication();
        // The screen name is set before the hit is built, so the screen view is recorded as
        // "Mirror". Advertising-ID collection is turned on for this tracker.
        Tracker mTracker = application.getTracker(MyApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName("Mirror");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The mobile ads library expects loadAd to be called on the main thread, so both requests
        // are posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
                interstitialAd.loadAd(interAdRequest);
            }
        });
    }

    /**
     * index is the position tapped in the layout list. Cases 0 and 1 show the image and its
     * horizontal flip side by side, in either order. Cases 2 and 3 stack it with its vertical
     * flip. Cases 4 and 5 show all four variants in a grid. Any other index only resets zoom and
     * fills the caches. Each case also sets the tags that effects() reads and rewires which panes
     * follow which.
     */
    public void applyPipLayout(int index) {

        // Zoom is reset and scroll centred before relinking, so the mirrored panes start from the
        // same centred view.
        firstImage.resetZoom();
        secondImage.resetZoom();
        thirdImage.resetZoom();
        fourthImage.resetZoom();

        firstImage.setScrollPosition(0.5f,0.5f);
        secondImage.setScrollPosition(0.5f,0.5f);
        thirdImage.setScrollPosition(0.5f,0.5f);
        fourthImage.setScrollPosition(0.5f,0.5f);

        Bitmap bitmap = BitmapHolder.original;
        Bitmap flipBitmap = BitmapHolder.flippedHorizontal;
        // The vertical and double flips are built once, on the first call, and cached in
        // BitmapHolder; later calls read them back from there. scaledBitmap has normally been set
        // already by LoadImageTask.
        if (flippedVerticalBitmap == null) {
            flippedVerticalBitmap = flipVertical(bitmap);
            BitmapHolder.flippedVertical = flippedVerticalBitmap;
        }
        else {
            flippedVerticalBitmap = BitmapHolder.flippedVertical;
        }

        if (flippedBothBitmap == null) {
            flippedBothBitmap = flipBoth(bitmap);
            BitmapHolder.flippedBoth = flippedBothBitmap;
        }
        else {
            flippedBothBitmap = BitmapHolder.flippedBoth;
        }

        if (scaledBitmap == null) {
            scaledBitmap = scaleDown(bitmap);
            BitmapHolder.scaledDown = scaledBitmap;
        }
        else {
            scaledBitmap = BitmapHolder.scaledDown;
        }

        // layout2 is hidden in the two-pane cases and shown in the grid cases. layout1 becomes
        // horizontal for side-by-side panes and vertical for stacked panes.
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.rak1);
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.rak2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        switch (index) {

            case 0:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                // Weight stays 0 in this case, so with layout2 gone, layout1 simply takes its
                // MATCH_PARENT size.
                layout1.setLayoutParams(params);
                firstImage.setImageBitmap(bitmap);
                secondImage.setImageBitmap(flipBitmap);
                firstImage.setTag(bitmap);
                secondImage.setTag(flipBitmap);
                // The third and fourth tags get the small placeholder, so effects() skips those
                // hidden panes.
                thirdImage.setTag(scaledBitmap);
                fourthImage.setTag(scaledBitmap);
                // This is a horizontal mirror pair. Moving either pane calls setZoomSide on the
                // other one, passing the pane that moved.
                firstImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        secondImage.setZoomSide(firstImage);
                    }
                });
                secondImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomSide(secondImage);
                    }
                });

                break;
            case 1:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                layout1.setLayoutParams(params);
                // Same as case 0 with the two bitmaps swapped, so the flipped copy is in the first
                // pane.
                firstImage.setImageBitmap(flipBitmap);
                secondImage.setImageBitmap(bitmap);
                firstImage.setTag(flipBitmap);
                secondImage.setTag(bitmap);
                thirdImage.setTag(scaledBitmap);
                fourthImage.setTag(scaledBitmap);
                firstImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        secondImage.setZoomSide(firstImage);
                    }
                });
                secondImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomSide(secondImage);
                    }
                });
                break;
            case 2:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.VERTICAL);
                layout1.setLayoutParams(params);
                firstImage.setImageBitmap(bitmap);
                secondImage.setImageBitmap(flippedVerticalBitmap);
                firstImage.setTag(bitmap);
                secondImage.setTag(flippedVerticalBitmap);
                thirdImage.setTag(scaledBitmap);
                fourthImage.setTag(scaledBitmap);
                // This is a vertical mirror pair, so the panes are linked with setZoomUp rather
                // than setZoomSide.
                firstImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        secondImage.setZoomUp(firstImage);
                    }
                });
                secondImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomUp(secondImage);
                    }
                });
                break;
            case 3:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.VERTICAL);
                layout1.setLayoutParams(params);
                // Case 2 with the two panes swapped.
                firstImage.setImageBitmap(flippedVerticalBitmap);
                secondImage.setImageBitmap(bitmap);
                firstImage.setTag(flippedVerticalBitmap);
                secondImage.setTag(bitmap);
                thirdImage.setTag(scaledBitmap);
                fourthImage.setTag(scaledBitmap);
                firstImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        secondImage.setZoomUp(firstImage);
                    }
                });
                secondImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomUp(secondImage);
                    }
                });
                break;

            case 4:
                layout2.setVisibility(View.VISIBLE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                // With layout2 now visible, a weight of 1 makes layout1 share its parent's space
                // by weight instead of taking all of it.
                params.weight = 1.0f;
                layout1.setLayoutParams(params);
                firstImage.setImageBitmap(bitmap);
                secondImage.setImageBitmap(flipBitmap);
                thirdImage.setImageBitmap(flippedVerticalBitmap);
                fourthImage.setImageBitmap(flippedBothBitmap);
                firstImage.setTag(bitmap);
                secondImage.setTag(flipBitmap);
                thirdImage.setTag(flippedVerticalBitmap);
                fourthImage.setTag(flippedBothBitmap);
                // Each pane drives the other three according to how their bitmaps relate to its
                // own: setZoomSide for its horizontal flip, setZoomUp for its vertical flip and
                // setZoomSa for the pane flipped both ways. From the first pane, the second is
                // flipped horizontally, the third vertically and the fourth both ways.
                firstImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        secondImage.setZoomSide(firstImage);
                        thirdImage.setZoomUp(firstImage);
                        fourthImage.setZoomSa(firstImage);
                    }
                });
                secondImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomSide(secondImage);
                        thirdImage.setZoomSa(secondImage);
                        fourthImage.setZoomUp(secondImage);
                    }
                });
                thirdImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomUp(thirdImage);
                        secondImage.setZoomSa(thirdImage);
                        fourthImage.setZoomSide(thirdImage);
                    }
                });
                fourthImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomSa(fourthImage);
                        secondImage.setZoomUp(fourthImage);
                        thirdImage.setZoomSide(fourthImage);
                    }
                });
                break;
            case 5:
                layout2.setVisibility(View.VISIBLE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                params.weight = 1.0f;
                layout1.setLayoutParams(params);
                // Case 4 with each row's two panes swapped. The listener wiring is unchanged and
                // still fits: the first pane, flipped horizontally, is side-mirrored by the
                // second, up-mirrored by the third (flipped both ways) and diagonal to the fourth
                // (flipped vertically).
                firstImage.setImageBitmap(flipBitmap);
                secondImage.setImageBitmap(bitmap);
                thirdImage.setImageBitmap(flippedBothBitmap);
                fourthImage.setImageBitmap(flippedVerticalBitmap);
                firstImage.setTag(flipBitmap);
                secondImage.setTag(bitmap);
                thirdImage.setTag(flippedBothBitmap);
                fourthImage.setTag(flippedVerticalBitmap);
                firstImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        secondImage.setZoomSide(firstImage);
                        thirdImage.setZoomUp(firstImage);
                        fourthImage.setZoomSa(firstImage);
                    }
                });
                secondImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomSide(secondImage);
                        thirdImage.setZoomSa(secondImage);
                        fourthImage.setZoomUp(secondImage);
                    }
                });
                thirdImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomUp(thirdImage);
                        secondImage.setZoomSa(thirdImage);
                        fourthImage.setZoomSide(thirdImage);
                    }
                });
                fourthImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                    @Override
                    public void onMove() {
                        firstImage.setZoomSa(fourthImage);
                        secondImage.setZoomUp(fourthImage);
                        thirdImage.setZoomSide(fourthImage);
                    }
                });
                break;
        }
    }

    /**
     * Rebuilds the sticker grid with a new ItemAdapter for the chosen category in three columns;
     * for example, 10 stickers fill 4 rows.
     */
    public void showStickers(int categoryId) {

        stickerAllRecycler.setHasFixedSize(true);
        GridLayoutManager stickerAllLayoutManager = new GridLayoutManager(this, 3);
        stickerAllRecycler.setLayoutManager(stickerAllLayoutManager);

        // categoryId must be a drawable id, because the cases match R.drawable values rather than list
        // positions. A value with no match leaves the sticker grid as it was. Dark packs get a
        // translucent black background and the others a translucent light grey.
        switch (categoryId) {
            case R.drawable.ic_ani:

                stickerAllAdapter = new ItemAdapter(CollageAssets.aniStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));

                break;
            case R.drawable.ic_bina:

                stickerAllAdapter = new ItemAdapter(CollageAssets.binaStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));

                break;
            case R.drawable.ic_cloud:

                stickerAllAdapter = new ItemAdapter(CollageAssets.cloudStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;

            case R.drawable.ic_comic:

                stickerAllAdapter = new ItemAdapter(CollageAssets.comicStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;

            case R.drawable.ic_cute:

                stickerAllAdapter = new ItemAdapter(CollageAssets.cuteStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#EAD0D0D0"));
                break;

            case R.drawable.ic_love:

                stickerAllAdapter = new ItemAdapter(CollageAssets.loveStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;

            case R.drawable.ic_emo:

                stickerAllAdapter = new ItemAdapter(CollageAssets.emoStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));

                break;
            case R.drawable.ic_meme:

                stickerAllAdapter = new ItemAdapter(CollageAssets.memeStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));

                break;
            case R.drawable.ic_noti:

                stickerAllAdapter = new ItemAdapter(CollageAssets.notiStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;
        }
        // Runs even when no case matched, reattaching the listener to whatever adapter
        // stickerAllAdapter already holds.
        setupStickerListener();
    }

    /**
     * bubbleId is the drawable id of the tapped bubble icon, and each icon maps to a bubble
     * background on the text input. textCanDone later draws that background into the text layer.
     * Ids without a case leave the background unchanged.
     */
    public void setBubbleBackground(int bubbleId) {

        switch (bubbleId) {
            case R.drawable.ic_bubble_00:
                // Resource 0 removes the background. Padding is also set to zero so the plain text
                // has no inset.
                textInput.setBackgroundResource(0);
                textInput.setPadding(0, 0, 0, 0);
                break;
            case R.drawable.ic_bubble_01:
                textInput.setBackgroundResource(R.drawable.bubble_01);
                break;

            case R.drawable.ic_bubble_02:
                textInput.setBackgroundResource(R.drawable.bubble_02);
                break;
            case R.drawable.ic_bubble_03:
                textInput.setBackgroundResource(R.drawable.bubble_03);
                break;
            case R.drawable.ic_bubble_04:
                textInput.setBackgroundResource(R.drawable.bubble_04);
                break;
            case R.drawable.ic_bubble_05:
                textInput.setBackgroundResource(R.drawable.bubble_05);
                break;
            case R.drawable.ic_bubble_06:
                textInput.setBackgroundResource(R.drawable.bubble_06);
                break;
            case R.drawable.ic_bubble_07:
                textInput.setBackgroundResource(R.drawable.bubble_07);
                break;
            case R.drawable.ic_bubble_08:
                textInput.setBackgroundResource(R.drawable.bubble_08);
                break;

            case R.drawable.ic_bubble_09:
                textInput.setBackgroundResource(R.drawable.bubble_09);
                break;

            case R.drawable.ic_bubble_10:
                textInput.setBackgroundResource(R.drawable.bubble_10);
                break;

            case R.drawable.ic_bubble_15:
                textInput.setBackgroundResource(R.drawable.bubble_15);
                break;

            case R.drawable.ic_bubble_16:
                textInput.setBackgroundResource(R.drawable.bubble_16);
                break;

            case R.drawable.ic_bubble_17:
                textInput.setBackgroundResource(R.drawable.bubble_17);
                break;
            case R.drawable.ic_bubble_18:
                textInput.setBackgroundResource(R.drawable.bubble_18);
                break;
            case R.drawable.ic_bubble_19:
                textInput.setBackgroundResource(R.drawable.bubble_19);
                break;

            case R.drawable.ic_bubble_20:
                textInput.setBackgroundResource(R.drawable.bubble_20);
                break;

            case R.drawable.ic_bubble_21:
                textInput.setBackgroundResource(R.drawable.bubble_21);
                break;
        }
    }

    /**
     * Applies the tapped filter to each pane in use, always starting from the bitmap in that
     * pane's tag rather than from what the pane currently shows. Panes three and four are skipped
     * while their tag is the small placeholder, which is the case in every two-pane layout.
     */
    public void effects(View view) {
        // One FilterEffects per pane. Each creates its own filter task, which gets the pane, the
        // shared progress bar and this activity.
        FilterEffects firstEffect = new FilterEffects();
        FilterEffects secondEffect = new FilterEffects();
        FilterEffects thirdEffect = new FilterEffects();
        FilterEffects fourthEffect = new FilterEffects();

        Bitmap bitmap1 = (Bitmap) firstImage.getTag();
        Bitmap bitmap2 = (Bitmap) secondImage.getTag();
        Bitmap bitmap3 = (Bitmap) thirdImage.getTag();
        Bitmap bitmap4 = (Bitmap) fourthImage.getTag();

        // Every filter button is deselected, then the tapped view is selected, so it is the only
        // one shown as active.
        noEffectButton.setSelected(false);
        nashvilleButton.setSelected(false);
        amatorkaButton.setSelected(false);
        toneCurveButton.setSelected(false);
        brannanButton.setSelected(false);
        gothamButton.setSelected(false);
        hefeButton.setSelected(false);
        countryButton.setSelected(false);
        afterglowButton.setSelected(false);
        xpro2Button.setSelected(false);
        augustButton.setSelected(false);
        auroraButton.setSelected(false);
        coldHeartButton.setSelected(false);
        goldenHourButton.setSelected(false);
        lightParadesButton.setSelected(false);
        missButton.setSelected(false);
        grayscaleButton.setSelected(false);

        view.setSelected(true);

        switch (view.getId()) {
            // "No effect" puts the tagged source bitmaps back on the panes directly, with no
            // background task.
            case R.id.noeff_b:
                firstImage.setImageBitmap(bitmap1);
                secondImage.setImageBitmap(bitmap2);

                // This is a reference comparison. It is true only for panes that applyPipLayout
                // case 4 or 5 gave a real variant.
                if (bitmap3 != scaledBitmap) {
                    thirdImage.setImageBitmap(bitmap3);
                    fourthImage.setImageBitmap(bitmap4);
                }

                break;
            case R.id.nashville_b:
                // Each pane gets its own task, started with that pane's tagged source bitmap.
                firstEffect.new NashvilleFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new NashvilleFilter(secondImage, progressBar,this).execute(bitmap2);
                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new NashvilleFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new NashvilleFilter(fourthImage, progressBar,this).execute(bitmap4);
                }

                break;
            case R.id.amatorka_b:
                firstEffect.new AmatorkaFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new AmatorkaFilter(secondImage, progressBar,this).execute(bitmap2);
                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new AmatorkaFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new AmatorkaFilter(fourthImage, progressBar,this).execute(bitmap4);
                }

                break;
            case R.id.miss_b:
                firstEffect.new MissFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new MissFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new MissFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new MissFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;

            case R.id.tonecurve_b:
                firstEffect.new ToneCurveFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new ToneCurveFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new ToneCurveFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new ToneCurveFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.brannan_b:
                firstEffect.new BrannanFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new BrannanFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new BrannanFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new BrannanFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.grayscale_b:
                firstEffect.new GrayscaleFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new GrayscaleFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new GrayscaleFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new GrayscaleFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.gotham_b:
                firstEffect.new GothamFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new GothamFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new GothamFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new GothamFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.hefe_b:
                firstEffect.new HefeFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new HefeFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new HefeFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new HefeFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.country_b:
                firstEffect.new CountryFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new CountryFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new CountryFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new CountryFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.afterglow_b:
                firstEffect.new AfterglowFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new AfterglowFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new AfterglowFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new AfterglowFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.xpro2_b:
                firstEffect.new Xpro2Filter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new Xpro2Filter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new Xpro2Filter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new Xpro2Filter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.august_b:
                firstEffect.new AugustFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new AugustFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new AugustFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new AugustFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.aurora_b:
                firstEffect.new AuroraFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new AuroraFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new AuroraFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new AuroraFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.coldheart_b:
                firstEffect.new ColdHeartFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new ColdHeartFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new ColdHeartFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new ColdHeartFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.goldenhour_b:
                firstEffect.new GoldenHourFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new GoldenHourFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new GoldenHourFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new GoldenHourFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;
            case R.id.lightparades_b:
                firstEffect.new LightParadesFilter(firstImage, progressBar,this).execute(bitmap1);
                secondEffect.new LightParadesFilter(secondImage, progressBar,this).execute(bitmap2);

                if (bitmap3 != scaledBitmap) {
                    thirdEffect.new LightParadesFilter(thirdImage, progressBar,this).execute(bitmap3);
                    fourthEffect.new LightParadesFilter(fourthImage, progressBar,this).execute(bitmap4);
                }
                break;

        }
    }

    /**
     * fontId is the drawable id of the font's preview icon. createFromAsset throws if the asset
     * path does not exist, so each name here must match a file under fonts/. A new Typeface is
     * created on every tap.
     */
    public void setFont(int fontId) {

        switch (fontId) {
            case R.drawable.f_allright:

                Typeface f_allright = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textInput.setTypeface(f_allright);
                break;
            case R.drawable.f_bebas:

                Typeface f_bebas = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textInput.setTypeface(f_bebas);
                break;
            case R.drawable.f_boldbrush:

                Typeface f_boldbrush = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textInput.setTypeface(f_boldbrush);
                break;
            case R.drawable.f_boom:

                Typeface f_boom = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textInput.setTypeface(f_boom);
                break;
            case R.drawable.f_brocha:

                Typeface f_brocha = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textInput.setTypeface(f_brocha);
                break;
            case R.drawable.f_burn:

                Typeface f_burn = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textInput.setTypeface(f_burn);
                break;
            case R.drawable.f_cutie:

                Typeface f_cutie = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textInput.setTypeface(f_cutie);
                break;
            case R.drawable.f_days:

                Typeface f_days = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textInput.setTypeface(f_days);
                break;
            case R.drawable.f_friday:

                // The same font file is the default typeface set in onCreate.
                Typeface f_friday = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textInput.setTypeface(f_friday);
                break;
            case R.drawable.f_grand:

                Typeface f_grand = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textInput.setTypeface(f_grand);
                break;
            case R.drawable.f_hamurz:

                Typeface f_hamurz = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textInput.setTypeface(f_hamurz);
                break;
            case R.drawable.f_hanging:

                Typeface f_hanging = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textInput.setTypeface(f_hanging);
                break;
            case R.drawable.f_keep:

                Typeface f_keep = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textInput.setTypeface(f_keep);
                break;
            case R.drawable.f_lobster:

                Typeface f_lobster = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textInput.setTypeface(f_lobster);
                break;
            case R.drawable.f_ordner:

                Typeface f_ordner = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textInput.setTypeface(f_ordner);
                break;
            case R.drawable.f_peas:

                Typeface f_peas = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textInput.setTypeface(f_peas);
                break;
            case R.drawable.f_phage:

                Typeface f_phage = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textInput.setTypeface(f_phage);
                break;
            case R.drawable.f_protes:

                Typeface f_protes = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textInput.setTypeface(f_protes);
                break;
            case R.drawable.f_simplifica:

                Typeface f_simplifica = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textInput.setTypeface(f_simplifica);
                break;
            case R.drawable.f_sketch:

                Typeface f_sketch = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textInput.setTypeface(f_sketch);
                break;
            case R.drawable.f_swag:

                Typeface f_swag = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textInput.setTypeface(f_swag);
                break;
            case R.drawable.f_varsity:

                Typeface f_varsity = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textInput.setTypeface(f_varsity);
                break;
        }
    }

    /**
     * colorId is the drawable id of the colour swatch. Values without a case leave the colour
     * unchanged.
     */
    public void setTextColor(int colorId) {

        switch (colorId) {
            case R.drawable.col_01:

                // parseColor with six hex digits gives an opaque colour, the same as the
                // Color.BLACK constant used here.
                textInput.setTextColor(Color.BLACK);
                break;

            case R.drawable.col_02:

                textInput.setTextColor(Color.parseColor("#FFFFFF"));
                break;

            case R.drawable.col_03:

                textInput.setTextColor(Color.parseColor("#b0bec5"));
                break;
            case R.drawable.col_04:

                textInput.setTextColor(Color.parseColor("#607d8b"));
                break;
            case R.drawable.col_05:

                textInput.setTextColor(Color.parseColor("#eeeeee"));
                break;
            case R.drawable.col_06:

                textInput.setTextColor(Color.parseColor("#9e9e9e"));
                break;
            case R.drawable.col_07:

                textInput.setTextColor(Color.parseColor("#bcaaa4"));
                break;
            case R.drawable.col_08:

                textInput.setTextColor(Color.parseColor("#795548"));
                break;
            case R.drawable.col_09:

                textInput.setTextColor(Color.parseColor("#ffab91"));
                break;
            case R.drawable.col_10:

                textInput.setTextColor(Color.parseColor("#ff5722"));
                break;
            case R.drawable.col_11:

                textInput.setTextColor(Color.parseColor("#ffcc80"));
                break;
            case R.drawable.col_12:

                textInput.setTextColor(Color.parseColor("#ff9800"));
                break;
            case R.drawable.col_13:

                textInput.setTextColor(Color.parseColor("#ffe082"));
                break;
            case R.drawable.col_14:

                textInput.setTextColor(Color.parseColor("#ffc107"));
                break;
            case R.drawable.col_15:

                textInput.setTextColor(Color.parseColor("#fff59d"));
                break;

            case R.drawable.col_16:

                textInput.setTextColor(Color.parseColor("#ffeb3b"));
                break;
            case R.drawable.col_17:

                textInput.setTextColor(Color.parseColor("#e6ee9c"));
                break;

            case R.drawable.col_18:

                textInput.setTextColor(Color.parseColor("#cddc39"));
                break;

            case R.drawable.col_19:

                textInput.setTextColor(Color.parseColor("#c5e1a5"));
                break;

            case R.drawable.col_20:

                textInput.setTextColor(Color.parseColor("#8bc34a"));
                break;

            case R.drawable.col_21:

                textInput.setTextColor(Color.parseColor("#a5d6a7"));
                break;

            case R.drawable.col_22:

                textInput.setTextColor(Color.parseColor("#4caf50"));
                break;
            case R.drawable.col_23:

                textInput.setTextColor(Color.parseColor("#80cbc4"));
                break;
            case R.drawable.col_24:

                textInput.setTextColor(Color.parseColor("#009688"));
                break;
            case R.drawable.col_25:

                textInput.setTextColor(Color.parseColor("#80deea"));
                break;
            case R.drawable.col_26:

                textInput.setTextColor(Color.parseColor("#00bcd4"));
                break;

            case R.drawable.col_27:

                textInput.setTextColor(Color.parseColor("#81d4fa"));
                break;
            case R.drawable.col_28:

                textInput.setTextColor(Color.parseColor("#03a9f4"));
                break;
            case R.drawable.col_29:

                textInput.setTextColor(Color.parseColor("#90caf9"));
                break;

            case R.drawable.col_30:

                textInput.setTextColor(Color.parseColor("#2196f3"));
                break;

            case R.drawable.col_31:

                textInput.setTextColor(Color.parseColor("#9fa8da"));
                break;

            case R.drawable.col_32:

                textInput.setTextColor(Color.parseColor("#3f51b5"));
                break;

            case R.drawable.col_33:

                textInput.setTextColor(Color.parseColor("#b39ddb"));
                break;

            case R.drawable.col_34:

                textInput.setTextColor(Color.parseColor("#673ab7"));
                break;
            case R.drawable.col_35:

                textInput.setTextColor(Color.parseColor("#ce93d8"));
                break;
            case R.drawable.col_36:

                textInput.setTextColor(Color.parseColor("#9c27b0"));
                break;

            case R.drawable.col_37:

                textInput.setTextColor(Color.parseColor("#f48fb1"));
                break;

            case R.drawable.col_38:

                textInput.setTextColor(Color.parseColor("#e91e63"));
                break;
            case R.drawable.col_39:

                textInput.setTextColor(Color.parseColor("#ef9a9a"));
                break;
            case R.drawable.col_40:

                textInput.setTextColor(Color.parseColor("#f44336"));
                break;

        }
    }

    /**
     * @return bitmap of the frame with all of its layers drawn
     */
    public Bitmap captureFrame() {
        frameLayout.getRootView();
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1080 frame needs 4,665,600 bytes.
        // createBitmap throws if the frame has not been laid out and its width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws frameLayout and all its children, meaning the panes and every layer, onto the
        // bitmap in child order.
        frameLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Looks up the same EditText that textInput holds. Focus is requested first because
     * showSoftInput acts on the view that has focus. SHOW_IMPLICIT marks the request as not coming
     * directly from the user, so the system may decline it.
     */
    public void showKeyboard() {

        EditText editText = (EditText) findViewById(R.id.editText);

        editText.requestFocus();

        InputMethodManager input = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        input.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Handles the four main buttons: text, effects, stickers and layouts. Each tap animates the
     * button row back to its start and clears layer edit state. It then toggles the tapped panel,
     * hiding the others when that panel opens, and finally refreshes all four panes.
     */
    public void mainButton(View view) {
        HorizontalScrollView scroller = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);
        // Fades in from transparent while sliding up from 50 px below, both over 300 ms.
        // AnimationSet(true) makes the two share one interpolator.
        Animation fade = new AlphaAnimation(0.0f, 1.0f);       // Fade
        Animation move = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0.0f);     // Move
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fade);
        animationSet.addAnimation(move);
        animationSet.setDuration(300);
        scroller.setAnimation(animationSet);
        scroller.scrollTo(0, 0);

        clearStickerSelection();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        switch (view.getId()) {
            case R.id.text_b:

                if (textSection.getVisibility() == View.VISIBLE) {
                    textSection.setVisibility(View.GONE);
                } else {
                    textSection.setVisibility(View.VISIBLE);
                }
                // The keyboard is requested on every text tap, including the tap that hides the
                // section.
                showKeyboard();
                stickerIcRecycler.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                mirrorRecycler.setVisibility(View.GONE);
                textInput.setCursorVisible(true);

                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                pipButton.setSelected(false);

                break;

            case R.id.effect_b:
                if (effectsSection.getVisibility() == View.VISIBLE) {
                    effectsSection.setVisibility(View.GONE);
                    effectButton.setSelected(false);
                }
                else {
                    effectsSection.setVisibility(View.VISIBLE);
                    stickerIcRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    mirrorRecycler.setVisibility(View.GONE);
                    effectButton.setSelected(true);
                    pipButton.setSelected(false);
                    stickerButton.setSelected(false);
                }
                break;
            case R.id.sticker_b:
                // The icon row and its adapter are rebuilt on every tap, including the tap that
                // closes the panel.
                stickerIcRecycler.setHasFixedSize(true);

                stickerIcRecycler.setLayoutManager(layoutManager);
                stickerIcAdapter = new StickerAdapter(CollageAssets.stickerIcons);
                stickerIcRecycler.setAdapter(stickerIcAdapter);
                setupStickerIcListener();
                if (stickerIcRecycler.getVisibility() == View.VISIBLE) {
                    stickerIcRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    // Opening shows both the icon row and the grid. The grid keeps whichever
                    // category adapter it had last.
                    stickerIcRecycler.setAnimation(animationSet);
                    stickerAllRecycler.setAnimation(animationSet);
                    stickerIcRecycler.setVisibility(View.VISIBLE);
                    stickerAllRecycler.setVisibility(View.VISIBLE);
                    mirrorRecycler.setVisibility(View.GONE);
                    effectsSection.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    pipButton.setSelected(false);
                }
                break;
            case R.id.pip_b:
                mirrorRecycler.setHasFixedSize(true);

                mirrorRecycler.setLayoutManager(layoutManager);
                // A new adapter is created on each tap. The listener below passes the tapped
                // position to applyPipLayout as the layout index.
                mirrorAdapter = new CollageLayoutAdapter(CollageAssets.mirrorLayouts);
                mirrorRecycler.setAdapter(mirrorAdapter);

                CollageLayoutAdapter.OnItemClickListener layoutClickListener = new CollageLayoutAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        applyPipLayout(position);
                    }
                };
                mirrorAdapter.setOnItemClickListener(layoutClickListener);

                if (mirrorRecycler.getVisibility() == View.VISIBLE) {
                    mirrorRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(false);
                } else {
                    mirrorRecycler.setAnimation(animationSet);
                    mirrorRecycler.setVisibility(View.VISIBLE);
                    effectsSection.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerIcRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;
        }
        // The panes are refreshed after every main-button tap, whichever panel changed.
        firstImage.refresh();
        secondImage.refresh();
        thirdImage.refresh();
        fourthImage.refresh();
    }

    @Override
    public void onBackPressed() {

        // Back closes the first open panel, checked in this order: text, layouts, stickers,
        // effects. When none is open, the first press shows a toast and sets exitPending for 3000
        // ms. A second press inside that window finishes the activity and ends the process.
        if (textSection.getVisibility() == View.VISIBLE) {
            textSection.setVisibility(View.GONE);
        }
        else if (mirrorRecycler.getVisibility() == View.VISIBLE) {
            mirrorRecycler.setVisibility(View.GONE);
            pipButton.setSelected(false);
        }
        else if (stickerIcRecycler.getVisibility() == View.VISIBLE) {
            stickerIcRecycler.setVisibility(View.GONE);
            stickerAllRecycler.setVisibility(View.GONE);
            stickerButton.setSelected(false);
        }
        else if (effectsSection.getVisibility() == View.VISIBLE){
            effectsSection.setVisibility(View.GONE);
            effectButton.setSelected(false);
        }
        else {
            if (exitPending) {
                finish();
                System.exit(0);
            } else {
                Toast.makeText(this, "Press Again To Exit.",
                        Toast.LENGTH_SHORT).show();
                exitPending = true;
                // A Handler created here uses the UI thread's looper, so the reset runs on the UI
                // thread three seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view field is found before the image task starts, because
        // LoadImageTask.onPostExecute and the button handlers use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        // Crashlytics is started before any task that can call Crashlytics.logException.
        Fabric.with(this, new Crashlytics());
        // This typeface stays on the text input until setFont replaces it.
        Typeface fridaynight = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        textInput = (EditText) findViewById(R.id.editText);
        textInput.setTypeface(fridaynight);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mainButtonSection = (LinearLayout) findViewById(R.id.mainButton_sec);

        frameLayout = (RatioRelativeLayout) findViewById(R.id.frame);
        firstImage = (TouchImageView) findViewById(R.id.imageView1);
        secondImage = (TouchImageView) findViewById(R.id.imageView2);
        thirdImage = (TouchImageView) findViewById(R.id.imageView3);
        fourthImage = (TouchImageView) findViewById(R.id.imageView4);

        // Default link for the side-by-side mirror that LoadImageTask sets up; applyPipLayout
        // replaces these listeners when a layout is chosen.
        firstImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                secondImage.setZoomSide(firstImage);
            }
        });
        secondImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                firstImage.setZoomSide(secondImage);
            }
        });

        mirrorRecycler = (RecyclerView) findViewById(R.id.recycler_mirror);
        stickerAllRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_all);
        stickerIcRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_ic);
        fontTypefaceRecycler = (RecyclerView) findViewById(R.id.recycler_font_typeface);
        fontColorRecycler = (RecyclerView) findViewById(R.id.recycler_font_color);
        fontBubbleRecycler = (RecyclerView) findViewById(R.id.recycler_font_bubble);

        effectsSection = (LinearLayout) findViewById(R.id.effects_sec);
        textSection = (LinearLayout) findViewById(R.id.text_sec);
        textSetSection = (LinearLayout) findViewById(R.id.textSet_sec);

        pipButton = (Button) findViewById(R.id.pip_b);
        stickerButton = (Button) findViewById(R.id.sticker_b);
        effectButton = (Button) findViewById(R.id.effect_b);
        textButton = (Button) findViewById(R.id.text_b);
        textBubbleButton = (Button) findViewById(R.id.textBubbleb);
        textColorButton = (Button) findViewById(R.id.textColB);
        textFontButton = (Button) findViewById(R.id.textFontb);
        textSetButton = (Button) findViewById(R.id.textSetb);
        textSizeButton = (Button) findViewById(R.id.textsizeb);

        noEffectButton = (Button) findViewById(R.id.noeff_b);
        nashvilleButton = (Button) findViewById(R.id.nashville_b);
        amatorkaButton = (Button) findViewById(R.id.amatorka_b);
        missButton = (Button) findViewById(R.id.miss_b);
        toneCurveButton = (Button) findViewById(R.id.tonecurve_b);
        brannanButton = (Button) findViewById(R.id.brannan_b);
        gothamButton = (Button) findViewById(R.id.gotham_b);
        hefeButton = (Button) findViewById(R.id.hefe_b);
        countryButton = (Button) findViewById(R.id.country_b);
        afterglowButton = (Button) findViewById(R.id.afterglow_b);
        xpro2Button = (Button) findViewById(R.id.xpro2_b);
        augustButton = (Button) findViewById(R.id.august_b);
        auroraButton = (Button) findViewById(R.id.aurora_b);
        coldHeartButton = (Button) findViewById(R.id.coldheart_b);
        goldenHourButton = (Button) findViewById(R.id.goldenhour_b);
        lightParadesButton = (Button) findViewById(R.id.lightparades_b);
        grayscaleButton = (Button) findViewById(R.id.grayscale_b);

        textSizeSeekBar = (SeekBar) findViewById(R.id.seekBarSize);
        // Range 0 to 100 in steps of 1. setProgress(30) runs before the listener is attached, so
        // it does not change the text size; only later moves do.
        textSizeSeekBar.setMax(100);
        textSizeSeekBar.setKeyProgressIncrement(1);
        textSizeSeekBar.setProgress(30);
        textSizeSeekBar.setOnSeekBarChangeListener(textSizeListener);

        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        String action = intent.getAction();
        String type = intent.getType();
        // data starts as the imagePath extra and is replaced by EXTRA_STREAM for share intents.
        Uri data = intent.getParcelableExtra("imagePath");

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                new LoadImageTask(firstImage).execute(data);
            }
        }
        else if (getIntent().hasExtra("imagePath")) {
            new LoadImageTask(firstImage).execute(data);
        }

        // Ad and analytics setup runs on a plain thread so it does not hold up onCreate; loadAds
        // posts the ad loads back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                loadAds();
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // write storage request made by save()
            case 1:
                // Request code 1 matches the one passed in save(). When permission is granted, the
                // same steps as save() follow: clear edit state, then save in the background.
                if (PermissionHelper.isGranted(grantResults)) {
                    clearStickerSelection();
                    new SaveImageTask().execute();
                } else {
                    showToast("No write storage permission! Cannot save the image.");
                }
                break;
            default:
                break;
        }

    }

    /**
     * The saved view state is restored, then a toast is shown.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Toast.makeText(this, "Next time, Please use back button to exit. Thank you, have a nice day",
                Toast.LENGTH_SHORT).show();

    }

    public void save(View view) {
        // requestPermission is given request code 1 and a callback for denial. When it returns
        // true, the save runs at once. Otherwise the grant result arrives later in
        // onRequestPermissionsResult under code 1.
        if (PermissionHelper.requestPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                1,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode) {
                        showToast("write storage permission access is required to save image on gallery.");
                    }
                },
                true)) {
            // Edit state is cleared before the capture, so the saved image shows no layer in edit
            // state.
            clearStickerSelection();
            new SaveImageTask().execute();
        }
    }

    /**
     * Only the shadowC box is handled. Checked gives blur radius 5, an offset of 5 px right and
     * down, and black at alpha 0x69, which is 105 of 255, about 41 percent. Unchecked sets radius
     * 0, which removes the shadow layer.
     */
    public void shadowSize(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {

            case R.id.shadowC:

                if (checked) {
                    textInput.setShadowLayer(5, 5, 5, Color.parseColor("#69000000"));
                } else {
                    textInput.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                break;
        }
    }

    /**
     * Writes the frame to a file, then offers it through a chooser limited to the single app
     * package set by setPackage, with a hashtag as text. If no file could be written, a toast is
     * shown instead.
     */
    public void shareInstagram(View view) {

        File imageToShare = getShareImageFile();
        if (imageToShare == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageToShare));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        shareIntent.setPackage("com.instagram.android");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            // The finally block shows the interstitial, if one has loaded, whether or not the
            // chooser started.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

    }

    public void shareToAll(View view) {

        File imageToShare = getShareImageFile();
        if (imageToShare == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageToShare));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Limited to one app package and sends no EXTRA_TEXT. As in shareInstagram, the interstitial
     * is shown afterwards if one has loaded.
     */
    public void shareWhatapp(View view) {

        File imageToShare = getShareImageFile();
        if (imageToShare == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageToShare));
        shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }
    }

    /**
     * Done turns the current text input, with its typeface, colour, size, shadow and bubble, into
     * a bitmap layer on the frame. Cancel only hides the keyboard and the text section.
     */
    public void textCanDone(View view) {

        switch (view.getId()) {
            case R.id.textDone:
                hideKeyboard(this, textInput);
                final EditableLayerView layer = new EditableLayerView(this);
                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Added as the newest child, so the text layer sits above all earlier layers.
                frameLayout.addView(layer, rlParams);

                // The cursor is turned off and the composing text cleared before drawing, so
                // neither the caret nor the input method's composing span ends up in the bitmap.
                textInput.setCursorVisible(false);

                textInput.clearComposingText();

                // The bitmap takes the input's current size, so the section must still be laid out
                // at this point; it is hidden only after drawing. A width or height of 0 makes
                // createBitmap throw.
                Bitmap b = Bitmap.createBitmap(textInput.getWidth(), textInput.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                textInput.draw(c);

                textSection.setVisibility(View.GONE);
                layer.setBitmap(b);

                // Text layers share the stickers list and follow the same delete, select and
                // move-to-top rules as sticker layers.
                stickers.add(layer);

                layer.setOperationListener(new EditableLayerView.LayerOperationListener() {
                    @Override
                    public void onDelete() {
                        stickers.remove(layer);
                        frameLayout.removeView(layer);
                    }

                    @Override
                    public void onSelect(EditableLayerView layerView) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = layerView;
                        selectedSticker.setInEdit(true);
                    }

                    @Override
                    public void onMoveToTop(EditableLayerView layerView) {
                        int location = stickers.indexOf(layerView);
                        if (location != stickers.size() - 1) {
                            EditableLayerView editableLayerView = stickers.remove(location);
                            stickers.add(stickers.size(), editableLayerView);
                        }
                    }
                });
                selectSticker(layer);
                break;

            case R.id.textCancel:
                hideKeyboard(this, textInput);
                textSection.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Toggles one of five text sub-panels: bubble, colour, font, settings or size. Opening one
     * hides the other four and clears their button selection. The three list panels rebuild their
     * adapter and listener on every tap.
     */
    public void textSetOpen(View view) {

        switch (view.getId()) {

            case R.id.textBubbleb:

                LinearLayoutManager textBubbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontBubbleRecycler.setHasFixedSize(true);
                fontBubbleRecycler.setLayoutManager(textBubbleLayoutManager);
                fontBubbleAdapter = new ItemAdapter(CollageAssets.bubbleIcons);
                fontBubbleRecycler.setAdapter(fontBubbleAdapter);
                ItemAdapter.ItemClickListener bubbleListener = new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        setBubbleBackground(drawableId);
                    }
                };
                fontBubbleAdapter.setOnItemClickListener(bubbleListener);

                if (fontBubbleRecycler.getVisibility() == View.VISIBLE) {
                    fontBubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    // Of the five sub-panels, only the bubble panel hides the keyboard when it
                    // opens.
                    hideKeyboard(this, textInput);
                    fontBubbleRecycler.setVisibility(View.VISIBLE);
                    textBubbleButton.setSelected(true);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(false);
                }
                break;

            case R.id.textColB:

                LinearLayoutManager textColorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontColorRecycler.setHasFixedSize(true);
                fontColorRecycler.setLayoutManager(textColorLayoutManager);
                fontColorAdapter = new ItemAdapter(CollageAssets.colorIcons);
                fontColorRecycler.setAdapter(fontColorAdapter);
                ItemAdapter.ItemClickListener colorListener = new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        setTextColor(drawableId);
                    }
                };
                fontColorAdapter.setOnItemClickListener(colorListener);

                if (fontColorRecycler.getVisibility() == View.VISIBLE) {
                    fontColorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                } else {
                    fontColorRecycler.setVisibility(View.VISIBLE);
                    textColorButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textFontb:
                LinearLayoutManager typefaceLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                fontTypefaceRecycler.setHasFixedSize(true);
                fontTypefaceRecycler.setLayoutManager(typefaceLayoutManager);
                fontTypefaceAdapter = new FontAdapter(CollageAssets.fontIcons);
                fontTypefaceRecycler.setAdapter(fontTypefaceAdapter);
                FontAdapter.FontAdapterClickListener fontAdapterClickListener = new FontAdapter.FontAdapterClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        setFont(drawableId);
                    }
                };
                fontTypefaceAdapter.setOnItemClickListener(fontAdapterClickListener);

                if (fontTypefaceRecycler.getVisibility() == View.VISIBLE) {
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    fontTypefaceRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;


            case R.id.textSetb:

                // The settings section has no adapter to rebuild, so this case only toggles
                // visibility.
                if (textSetSection.getVisibility() == View.VISIBLE) {
                    textSetSection.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                } else {
                    textSetSection.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textsizeb:

                if (textSizeSeekBar.getVisibility() == View.VISIBLE) {
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {
                    textSizeSeekBar.setVisibility(View.VISIBLE);
                    textSizeButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textFontButton.setSelected(false);
                }
                break;
        }

    }

    /**
     * Created when the field is initialised, before onCreate attaches it, so it is non-null there.
     * Progress at or below 20 gives 20 sp; above 20, the progress value is used as the size in sp.
     * For example, 12 gives 20 sp and 45 gives 45 sp.
     */
    SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 20) {
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
