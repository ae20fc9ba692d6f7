/*
 * Runs the collage editor screen. It takes two to four image URIs, decodes each into a photo tile
 * on background tasks, and lets the user rearrange tiles, apply filters, add sticker and text
 * layers, change the frame ratio, then save or share a rendered JPEG. Tile pictures live in the
 * static BitmapHolder slots: the decode tasks fill them, the drag-and-drop swap rewrites them, and
 * the filter buttons read them through draggedBitmap. A long press on a tile must come first,
 * because it sets draggedBitmap and activePhoto, which both swapping and effects rely on. Save and
 * share take layers out of edit mode, then draw frameView into a bitmap.
 */
package com.bridato.AnimalFaceApp;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bridato.AnimalFaceApp.Layview.EditableLayerView;
import com.bridato.AnimalFaceApp.Layview.RatioDatum;
import com.bridato.AnimalFaceApp.Layview.RatioRelativeLayout;
import com.bridato.AnimalFaceApp.Layview.TouchImageView;
import com.bridato.AnimalFaceApp.adapter.CollageLayoutAdapter;
import com.bridato.AnimalFaceApp.adapter.FontAdapter;
import com.bridato.AnimalFaceApp.adapter.ItemAdapter;
import com.bridato.AnimalFaceApp.adapter.StickerAdapter;
import com.bridato.AnimalFaceApp.util.PermissionHelper;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class Collage extends android.support.v7.app.AppCompatActivity
{
    /**
     * Starts at 0. The ratio button increments it before use, so the first press gives 1 and later
     * presses cycle through 1, 2 and 3.
     */
    private int ratioIndex;
    /**
     * effectsPanel holds the filter buttons and is shown together with effectsLabel. textPanel is
     * the text editor panel toggled by the text button. textSetPanel is one of the five tool
     * panels switched by textSetOpen.
     */
    LinearLayout effectsPanel;
    LinearLayout textPanel;
    LinearLayout textSetPanel;
    /**
     * photo1 to photo4 show the pictures held in BitmapHolder.bitmap1 to bitmap4. activePhoto is
     * the tile last long-pressed; it stays null until the first long press, and effects() writes
     * filtered output to it.
     */
    TouchImageView photo1, photo2, photo3, photo4, activePhoto;
    LinearLayout framePanel, row1Panel, row2Panel;
    /**
     * Each is written only by its matching decode task in doInBackground. Display, swap and effect
     * code read the BitmapHolder slots instead.
     */
    Bitmap firstBitmap, secondBitmap, thirdBitmap, fourthBitmap;
    /**
     * collageRecycler lists the layouts for the current photo count. stickerIconRecycler lists
     * sticker categories, and stickerAllRecycler shows the stickers of one category in a grid. The
     * three font recyclers back the bubble, font and colour tools of the text panel.
     */
    RecyclerView collageRecycler, stickerAllRecycler, stickerIconRecycler, fontTypefaceRecycler, fontColorRecycler, fontBubbleRecycler;
    Button collageButton, stickerButton, effectButton, textButton;
    Button textBubbleButton, textColorButton, textFontButton, textSetButton, textSizeButton;
    Button noEffectButton, nashvilleButton, amatorkaButton, missButton, toneCurveButton;
    Button brannanButton, gothamButton, hefeButton, countryButton, afterglowButton;
    Button xpro2Button, augustButton, auroraButton, coldHeartButton, goldenHourButton;
    Button lightParadesButton, grayscaleButton;
    SeekBar textSizeBar;
    EditText textEditor;
    private TextView effectsLabel;
    /**
     * Each adapter is rebuilt every time its button is pressed. Click listeners are bound to the
     * instance held here at that moment, so a listener must be set again whenever the field is
     * replaced.
     */
    CollageLayoutAdapter layoutAdapter;
    ItemAdapter stickerCategoryAdapter;
    StickerAdapter stickerAdapter;
    FontAdapter fontAdapter;
    ItemAdapter colorAdapter;
    ItemAdapter bubbleAdapter;
    /**
     * The first back press that reaches the exit branch sets it, and a delayed runnable clears it
     * 3000 ms later. A second press while it is true finishes the activity.
     */
    private Boolean exitPending = false;
    RatioRelativeLayout frameView;
    /**
     * Sticker and text layers, in the order they were added. onMoveToTop moves an entry to the
     * end. clearLayerEdit walks the whole list so that no layer is in edit mode when the collage
     * is rendered.
     */
    List<EditableLayerView> layers = new ArrayList<>();
    /**
     * The layer that setActiveLayer or an onSelect callback last switched into edit mode. It is
     * null until the first sticker or text layer is added.
     */
    private EditableLayerView activeLayer;
    private ProgressBar progressBar;
    /**
     * Created inside loadAds, which runs on the plain thread started at the end of onCreate. The
     * save dialog and the targeted share methods show it only when isLoaded reports true.
     */
    InterstitialAd interstitialAd;


    /**
     * Maps bar progress directly to a text size in sp, with a floor of 20. Progress 10 gives 20
     * sp, 45 gives 45 sp, and the maximum of 100 gives 100 sp. onCreate sets the starting progress
     * of 30 before attaching this listener, so that initial value does not resize the editor.
     */
    SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 20) {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Hides the soft keyboard through editText's window token, so editText must be attached to
     * this activity's window. It then sets the window's soft input mode so the keyboard stays
     * hidden when the window regains focus. Cancel, Done and opening the bubble list all call it.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus() instanceof EditText) {
        } else {
            // Focus moves to editText only when the currently focused view is not already an
            // EditText; an EditText that already has focus keeps it.
            editText.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /** save result: true when the file was written */
    private boolean saveToGallery(Bitmap result) {
        // Called from SaveImageTask.doInBackground, so JPEG encoding and the disk write happen off
        // the UI thread. A null file means the Pictures/SquareEmoji folder could not be created;
        // the method then returns false without writing anything.
        File file = createPictureFile();
        if (file != null) {
            try (OutputStream fOut = new FileOutputStream(file)) {
                // Quality 100 is the highest JPEG setting. A false return from compress is turned
                // into an IOException, so it takes the same path as a failed open or write: the
                // error is logged to Crashlytics and the method returns false. Try-with-resources
                // closes the stream on both the success and the failure path.
                if (!result.compress(Bitmap.CompressFormat.JPEG, 100, fOut))
                    throw new IOException("JPEG not written to " + file);
                fOut.flush();
            } catch (IOException e) {
                Crashlytics.logException(e);
                return false;
            }
            // The scan is requested only for a file that was written. The callback only logs the
            // resulting path and uri.
            MediaScannerConnection.scanFile(
                    Collage.this,
                    new String[] {file.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(
                                String path,
                                Uri uri
                        ) {
                            Log.i("ExternalStorage",
                                    "Scanned " + path + ":");
                            Log.i("ExternalStorage",
                                    "-> uri=" + uri);
                        }
                    });
        }
        // Reached only after a successful write or with a null file, so the result is true exactly
        // when the JPEG was written.
        return file != null;
    }

    /**
     * Takes the previous layer out of edit mode before putting the new one in, so these two calls
     * never leave two layers editing at once. The argument must be non-null, because setInEdit is
     * called on it unconditionally; only the field may be null, before the first layer exists.
     */
    private void setActiveLayer(EditableLayerView activeLayer) {
        if (this.activeLayer != null) {
            this.activeLayer.setInEdit(false);
        }
        this.activeLayer = activeLayer;
        activeLayer.setInEdit(true);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so neither case shows a toast.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a layer showing drawable res on top of frameView's existing children, records it in
     * layers and makes it the active layer. The listener keeps layers and frameView consistent:
     * deleting a layer removes it from both, and selecting a layer hands edit mode to it.
     */
    private void addSticker(int res) {
        final EditableLayerView layer = new EditableLayerView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the layer cover the whole frame. It can then be moved
        // anywhere inside the frame, and renderCollage draws it as a child of frameView.
        frameView.addView(layer, layoutParams);
        layer.setImageResource(res);
        layers.add(layer);
        layer.setOperationListener(new EditableLayerView.LayerOperationListener() {
            @Override
            public void onDelete() {
                layers.remove(layer);
                frameView.removeView(layer);
            }

            @Override
            public void onSelect(EditableLayerView layer) {
                // Edit mode passes from the current activeLayer to the tapped layer. The parameter
                // shadows the outer final layer, so selection works for whichever layer reports
                // it.
                activeLayer.setInEdit(false);
                activeLayer = layer;
                activeLayer.setInEdit(true);
            }

            @Override
            public void onMoveToTop(EditableLayerView layer) {
                // A layer that is already last returns early. Otherwise its entry is removed and
                // appended: with layers [A, B, C], moving A gives [B, C, A]. Only the order of the
                // list changes here.
                int position = layers.indexOf(layer);
                if (position == layers.size() - 1) {
                    return;
                }
                EditableLayerView movedLayer = layers.remove(position);
                layers.add(layers.size(), movedLayer);
            }
        });
        // Called last, so the new layer is already in frameView and in layers when it enters edit
        // mode.
        setActiveLayer(layer);
    }

    /**
     * Builds a path in the public Pictures/SquareEmoji folder, creating the folder when it is
     * missing, and returns null when the folder neither exists nor can be made. The name is
     * SquareEmoji_ followed by the current day, month, four-digit year, an underscore, then hours,
     * minutes and seconds in 24-hour form, and .jpg. Locale.US keeps the digits ASCII whatever the
     * device locale is. Only the path is built; the caller creates the file.
     */
    private File createPictureFile(){
        File file;
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SquareEmoji");

        // The || short-circuits, so mkdirs runs only when the folder does not exist yet. mkdirs
        // also creates any missing parent folders.
        if (dir.exists() || dir.mkdirs()) {
            String dateFormat = "ddMMyyyy_HHmmss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
            String fileName = "SquareEmoji_" + simpleDateFormat.format(new Date()) + ".jpg";
            file = new File(dir.getPath() + File.separator + fileName);
        } else {
            file = null;
        }
        return file;
    }

    /**
     * Fallback target for the share image: the same public folder with the fixed name toShare.jpg,
     * so each share written here replaces the last one. Returns null when the folder is missing
     * and cannot be created. No file is opened here.
     */
    private File createShareFile(){
        File file;
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SquareEmoji");
        if (!dir.exists() && !dir.mkdirs()) {
            file = null;
        } else {
            String fileName = "toShare.jpg";
            file = new File(dir.getPath() + File.separator + fileName);
        }
        return file;
    }

    /**
     * Takes layers out of edit mode, renders the collage and writes it as a quality-100 JPEG named
     * toShare.jpg, first in the app's external cache folder. On an IOException it tries again in
     * the public folder given by createShareFile. Returns the file written, or null when the
     * fallback folder is unavailable or the second write also fails. The three share methods
     * depend on that null to show their error toast.
     */
    private File prepareShareFile() {
        File file;
        try {
            clearLayerEdit();
            Bitmap bp = renderCollage();
            // getExternalCacheDir can return null when external storage is unavailable. new
            // File(null, name) then gives a bare relative path, and any IOException from opening
            // or writing it falls through to the fallback branch.
            File root = getApplicationContext().getExternalCacheDir();
            file = new File(root, "toShare.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
        } catch (IOException e) {
            try {
                // The collage is rendered again for the fallback write because the first bitmap is
                // local to the try block above and out of scope here.
                file = createShareFile();
                if (file != null) {
                    clearLayerEdit();
                    Bitmap bp = renderCollage();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    }
                }
            } catch (IOException e1) {
                Crashlytics.logException(e1);
                // Both attempts failed. Callers check for null and show "Cannot share the image."
                // instead of starting a share intent.
                file = null;
            }
        }
        return file;
    }
    /**
     * Must run after every new stickerCategoryAdapter is created, because the listener is set on
     * the adapter instance; showStickerCategory calls it at its end for that reason. A tap on a
     * sticker adds it as a new layer and closes the sticker grid.
     */
    private void bindStickerCategoryListener() {
        ItemAdapter.ItemClickListener listener = new ItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int drawableId) {
                addSticker(drawableId);
                stickerAllRecycler.setVisibility(View.GONE);
            }
        };
        stickerCategoryAdapter.setOnItemClickListener(listener);
    }

    /**
     * Set on the StickerAdapter that the sticker button builds on each press. A tap on a category
     * icon opens the grid for that category's drawable id and marks the tapped icon view as
     * selected.
     */
    private void bindStickerListener() {
        StickerAdapter.StickerClickListener listener = new StickerAdapter.StickerClickListener() {
            @Override
            public void onItemClick(View view, int drawableId) {
                showStickerCategory(drawableId);
                view.setSelected(true);
            }
        };
        stickerAdapter.setOnItemClickListener(listener);
    }

    /**
     * Turns off edit mode on every layer, not only activeLayer, and leaves the activeLayer field
     * unchanged. Save, share, the permission callback and each main toolbar press call it, so
     * rendered output shows layers as they look outside edit mode.
     */
    private void clearLayerEdit() {
        for (EditableLayerView layer : layers) {
            layer.setInEdit(false);
        }
    }

    /**
     * Runs on the plain thread started at the end of onCreate. The interstitial, both ad requests
     * and the "Collage" screen-view hit are created and sent on that thread, while both ad loads
     * are posted to the UI thread through runOnUiThread.
     */
    private void loadAds(){

        final AdView adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(Collage.this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        final AdRequest interstitialRequest = new AdRequest.Builder().build();
        MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(MyApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName("Collage");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The loads are posted because the surrounding method runs off the UI thread, and views
        // such as the banner should be touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
                interstitialAd.loadAd(interstitialRequest);
            }
        });

    }

    /** Main image swap listener  */
    class SwapDragListener implements View.OnDragListener {

        /**
         * Only ACTION_DROP changes anything. v is the tile dropped on, and the local state is the
         * tile that the long-press handlers passed to startDrag. Returning true for every action,
         * including ACTION_DRAG_STARTED, is what keeps each tile receiving events up to the drop.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()){

                case DragEvent.ACTION_DROP:
                    /** get all views */
                    TouchImageView imageView = (TouchImageView)v;
                    TouchImageView localView = (TouchImageView)event.getLocalState();

                    // Each branch swaps the pictures of the two tiles and their BitmapHolder
                    // slots. On entry draggedBitmap holds the source tile's slot value, so it
                    // serves as the temporary for the swap, and the third assignment then points
                    // it at what the source tile now shows. Example: A is in tile 1 and B in tile
                    // 2; long-press tile 2 and drop it on tile 1. Tile 1 now shows B and tile 2
                    // shows A, with bitmap1 = B, bitmap2 = A and draggedBitmap = A. activePhoto is
                    // still tile 2, so a later effect filters A in tile 2.
                    if (imageView == photo1) {
                        if (localView == photo2){
                            localView.setImageBitmap(BitmapHolder.bitmap1);
                            imageView.setImageBitmap(BitmapHolder.bitmap2);
                            BitmapHolder.bitmap2 = BitmapHolder.bitmap1;
                            BitmapHolder.bitmap1 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap2;
                        } else if (localView == photo3){
                            localView.setImageBitmap(BitmapHolder.bitmap1);
                            imageView.setImageBitmap(BitmapHolder.bitmap3);
                            BitmapHolder.bitmap3 = BitmapHolder.bitmap1;
                            BitmapHolder.bitmap1 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap3;
                        } else if (localView == photo4){
                            localView.setImageBitmap(BitmapHolder.bitmap1);
                            imageView.setImageBitmap(BitmapHolder.bitmap4);
                            BitmapHolder.bitmap4 = BitmapHolder.bitmap1;
                            BitmapHolder.bitmap1 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap4;
                        }
                    } else if (imageView == photo2) {
                        if (localView == photo1){
                            localView.setImageBitmap(BitmapHolder.bitmap2);
                            imageView.setImageBitmap(BitmapHolder.bitmap1);
                            BitmapHolder.bitmap1 = BitmapHolder.bitmap2;
                            BitmapHolder.bitmap2 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap1;
                        } else if(localView == photo3){
                            localView.setImageBitmap(BitmapHolder.bitmap2);
                            imageView.setImageBitmap(BitmapHolder.bitmap3);
                            BitmapHolder.bitmap3 = BitmapHolder.bitmap2;
                            BitmapHolder.bitmap2 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap3;
                        } else if (localView == photo4){
                            localView.setImageBitmap(BitmapHolder.bitmap2);
                            imageView.setImageBitmap(BitmapHolder.bitmap4);
                            BitmapHolder.bitmap4 = BitmapHolder.bitmap2;
                            BitmapHolder.bitmap2 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap4;
                        }
                    } else if (imageView == photo3) {
                        if (localView == photo1){
                            localView.setImageBitmap(BitmapHolder.bitmap3);
                            imageView.setImageBitmap(BitmapHolder.bitmap1);
                            BitmapHolder.bitmap1 = BitmapHolder.bitmap3;
                            BitmapHolder.bitmap3 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap1;
                        } else if(localView == photo2){
                            localView.setImageBitmap(BitmapHolder.bitmap3);
                            imageView.setImageBitmap(BitmapHolder.bitmap2);
                            BitmapHolder.bitmap2 = BitmapHolder.bitmap3;
                            BitmapHolder.bitmap3 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap2;
                        } else if (localView == photo4){
                            localView.setImageBitmap(BitmapHolder.bitmap3);
                            imageView.setImageBitmap(BitmapHolder.bitmap4);
                            BitmapHolder.bitmap4 = BitmapHolder.bitmap3;
                            BitmapHolder.bitmap3 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap4;
                        }
                    } else if (imageView == photo4) {
                        if (localView == photo1){
                            localView.setImageBitmap(BitmapHolder.bitmap4);
                            imageView.setImageBitmap(BitmapHolder.bitmap1);
                            BitmapHolder.bitmap1 = BitmapHolder.bitmap4;
                            BitmapHolder.bitmap4 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap1;
                        } else if(localView == photo2){
                            localView.setImageBitmap(BitmapHolder.bitmap4);
                            imageView.setImageBitmap(BitmapHolder.bitmap2);
                            BitmapHolder.bitmap2 = BitmapHolder.bitmap4;
                            BitmapHolder.bitmap4 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap2;
                        } else if (localView == photo3){
                            localView.setImageBitmap(BitmapHolder.bitmap4);
                            imageView.setImageBitmap(BitmapHolder.bitmap3);
                            BitmapHolder.bitmap3 = BitmapHolder.bitmap4;
                            BitmapHolder.bitmap4 = BitmapHolder.draggedBitmap;
                            BitmapHolder.draggedBitmap = BitmapHolder.bitmap3;
                        }
                    }
                    // A drop on the same tile, or from a view that is not one of the four tiles,
                    // matches no inner branch and changes nothing.
                    break;
                default:
                    break;
                }//end of switch
            return true;
        }
    }//end of drag listener

    /**
     * position is the index tapped in the two-photo layout list: 0 puts the tiles side by side and
     * 1 stacks them; any other value changes nothing. Both tiles have weight 1.0, so they split
     * row1 equally. Each tile gets one margin of size space on the edge facing the other, so the
     * gap between them is 2 × space and the outer edges get none. For example, a collage_margin of
     * 3 px gives a 6 px gap.
     */
    public void applyTwoPhotoLayout(int position) {
        LinearLayout row1 = (LinearLayout) findViewById(R.id.rak1);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams plp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // getDimension returns pixels for the current screen density, and the int cast truncates
        // any fraction, so 2.625 px becomes 2.
        int space = (int) getResources().getDimension(R.dimen.collage_margin);

        switch (position) {

            // Row orientation decides the arrangement. The margins move from the left and right
            // edges to the top and bottom edges between the two cases, so the gap always sits
            // between the tiles.
            case 0:
                plp1.setMargins(0, 0, space, 0);
                plp2.setMargins(space, 0, 0, 0);
                photo1.setLayoutParams(plp1);
                photo2.setLayoutParams(plp2);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(rlp);
                break;

            case 1:
                plp1.setMargins(0, 0, 0, space);
                plp2.setMargins(0, space, 0, 0);
                photo1.setLayoutParams(plp1);
                photo2.setLayoutParams(plp2);
                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(rlp);
                break;
        }//end of switch
    }

    /**
     * Arranges photo1 to photo3 in row1 and row2Panel inside framePanel for positions 0 to 5.
     * Position 0 puts two tiles across above one, 1 puts one above two across, 2 puts one tile
     * beside two stacked, 3 puts two stacked beside one, 4 stacks all three, and 5 puts all three
     * in one line. Any other position changes nothing. Tiles that share a row split it equally
     * through the weighted params, and facing edges each get space, so every inner gap is 2 ×
     * space.
     */
    public void applyThreePhotoLayout(int position) {
        LinearLayout row1 = (LinearLayout) findViewById(R.id.rak1);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // plp1 gives a row weight 1.0 inside framePanel. plp2 to plp4 split a shared row between
        // tiles. plp5 has no weight and fills a row that holds a single tile.
        LinearLayout.LayoutParams plp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int space = (int) getResources().getDimension(R.dimen.collage_margin);

        switch (position){

            case 0:
                framePanel.setOrientation(LinearLayout.VERTICAL);
                framePanel.setLayoutParams(rlp);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(plp1);
                // Both rows are emptied before any tile is added back. A view can have only one
                // parent, and addView throws IllegalStateException for a child that still has one;
                // this would happen if photo3 were still in row1 from case 4 or 5.
                row2Panel.removeAllViews();
                row2Panel.setVisibility(View.VISIBLE);
                row1.removeAllViews();
                row1.addView(photo1);
                row1.addView(photo2);
                row2Panel.addView(photo3);
                plp2.setMargins(0, 0, space, space);
                plp3.setMargins(space, 0, 0, space);
                plp5.setMargins(0, space, 0, 0);
                photo1.setLayoutParams(plp2);
                photo2.setLayoutParams(plp3);
                photo3.setLayoutParams(plp5);
                break;

            case 1:
                framePanel.setOrientation(LinearLayout.VERTICAL);
                framePanel.setLayoutParams(rlp);
                row2Panel.setOrientation(LinearLayout.HORIZONTAL);
                row2Panel.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row2Panel.setVisibility(View.VISIBLE);
                row1.removeAllViews();
                row1.addView(photo1);
                row2Panel.addView(photo2);
                row2Panel.addView(photo3);
                plp2.setMargins(0, space, space, 0);
                plp3.setMargins(space, space, 0, 0);
                plp5.setMargins(0, 0, 0, space);
                photo1.setLayoutParams(plp5);
                photo2.setLayoutParams(plp2);
                photo3.setLayoutParams(plp3);
                break;

            case 2:
                framePanel.setOrientation(LinearLayout.HORIZONTAL);
                framePanel.setLayoutParams(rlp);
                row2Panel.setOrientation(LinearLayout.VERTICAL);
                row2Panel.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row2Panel.setVisibility(View.VISIBLE);
                row1.removeAllViews();
                row1.addView(photo1);
                row2Panel.addView(photo2);
                row2Panel.addView(photo3);
                plp2.setMargins(space, 0, 0, space);
                plp3.setMargins(space, space, 0, 0);
                plp5.setMargins(0, 0, space, 0);
                photo1.setLayoutParams(plp5);
                photo2.setLayoutParams(plp2);
                photo3.setLayoutParams(plp3);
                break;

            case 3:
                framePanel.setOrientation(LinearLayout.HORIZONTAL);
                framePanel.setLayoutParams(rlp);
                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row2Panel.setVisibility(View.VISIBLE);
                row1.removeAllViews();
                row1.addView(photo1);
                row1.addView(photo2);
                row2Panel.addView(photo3);
                plp2.setMargins(0, 0, space, space);
                plp3.setMargins(0, space, space, 0);
                plp5.setMargins(space, 0, 0, 0);
                photo1.setLayoutParams(plp2);
                photo2.setLayoutParams(plp3);
                photo3.setLayoutParams(plp5);
                break;

            case 4:
                // Cases 4 and 5 leave framePanel's orientation as the previous case set it. With
                // row2Panel gone, row1 is framePanel's only visible child, so it fills the frame
                // either way.
                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row2Panel.setVisibility(View.GONE);
                row1.removeAllViews();
                row1.addView(photo1);
                row1.addView(photo2);
                row1.addView(photo3);
                plp2.setMargins(0, 0, 0, space);
                plp3.setMargins(0, space, 0, space);
                plp4.setMargins(0, space, 0, 0);
                photo1.setLayoutParams(plp2);
                photo2.setLayoutParams(plp3);
                photo3.setLayoutParams(plp4);
                break;

            case 5:
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row2Panel.setVisibility(View.GONE);
                row1.removeAllViews();
                row1.addView(photo1);
                row1.addView(photo2);
                row1.addView(photo3);
                plp2.setMargins(0, 0, space, 0);
                plp3.setMargins(space, 0, space, 0);
                plp4.setMargins(space, 0, 0, 0);
                photo1.setLayoutParams(plp2);
                photo2.setLayoutParams(plp3);
                photo3.setLayoutParams(plp4);
                break;
        }
    }

    /**
     * Positions 0 to 4: 0 is a two-by-two grid, 1 is one tile above three across, 2 is three
     * across above one, 3 is one tile beside three stacked, and 4 is three stacked beside one. Any
     * other position changes nothing. plp6 has no weight and serves a tile that is alone in its
     * row, while the weighted plp2 to plp5 split shared rows equally. The middle tile of a run of
     * three gets space on both of its facing sides.
     */
    public void applyFourPhotoLayout(int position){
        LinearLayout row1 = (LinearLayout) findViewById(R.id.rak1);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams plp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams plp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int space = (int) getResources().getDimension(R.dimen.collage_margin);

        switch (position){

            case 0:
                framePanel.setOrientation(LinearLayout.VERTICAL);
                framePanel.setLayoutParams(rlp);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(plp1);
                row2Panel.setOrientation(LinearLayout.HORIZONTAL);
                // In case 0, row1 and row2Panel share the same plp1 instance. Each row gets weight
                // 1.0, so the two rows take half of framePanel's height each.
                row2Panel.setLayoutParams(plp1);
                // Same order as in applyThreePhotoLayout: both rows are emptied before any tile is
                // re-added, so no tile still has a parent when addView runs.
                row2Panel.removeAllViews();
                row1.removeAllViews();
                row1.addView(photo1);
                row1.addView(photo2);
                row2Panel.addView(photo3);
                row2Panel.addView(photo4);
                plp2.setMargins(0, 0, space, space);
                plp3.setMargins(space, 0, 0, space);
                plp4.setMargins(0, space, space, 0);
                plp5.setMargins(space, space, 0, 0);
                photo1.setLayoutParams(plp2);
                photo2.setLayoutParams(plp3);
                photo3.setLayoutParams(plp4);
                photo4.setLayoutParams(plp5);
                break;

            case 1:
                framePanel.setOrientation(LinearLayout.VERTICAL);
                framePanel.setLayoutParams(rlp);
                row2Panel.setOrientation(LinearLayout.HORIZONTAL);
                row2Panel.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row1.removeAllViews();
                row1.addView(photo1);
                row2Panel.addView(photo2);
                row2Panel.addView(photo3);
                row2Panel.addView(photo4);
                plp2.setMargins(0, space, space, 0);
                plp3.setMargins(space, space, space, 0);
                plp4.setMargins(space, space, 0, 0);
                plp6.setMargins(0, 0, 0, space);
                photo1.setLayoutParams(plp6);
                photo2.setLayoutParams(plp2);
                photo3.setLayoutParams(plp3);
                photo4.setLayoutParams(plp4);
                break;

            case 2:
                framePanel.setOrientation(LinearLayout.VERTICAL);
                framePanel.setLayoutParams(rlp);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row1.removeAllViews();
                row1.addView(photo1);
                row1.addView(photo2);
                row1.addView(photo3);
                row2Panel.addView(photo4);
                plp2.setMargins(0, 0, space, space);
                plp3.setMargins(space, 0, space, space);
                plp4.setMargins(space, 0, 0, space);
                plp6.setMargins(0, space, 0, 0);
                photo1.setLayoutParams(plp2);
                photo2.setLayoutParams(plp3);
                photo3.setLayoutParams(plp4);
                photo4.setLayoutParams(plp6);
                break;

            case 3:
                framePanel.setOrientation(LinearLayout.HORIZONTAL);
                framePanel.setLayoutParams(rlp);
                row2Panel.setOrientation(LinearLayout.VERTICAL);
                row2Panel.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row1.removeAllViews();
                row1.addView(photo1);
                row2Panel.addView(photo2);
                row2Panel.addView(photo3);
                row2Panel.addView(photo4);
                plp2.setMargins(space, 0, 0, space);
                plp3.setMargins(space, space, 0, space);
                plp4.setMargins(space, space, 0, 0);
                plp6.setMargins(0, 0, space, 0);
                photo1.setLayoutParams(plp6);
                photo2.setLayoutParams(plp2);
                photo3.setLayoutParams(plp3);
                photo4.setLayoutParams(plp4);
                break;

            case 4:
                framePanel.setOrientation(LinearLayout.HORIZONTAL);
                framePanel.setLayoutParams(rlp);
                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(plp1);
                row2Panel.removeAllViews();
                row1.removeAllViews();
                row1.addView(photo1);
                row1.addView(photo2);
                row1.addView(photo3);
                row2Panel.addView(photo4);
                plp2.setMargins(0, 0, space, space);
                plp3.setMargins(0, space, space, space);
                plp4.setMargins(0, space, space, 0);
                plp6.setMargins(space, 0, 0, 0);
                photo1.setLayoutParams(plp2);
                photo2.setLayoutParams(plp3);
                photo3.setLayoutParams(plp4);
                photo4.setLayoutParams(plp6);
                break;
        }
    }


    /**
     * Handles every filter button. It clears the selected state of all seventeen filter buttons,
     * selects the pressed one, then starts the matching filter on activePhoto. A long press on a
     * tile must come first, since that sets both draggedBitmap and activePhoto; without it only a
     * hint toast appears. Every filter gets draggedBitmap as input rather than the picture
     * activePhoto currently shows, and "no effect" puts draggedBitmap back on the tile.
     */
    public void effects(View view) {

        // A FilterEffects instance is needed as the enclosing object for its inner task classes,
        // which are created below with filterEffect.new. Each task gets the target tile, the
        // shared progress bar and this activity, and starts through execute.
        FilterEffects filterEffect = new FilterEffects();

        /**  To unselect the button  */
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

        // The pressed button is marked even when no tile has been chosen yet and nothing is
        // applied.
        view.setSelected(true);

        if (BitmapHolder.draggedBitmap == null || activePhoto == null) {
            Toast.makeText(this, "Long Touch Image for effect or swap", Toast.LENGTH_SHORT).show();
        } else {



        // An id with no case here does nothing beyond the selection change above.
        switch (view.getId()){

            case R.id.noeff_b:
                activePhoto.setImageBitmap(BitmapHolder.draggedBitmap);
                break;

            case R.id.nashville_b:
                filterEffect.new NashvilleFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.amatorka_b:
                filterEffect.new AmatorkaFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.miss_b:
                filterEffect.new MissFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.tonecurve_b:
                filterEffect.new ToneCurveFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.brannan_b:
                filterEffect.new BrannanFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.grayscale_b:
                filterEffect.new GrayscaleFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
               break;

            case R.id.gotham_b:
                filterEffect.new GothamFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.hefe_b:
                filterEffect.new HefeFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.country_b:
                filterEffect.new CountryFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.afterglow_b:
                filterEffect.new AfterglowFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.xpro2_b:
                filterEffect.new Xpro2Filter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.august_b:
                filterEffect.new AugustFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.aurora_b:
                filterEffect.new AuroraFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.coldheart_b:
                filterEffect.new ColdHeartFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.goldenhour_b:
                filterEffect.new GoldenHourFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;

            case R.id.lightparades_b:
                filterEffect.new LightParadesFilter(activePhoto, progressBar, Collage.this).execute(BitmapHolder.draggedBitmap);
                break;
        }//end of switch
    }//end of if else
    }


    /**
     * category is the drawable id of the tapped category icon. The method sets a three-column grid
     * on the sticker grid, builds a new ItemAdapter from that category's stickers, shows the grid
     * with a category background, then rebinds the sticker tap listener to the new adapter.
     * #aa000000 is black at alpha 0xAA, 170 of 255, about two-thirds opaque. #AADDDDDD is light
     * grey at the same alpha, and #EAD0D0D0 is grey at 234 of 255. An unmatched id keeps the
     * previous adapter and visibility.
     */
    public void showStickerCategory(int category) {

        stickerAllRecycler.setHasFixedSize(true);
        // A new GridLayoutManager is created on each call, because a layout manager can be
        // attached to only one RecyclerView and this one replaces any earlier one here.
        GridLayoutManager manager = new GridLayoutManager(Collage.this, 3);
        stickerAllRecycler.setLayoutManager(manager);

        switch (category){

            case R.drawable.ic_ani:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.aniStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_bina:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.binaStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_comic:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.comicStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_cloud:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.cloudStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_cute:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.cuteStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#EAD0D0D0"));
                break;

            case R.drawable.ic_noti:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.notiStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_love:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.loveStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;

            case R.drawable.ic_emo:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.emoStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_meme:
                stickerCategoryAdapter = new ItemAdapter(CollageAssets.memeStickers);
                stickerAllRecycler.setAdapter(stickerCategoryAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                break;
        }//end of sticker switch
        bindStickerCategoryListener();
    }//end of show sticker category

    /**
     * bubbleId is a bubble icon drawable id. It maps to the bubble drawable used behind the
     * text.
     */
    public void setBubbleBackground(int bubbleId) {

        // ic_bubble_00 clears the background with resource 0 and sets the padding to zero, since a
        // previous bubble drawable can leave its own padding on the editor. An id with no case
        // leaves the background as it is. Textures set here become part of the editor's drawing,
        // which textCanDone later snapshots into a layer.
        switch (bubbleId){

            case R.drawable.ic_bubble_00:
                textEditor.setBackgroundResource(0);
                textEditor.setPadding(0, 0, 0, 0);
                break;

            case R.drawable.ic_bubble_01:
                textEditor.setBackgroundResource(R.drawable.bubble_01);
                break;

            case R.drawable.ic_bubble_02:
                textEditor.setBackgroundResource(R.drawable.bubble_02);
                break;

            case R.drawable.ic_bubble_03:
                textEditor.setBackgroundResource(R.drawable.bubble_03);
                break;

            case R.drawable.ic_bubble_04:
                textEditor.setBackgroundResource(R.drawable.bubble_04);
                break;

            case R.drawable.ic_bubble_05:
                textEditor.setBackgroundResource(R.drawable.bubble_05);
                break;

            case R.drawable.ic_bubble_06:
                textEditor.setBackgroundResource(R.drawable.bubble_06);
                break;

            case R.drawable.ic_bubble_07:
                textEditor.setBackgroundResource(R.drawable.bubble_07);
                break;

            case R.drawable.ic_bubble_08:
                textEditor.setBackgroundResource(R.drawable.bubble_08);
                break;

            case R.drawable.ic_bubble_09:
                textEditor.setBackgroundResource(R.drawable.bubble_09);
                break;

            case R.drawable.ic_bubble_10:
                textEditor.setBackgroundResource(R.drawable.bubble_10);
                break;

            case R.drawable.ic_bubble_15:
                textEditor.setBackgroundResource(R.drawable.bubble_15);
                break;

            case R.drawable.ic_bubble_16:
                textEditor.setBackgroundResource(R.drawable.bubble_16);
                break;

            case R.drawable.ic_bubble_17:
                textEditor.setBackgroundResource(R.drawable.bubble_17);
                break;

            case R.drawable.ic_bubble_18:
                textEditor.setBackgroundResource(R.drawable.bubble_18);
                break;

            case R.drawable.ic_bubble_19:
                textEditor.setBackgroundResource(R.drawable.bubble_19);
                break;

            case R.drawable.ic_bubble_20:
                textEditor.setBackgroundResource(R.drawable.bubble_20);
                break;

            case R.drawable.ic_bubble_21:
                textEditor.setBackgroundResource(R.drawable.bubble_21);
                break;
        }//end of switch
    }

    /**
     * fontId is a font icon drawable id. A new Typeface is loaded from assets on each call.
     */
    public void setFontTypeface(int fontId) {

        // Only the editor's typeface changes; text already committed as layers keeps the look it
        // had. An id with no case keeps the current typeface, which onCreate sets to
        // fridaynight.ttf. createFromAsset throws at runtime when the path does not exist in the
        // assets, so each path must match a bundled font file.
        Typeface font;

        switch (fontId){


            case R.drawable.f_allright:
                font = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_bebas:
                font = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_boldbrush:
                font = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_boom:
                font = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_brocha:
                font = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_burn:
                font = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_cutie:
                font = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_days:
                font = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_friday:
                font = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_grand:
                font = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_hamurz:
                font = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_hanging:
                font = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_keep:
                font = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_lobster:
                font = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_ordner:
                font = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_peas:
                font = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_phage:
                font = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_protes:
              font = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_simplifica:
                font = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_sketch:
                font = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_swag:
                font = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textEditor.setTypeface(font);
                break;

            case R.drawable.f_varsity:
                font = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textEditor.setTypeface(font);
                break;
        }//end of switch
    }


    /**
     * colorId is a colour icon drawable id. It maps to a fixed text colour.
     */
    public void setTextColor(int colorId) {

        // Maps each of the forty colour icon ids to an opaque text colour. parseColor with a
        // six-digit #RRGGBB string yields alpha 255. col_01 is black and col_02 is white. An
        // unmatched id leaves the colour unchanged. Like the font and bubble tools, this affects
        // only the editor until Done snapshots it.
        switch (colorId){
            case R.drawable.col_01:
                textEditor.setTextColor(Color.BLACK);
                break;

            case R.drawable.col_02:
                textEditor.setTextColor(Color.parseColor("#FFFFFF"));
                break;

            case R.drawable.col_03:
                textEditor.setTextColor(Color.parseColor("#b0bec5"));
                break;

            case R.drawable.col_04:
                textEditor.setTextColor(Color.parseColor("#607d8b"));
                break;

            case R.drawable.col_05:
                textEditor.setTextColor(Color.parseColor("#eeeeee"));
                break;

            case R.drawable.col_06:
                textEditor.setTextColor(Color.parseColor("#9e9e9e"));
                break;

            case R.drawable.col_07:
                textEditor.setTextColor(Color.parseColor("#bcaaa4"));
                break;

            case R.drawable.col_08:
                textEditor.setTextColor(Color.parseColor("#795548"));
                break;

            case R.drawable.col_09:
                textEditor.setTextColor(Color.parseColor("#ffab91"));
                break;

            case R.drawable.col_10:
                textEditor.setTextColor(Color.parseColor("#ff5722"));
                break;

            case R.drawable.col_11:
                textEditor.setTextColor(Color.parseColor("#ffcc80"));
                break;

            case R.drawable.col_12:
                textEditor.setTextColor(Color.parseColor("#ff9800"));
                break;

            case R.drawable.col_13:
                textEditor.setTextColor(Color.parseColor("#ffe082"));
                break;

            case R.drawable.col_14:
                textEditor.setTextColor(Color.parseColor("#ffc107"));
                break;

            case R.drawable.col_15:
                textEditor.setTextColor(Color.parseColor("#fff59d"));
                break;

            case R.drawable.col_16:
                textEditor.setTextColor(Color.parseColor("#ffeb3b"));
                break;

            case R.drawable.col_17:
                textEditor.setTextColor(Color.parseColor("#e6ee9c"));
                break;

            case R.drawable.col_18:
                textEditor.setTextColor(Color.parseColor("#cddc39"));
                break;

            case R.drawable.col_19:
                textEditor.setTextColor(Color.parseColor("#c5e1a5"));
                break;

            case R.drawable.col_20:
                textEditor.setTextColor(Color.parseColor("#8bc34a"));
                break;

            case R.drawable.col_21:
                textEditor.setTextColor(Color.parseColor("#a5d6a7"));
                break;

            case R.drawable.col_22:
                textEditor.setTextColor(Color.parseColor("#4caf50"));
                break;

            case R.drawable.col_23:
                textEditor.setTextColor(Color.parseColor("#80cbc4"));
                break;

            case R.drawable.col_24:
                textEditor.setTextColor(Color.parseColor("#009688"));
                break;

            case R.drawable.col_25:
                textEditor.setTextColor(Color.parseColor("#80deea"));
                break;

            case R.drawable.col_26:
                textEditor.setTextColor(Color.parseColor("#00bcd4"));
                break;

            case R.drawable.col_27:
                textEditor.setTextColor(Color.parseColor("#81d4fa"));
                break;

            case R.drawable.col_28:
                textEditor.setTextColor(Color.parseColor("#03a9f4"));
                break;

            case R.drawable.col_29:
                textEditor.setTextColor(Color.parseColor("#90caf9"));
                break;

            case R.drawable.col_30:
                textEditor.setTextColor(Color.parseColor("#2196f3"));
                break;

            case R.drawable.col_31:
                textEditor.setTextColor(Color.parseColor("#9fa8da"));
                break;

            case R.drawable.col_32:
                textEditor.setTextColor(Color.parseColor("#3f51b5"));
                break;

            case R.drawable.col_33:
                textEditor.setTextColor(Color.parseColor("#b39ddb"));
                break;

            case R.drawable.col_34:
                textEditor.setTextColor(Color.parseColor("#673ab7"));
                break;

            case R.drawable.col_35:
                textEditor.setTextColor(Color.parseColor("#ce93d8"));
                break;

            case R.drawable.col_36:
                textEditor.setTextColor(Color.parseColor("#9c27b0"));
                break;

            case R.drawable.col_37:
                textEditor.setTextColor(Color.parseColor("#f48fb1"));
                break;

            case R.drawable.col_38:
                textEditor.setTextColor(Color.parseColor("#e91e63"));
                break;

            case R.drawable.col_39:
                textEditor.setTextColor(Color.parseColor("#ef9a9a"));
                break;

            case R.drawable.col_40:
                textEditor.setTextColor(Color.parseColor("#f44336"));
                break;
        }//end of switch
    }

    /**
     * Draws frameView, including its tiles and every layer view added to it, into a new bitmap of
     * the size frameView has now. It must run on the UI thread after layout, which is why
     * SaveImageTask calls it from onPreExecute. ARGB_8888 takes four bytes per pixel, so a 1080 ×
     * 1080 frame needs 4,665,600 bytes.
     */
    public Bitmap renderCollage(){
        frameView.getRootView();
        // createBitmap throws IllegalArgumentException when either dimension is 0, as it is for a
        // view that has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(frameView.getWidth(), frameView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        frameView.draw(canvas);
        return bitmap;
    }

    /** method to open keyboard */
    public void showKeyboard(){
        // requestFocus runs first because the input method opens for the focused view.
        // SHOW_IMPLICIT asks for the keyboard as an implicit request, not an explicit one.
        EditText et = (EditText) findViewById(R.id.editText);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Handles the five main toolbar buttons. Each press replays a 300 ms fade-in with a 50 px
     * slide-up on the toolbar scroller, scrolls it back to the start and takes all layers out of
     * edit mode. The collage, sticker and effect panels form one group: opening one hides the
     * other two and updates all three button selections, and pressing the open panel's button
     * closes it. The ratio and text buttons hide the whole group.
     */
    public void mainButton(View view) {

        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 50, 0);
        // AnimationSet(true) makes both children share one interpolator, and setDuration on the
        // set gives both 300 ms. Panels opened below reuse the same set, so they animate in step
        // with the toolbar.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(fade);
        set.addAnimation(slideUp);
        set.setDuration(300);
        hsv.setAnimation(set);
        hsv.scrollTo(0, 0);

        clearLayerEdit();

        // One LinearLayoutManager is built per press and used by the recycler of the case that
        // runs. Only one case uses it, which matters because a layout manager cannot be attached
        // to two RecyclerViews.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        switch (view.getId()) {

            case R.id.collage_b:

                collageRecycler.setHasFixedSize(true);
                collageRecycler.setLayoutManager(llm);

                // The layout list and click handler depend on the photoCount set in onCreate. A
                // count of 2, 3 or 4 picks the matching list and apply method; any other count
                // leaves the previous adapter in place. The adapter is rebuilt on every press,
                // including a press that closes the panel.
                if (BitmapHolder.photoCount == 2) {
                    layoutAdapter = new CollageLayoutAdapter(CollageAssets.twoPhotoLayouts);
                    collageRecycler.setAdapter(layoutAdapter);
                    CollageLayoutAdapter.OnItemClickListener twoPhotoClickListener = new CollageLayoutAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            applyTwoPhotoLayout(position);
                        }
                    };
                    layoutAdapter.setOnItemClickListener(twoPhotoClickListener);
                }//end of if
                else if (BitmapHolder.photoCount == 3) {
                    layoutAdapter = new CollageLayoutAdapter(CollageAssets.threePhotoLayouts);
                    collageRecycler.setAdapter(layoutAdapter);
                    CollageLayoutAdapter.OnItemClickListener threePhotoClickListener = new CollageLayoutAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            applyThreePhotoLayout(position);
                        }
                    };
                    layoutAdapter.setOnItemClickListener(threePhotoClickListener);
                }//end of else if
                else if (BitmapHolder.photoCount == 4) {
                    layoutAdapter = new CollageLayoutAdapter(CollageAssets.fourPhotoLayouts);
                    collageRecycler.setAdapter(layoutAdapter);
                    CollageLayoutAdapter.OnItemClickListener fourPhotoClickListener = new CollageLayoutAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            applyFourPhotoLayout(position);
                        }
                    };
                    layoutAdapter.setOnItemClickListener(fourPhotoClickListener);
                }//end of else if
                // Visibility is tested after the adapter has been replaced, so the new list is
                // already in place when the panel opens.
                if (collageRecycler.getVisibility() == View.VISIBLE) {
                    collageRecycler.setVisibility(View.GONE);
                    collageButton.setSelected(false);
                } else {
                    collageRecycler.setAnimation(set);
                    collageRecycler.setVisibility(View.VISIBLE);
                    effectsPanel.setVisibility(View.GONE);
                    effectsLabel.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    collageButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;//end of collage button

            case R.id.effect_b:

                if (effectsPanel.getVisibility() == View.VISIBLE) {
                    effectsPanel.setVisibility(View.GONE);
                    effectsLabel.setVisibility(View.GONE);
                    effectButton.setSelected(false);
                } else {
                    effectsPanel.setVisibility(View.VISIBLE);
                    effectsLabel.setVisibility(View.VISIBLE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    collageRecycler.setVisibility(View.GONE);
                    effectButton.setSelected(true);
                    collageButton.setSelected(false);
                    stickerButton.setSelected(false);
                }
                break;


            case R.id.sticker_b:

                stickerIconRecycler.setHasFixedSize(true);
                stickerIconRecycler.setLayoutManager(llm);

                stickerAdapter = new StickerAdapter(CollageAssets.stickerIcons);
                stickerIconRecycler.setAdapter(stickerAdapter);
                bindStickerListener();

                // The full sticker grid opens together with the icon row and keeps whatever
                // adapter the last chosen category gave it, or none before the first choice.
                if (stickerIconRecycler.getVisibility() == View.VISIBLE){
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    stickerIconRecycler.setAnimation(set);
                    stickerAllRecycler.setAnimation(set);
                    stickerIconRecycler.setVisibility(View.VISIBLE);
                    stickerAllRecycler.setVisibility(View.VISIBLE);
                    collageRecycler.setVisibility(View.GONE);
                    effectsPanel.setVisibility(View.GONE);
                    effectsLabel.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    collageButton.setSelected(false);
                }
                break;

            case R.id.ratio_b:

                collageRecycler.setVisibility(View.GONE);
                collageButton.setSelected(false);
                stickerIconRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                stickerButton.setSelected(false);
                effectsPanel.setVisibility(View.GONE);
                effectsLabel.setVisibility(View.GONE);
                effectButton.setSelected(false);


                // Presses give ratioIndex values 1, 2, 3, 1, and so on, so setRatio receives
                // 10:10, then 12:10, then 10:12, then 10:10 again.
                ratioIndex++;
                if (ratioIndex > 3) {
                    ratioIndex = 1;
                }
                if (ratioIndex == 1) {
                    frameView.setRatio(RatioDatum.DATUM_WIDTH, 10, 10);
                } else if (ratioIndex == 2) {
                    frameView.setRatio(RatioDatum.DATUM_WIDTH, 12, 10);
                } else if (ratioIndex == 3) {
                    frameView.setRatio(RatioDatum.DATUM_WIDTH, 10, 12);
                }
                break;

            case R.id.text_b:

                // The text panel toggles. On every press, whether it opens or closes the panel,
                // the keyboard is requested, the other panels close and all four tiles reset their
                // zoom. photo4 is reset even when it is hidden.
                if (textPanel.getVisibility() == View.VISIBLE) {
                    textPanel.setVisibility(View.GONE);
                } else {
                    textPanel.setVisibility(View.VISIBLE);
                }
                showKeyboard();
                stickerIconRecycler.setVisibility(View.GONE);
                effectsPanel.setVisibility(View.GONE);
                effectsLabel.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                collageRecycler.setVisibility(View.GONE);
                textEditor.setCursorVisible(true);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                collageButton.setSelected(false);
                photo1.resetZoom();
                photo2.resetZoom();
                photo3.resetZoom();
                photo4.resetZoom();
                break;

        }//end of Main Button Switch
    }

    /**
     * Closes the first open panel in this order: text, collage layouts, stickers, effects. With
     * none open, the first press shows a toast and sets exitPending for 3000 ms, and a second
     * press within that window exits. Example: presses at 0 s and 2 s exit; presses at 0 s and 4 s
     * show the toast twice, because the flag was cleared at 3 s.
     */
    @Override
    public void onBackPressed() {
        if (textPanel.getVisibility() == View.VISIBLE){
            textPanel.setVisibility(View.GONE);
            photo1.resetZoom();
            photo2.resetZoom();
            photo3.resetZoom();
            photo4.resetZoom();
        } else if (collageRecycler.getVisibility() == View.VISIBLE){
            collageRecycler.setVisibility(View.GONE);
            collageButton.setSelected(false);
        } else if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
            stickerIconRecycler.setVisibility(View.GONE);
            stickerAllRecycler.setVisibility(View.GONE);
            stickerButton.setSelected(false);
        } else if (effectsPanel.getVisibility() == View.VISIBLE) {
            effectsPanel.setVisibility(View.GONE);
            effectsLabel.setVisibility(View.GONE);
            effectButton.setSelected(false);
        } else if (exitPending){
            finish();
            System.exit(0);
        } else {
            Toast.makeText(this, "Press Again To Exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            // new Handler() binds to the looper of the current thread, the main thread here, so
            // the reset runs on the UI thread, the same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }

    /**
     * Inflates the layout, starts Crashlytics, binds views and listeners, then reads the imagePath
     * extra and starts one decode task per tile. Two, three or four URIs set photoCount and the
     * margins of that count's first layout. One URI closes the screen, and other counts load
     * nothing. Ad loading starts last, on a separate thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        Fabric.with(this, new Crashlytics());

        // The starting typeface is fridaynight.ttf, the same file that the f_friday option of
        // setFontTypeface loads.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        textEditor = (EditText) findViewById(R.id.editText);
        textEditor.setTypeface(font);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        frameView = (RatioRelativeLayout) findViewById(R.id.frame);
        framePanel = (LinearLayout)findViewById(R.id.frame1);
        row1Panel = (LinearLayout)findViewById(R.id.rak1);
        row2Panel = (LinearLayout)findViewById(R.id.rak2);
        photo1 = (TouchImageView) findViewById(R.id.imageView1);
        photo2 = (TouchImageView) findViewById(R.id.imageView2);
        photo3 = (TouchImageView) findViewById(R.id.imageView3);
        photo4 = (TouchImageView) findViewById(R.id.imageView4);

        /**-------------------------- Drag & Drop ------------------------*/

        photo1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press records this tile's slot as draggedBitmap and the tile as
                // activePhoto, which effects() needs. It then starts a drag whose local state is
                // the tile itself, which SwapDragListener reads back with getLocalState. The
                // ClipData is empty because only the local state is used. A long press that ends
                // without a drop still selects the tile for effects.
                BitmapHolder.draggedBitmap = BitmapHolder.bitmap1;
                activePhoto = photo1;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photo1);
                photo1.startDrag(data, shadowBuilder, photo1, 0);

                return true;
            }
        });

        //Touch event for Image2
        photo2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                BitmapHolder.draggedBitmap = BitmapHolder.bitmap2;
                activePhoto = photo2;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photo2);
                photo2.startDrag(data, shadowBuilder, photo2, 0);

                return true;
            }
        });

        //Touch event for Image3
        photo3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                BitmapHolder.draggedBitmap = BitmapHolder.bitmap3;
                activePhoto = photo3;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photo3);
                photo3.startDrag(data, shadowBuilder, photo3, 0);

                return true;
            }
        });

        //Touch event for Image4
        photo4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                BitmapHolder.draggedBitmap = BitmapHolder.bitmap4;
                activePhoto = photo4;
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photo4);
                photo4.startDrag(data, shadowBuilder, photo4, 0);

                return true;
            }
        });

        // Each tile gets its own listener instance. The four share state only through BitmapHolder
        // and the activity's tile fields.
        photo1.setOnDragListener(new SwapDragListener());
        photo2.setOnDragListener(new SwapDragListener());
        photo3.setOnDragListener(new SwapDragListener());
        photo4.setOnDragListener(new SwapDragListener());

        collageRecycler = (RecyclerView) findViewById(R.id.recycler_collage);
        stickerAllRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_all);
        stickerIconRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_ic);
        fontTypefaceRecycler = (RecyclerView) findViewById(R.id.recycler_font_typeface);
        fontColorRecycler = (RecyclerView) findViewById(R.id.recycler_font_color);
        fontBubbleRecycler = (RecyclerView) findViewById(R.id.recycler_font_bubble);

        effectsPanel = (LinearLayout) findViewById(R.id.effects_sec);
        textPanel = (LinearLayout) findViewById(R.id.text_sec);
        textSetPanel = (LinearLayout) findViewById(R.id.textSet_sec);
        effectsLabel = (TextView) findViewById(R.id.textView6);

        collageButton = (Button) findViewById(R.id.collage_b);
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

        textSizeBar = (SeekBar) findViewById(R.id.seekBarSize);
        // Max 100 and progress 30 are set before the listener is attached, so the initial value
        // does not resize the editor. Key presses move the bar by 1.
        textSizeBar.setMax(100);
        textSizeBar.setKeyProgressIncrement(1);
        textSizeBar.setProgress(30);
        textSizeBar.setOnSeekBarChangeListener(textSizeListener);
        /**-------------------- Select & Place images ----------------------*/


        Intent callingIntent = getIntent();

        callingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        callingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The extra is read before hasExtra is checked. When the extra is absent the array is
        // null, but the branch below is skipped, so it is never used.
        Parcelable[] imagePathExtra = callingIntent.getParcelableArrayExtra("imagePath");

        if (getIntent().hasExtra("imagePath")) {

            // System.arraycopy checks each element against Uri and throws ArrayStoreException for
            // any other Parcelable in the array.
            Uri[] imagesPath = new Uri[imagePathExtra.length];
            System.arraycopy(imagePathExtra, 0, imagesPath, 0, imagePathExtra.length);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

            // Pixel gap per tile edge; two facing edges together leave 2 × space between tiles.
            int space = (int) getResources().getDimension(R.dimen.collage_margin);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // One image finishes the activity at once. An empty array, or more than four entries,
            // matches no branch and loads nothing.
            if (imagesPath.length == 1) {
                finish();

            } else if (imagesPath.length == 2) {
                // Uri.getPath gives the path part of each URI. Each decode task turns it back into
                // a file URI through Uri.fromFile before handing it to Glide.
                File imageFile0 = new File(imagesPath[0].getPath());
                File imageFile1 = new File(imagesPath[1].getPath());

                new FirstImageTask(photo1, progressBar).execute(imageFile0);
                new SecondImageTask(photo2, progressBar).execute(imageFile1);

                // photoCount also decides which layout list the collage button offers, and it
                // stays set for later screens through BitmapHolder.
                BitmapHolder.photoCount = imagesPath.length;

                // These margins and the hidden row2Panel match position 0 of applyTwoPhotoLayout,
                // so the screen opens in that layout.
                layoutParams1.setMargins(0, 0, space, 0);
                layoutParams2.setMargins(space, 0, 0, 0);

                photo1.setLayoutParams(layoutParams1);
                photo2.setLayoutParams(layoutParams2);

                row2Panel.setVisibility(View.GONE);

            }//end of if photoCount == 2
            else if (imagesPath.length == 3) {
                File imageFile0 = new File(imagesPath[0].getPath());
                File imageFile1 = new File(imagesPath[1].getPath());
                File imageFile2 = new File(imagesPath[2].getPath());

                new FirstImageTask(photo1, progressBar).execute(imageFile0);
                new SecondImageTask(photo2, progressBar).execute(imageFile1);
                new ThirdImageTask(photo3, progressBar).execute(imageFile2);

                //Save Count
                BitmapHolder.photoCount = imagesPath.length;

                // Same margins as position 0 of applyThreePhotoLayout: two tiles across above one.
                // photo4 is hidden because only three tiles are used.
                layoutParams1.setMargins(0, 0, space, space);
                layoutParams2.setMargins(space, 0, 0, space);
                layoutParams5.setMargins(0, space, 0, 0);

                photo1.setLayoutParams(layoutParams1);
                photo2.setLayoutParams(layoutParams2);
                photo3.setLayoutParams(layoutParams5);
                photo4.setVisibility(View.GONE);

            }//end of if photoCount == 3
            else if (imagesPath.length == 4) {
                File imageFile0 = new File(imagesPath[0].getPath());
                File imageFile1 = new File(imagesPath[1].getPath());
                File imageFile2 = new File(imagesPath[2].getPath());
                File imageFile3 = new File(imagesPath[3].getPath());

                new FirstImageTask(photo1, progressBar).execute(imageFile0);
                new SecondImageTask(photo2, progressBar).execute(imageFile1);
                new ThirdImageTask(photo3, progressBar).execute(imageFile2);
                new FourthImageTask(photo4, progressBar).execute(imageFile3);

                //Save Count
                BitmapHolder.photoCount = imagesPath.length;

                // Same margins as position 0 of applyFourPhotoLayout, the two-by-two grid.
                layoutParams1.setMargins(0, 0, space, space);
                layoutParams2.setMargins(space, 0, 0, space);
                layoutParams3.setMargins(0, space, space, 0);
                layoutParams4.setMargins(space, space, 0, 0);

                photo1.setLayoutParams(layoutParams1);
                photo2.setLayoutParams(layoutParams2);
                photo3.setLayoutParams(layoutParams3);
                photo4.setLayoutParams(layoutParams4);

            }//end of if photoCount == 4
        }//end of getIntent

        // loadAds runs on a new plain thread so that tracker setup stays off the UI thread. The ad
        // loads themselves are posted back to the UI thread from inside it.
        new Thread(){
            public void run(){
                loadAds();
            }
        }.start();
    }


    //Get first picture from the list
    private class FirstImageTask extends AsyncTask<File, Void, Bitmap> {

        /**
         * The tile and progress bar are held weakly and checked for null before use in
         * onPostExecute.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> progressBarWeakReference;

        FirstImageTask(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            progressBarWeakReference = new WeakReference<>(progressBar);
        }
        /**
         * Decodes one picked image for tile 1 through Glide. get() blocks until the load ends,
         * which is allowed here because doInBackground runs on a worker thread. An interrupted or
         * failed load returns null, and onPostExecute treats that as fatal for the screen.
         */
        @Override
        protected Bitmap doInBackground(File... params) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Half the shorter screen side: a 1080 × 1920 display gives 540, so each tile is
                // decoded at most at 540 × 540 pixels instead of at full camera size.
                final int side = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                firstBitmap =
                        Glide.with(Collage.this)
                                .load(Uri.fromFile(params[0]))
                                .asBitmap()
                                .into(side, side)
                                .get();
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
            return firstBitmap;
        }

        /**
         * Runs on the UI thread when execute is called, so every task started in onCreate shows
         * the shared bar right away.
         */
        @Override
        protected void onPreExecute() {
            ProgressBar progressBar = this.progressBarWeakReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * On success, the tile shows the bitmap and bitmap1 is filled, but only if the tile is
         * still reachable. The shared bar is hidden by whichever task succeeds first.
         * AsyncTask.execute runs tasks one after another on a single background executor, so later
         * tiles may still be loading after the bar is gone. A null result shows an error toast and
         * finishes the activity.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = imageViewReference.get();
                ProgressBar progressBar = this.progressBarWeakReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    BitmapHolder.bitmap1 = bitmap;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    //Get Second picture from the list
    private class SecondImageTask extends AsyncTask<File, Void, Bitmap> {

        /**
         * Same steps as FirstImageTask for the second URI: it fills secondBitmap in the background
         * and BitmapHolder.bitmap2 on success.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> progressBarWeakReference;

        SecondImageTask(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            progressBarWeakReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final int side = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                secondBitmap =
                        Glide.with(Collage.this)
                                .load(Uri.fromFile(params[0]))
                                .asBitmap()
                                .into(side, side)
                                .get();
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
            return secondBitmap;
        }

        @Override
        protected void onPreExecute() {
            ProgressBar progressBar = this.progressBarWeakReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A failed second image ends the screen even if the first one already loaded, so a collage
         * is never left with an empty tile from a failed decode.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = imageViewReference.get();
                ProgressBar progressBar = this.progressBarWeakReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    BitmapHolder.bitmap2 = bitmap;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    //Get Third picture from the list
    private class ThirdImageTask extends AsyncTask<File, Void, Bitmap> {

        /**
         * Same steps for the third URI, filling thirdBitmap and BitmapHolder.bitmap3. onCreate
         * starts it only for three or four images.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> progressBarWeakReference;

        ThirdImageTask(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            progressBarWeakReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final int side = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                thirdBitmap =
                        Glide.with(Collage.this)
                                .load(Uri.fromFile(params[0]))
                                .asBitmap()
                                .into(side, side)
                                .get();
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
            return thirdBitmap;
        }

        @Override
        protected void onPreExecute() {
            ProgressBar progressBar = this.progressBarWeakReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A null result here also shows the error toast and finishes the activity.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = imageViewReference.get();
                ProgressBar progressBar = this.progressBarWeakReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    BitmapHolder.bitmap3 = bitmap;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    //Get Fourth picture from the list
    private class FourthImageTask extends AsyncTask<File, Void, Bitmap> {

        /**
         * Same steps for the fourth URI, filling fourthBitmap and BitmapHolder.bitmap4. onCreate
         * starts it only for four images.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> progressBarWeakReference;

        FourthImageTask(ImageView imageView, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            progressBarWeakReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final int side = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                fourthBitmap =
                        Glide.with(Collage.this)
                                .load(Uri.fromFile(params[0]))
                                .asBitmap()
                                .into(side, side)
                                .get();
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
            return fourthBitmap;
        }

        @Override
        protected void onPreExecute() {
            ProgressBar progressBar = this.progressBarWeakReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Last in the serial order of the four tasks. Its success path hides the bar again, though
         * an earlier task has usually hidden it already.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = imageViewReference.get();
                ProgressBar progressBar = this.progressBarWeakReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    BitmapHolder.bitmap4 = bitmap;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Request code 1 is the code that save() passes to PermissionHelper, so a grant here resumes
     * that save: layers leave edit mode and SaveImageTask renders and writes. A refusal shows a
     * toast, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:{
                if (PermissionHelper.isGranted(grantResults)){
                    clearLayerEdit();
                    new SaveImageTask().execute();
                } else {
                    showToast("No write storage permission! Cannot save the image.");
                }
            }
            break;

        }
    }

    /**
     * Renders and saves the collage, then shows a confirmation, or a toast when the write failed.
     * Runs only after storage permission is available.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Written in onPreExecute and read in doInBackground. AsyncTask finishes onPreExecute
         * before doInBackground starts, so the worker thread always sees the rendered bitmap.
         */
        private Bitmap result;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            result = renderCollage();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The collage is rendered on the UI thread in onPreExecute and only saved here. The
            // progress bar is shown before and hidden after, around the save.
            return saveToGallery(result);
        }

        /**
         * saved is false when the folder could not be made or the write failed. On success a
         * dialog confirms the save, and its OK button shows the interstitial if one has loaded.
         * The progress bar is hidden on both paths.
         */
        @Override
        protected void onPostExecute(Boolean saved) {
            if (!saved) {
                progressBar.setVisibility(View.GONE);
                showToast("Cannot save the image.");
                return;
            }
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Collage.this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // show is called only when isLoaded reports a loaded ad; otherwise OK simply
                    // closes the dialog.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
            builder.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title2)
                    .setIcon(R.drawable.emo_16);
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        // The saved view state is restored above; then a message is shown.
        Toast.makeText(Collage.this, "Next time, Please use back button to exit. Thank you, have a nice day", Toast.LENGTH_SHORT).show();

    }


    /**
     * Asks PermissionHelper for write storage access with request code 1. When the call returns
     * true, the save starts at once. When it returns false, the save starts only from
     * onRequestPermissionsResult after a grant, so both places must keep using the same code. The
     * callback shows a toast when the helper reports a denial.
     */
    public void save(View view) {

        boolean hasPermission = PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode) {
                showToast("write storage permission access is required to save image on gallery.");
            }
        }, true);
        if (hasPermission) {
            clearLayerEdit();
            new SaveImageTask().execute();
        }
    }

    /**
     * Only the shadowC checkbox is handled. Checked gives a shadow of radius 5, offset 5 px right
     * and 5 px down, in #69000000: black at alpha 0x69, 105 of 255, about 41 percent. Unchecked
     * sets radius 0, which removes the shadow. The shadow is part of the editor's drawing, so Done
     * captures it.
     */
    public void shadowSize(View view){
        boolean on = ((CheckBox) view).isChecked();
        int size = 5;
        switch (view.getId()){

            case R.id.shadowC:
                if (on){
                    textEditor.setShadowLayer(size, size, size, Color.parseColor("#69000000"));
                } else {
                    textEditor.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                break;
        }
    }

    /**
     * Writes toShare.jpg through prepareShareFile and offers it, with a hashtag caption, to any
     * app that handles ACTION_SEND for images, through a chooser. Any exception from starting the
     * chooser is logged to Crashlytics, and the user sees no message.
     */
    public void shareToAll(View view) {

        File file = prepareShareFile();
        if (file == null) {
            showToast("Cannot share the image.");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
        intent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, "Share photo"));
        }catch (Exception e){
            Crashlytics.logException(e);
        }

    }

    /**
     * Same intent as shareToAll, with the caption, but setPackage limits it to one app package.
     */
    public void shareInstagram(View view) {

        File file = prepareShareFile();
        if (file == null) {
            showToast("Cannot share the image.");
            return;
        }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
            intent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
            intent.setPackage("com.instagram.android");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, "Share photo"));
        }catch (Exception e){
            Crashlytics.logException(e);
        }finally {
            // The finally block shows the interstitial, if loaded, whether the chooser started or
            // threw.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

    }

    /**
     * Like shareInstagram for a different fixed package, and without the caption extra. The
     * interstitial is shown in finally in the same way.
     */
    public void shareWhatapp(View view) {

        File file = prepareShareFile();
        if (file == null) {
            showToast("Cannot share the image.");
            return;
        }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
            intent.setPackage("com.whatsapp");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(intent, "Share photo"));
            }catch (Exception e){
                Crashlytics.logException(e);
            }finally {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

    }

    /**
     * Cancel hides the keyboard and the panel, and keeps the editor's text and style for the next
     * time it opens. Done turns the editor's current look, with its text, font, colour, bubble and
     * shadow, into a bitmap layer over the frame and makes that layer active.
     */
    public void textCanDone(View view){
        switch (view.getId()){
            case R.id.textCancel:
                Collage.hideKeyboard(Collage.this, textEditor);
                textPanel.setVisibility(View.GONE);
                break;

            case R.id.textDone:
                Collage.hideKeyboard(Collage.this, textEditor);
                final EditableLayerView layer = new EditableLayerView(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                frameView.addView(layer, layoutParams);
                // The cursor is hidden and composing text is cleared before drawing, so neither
                // appears in the snapshot.
                textEditor.setCursorVisible(false);
                textEditor.clearComposingText();
                // The bitmap is sized to the editor as currently laid out, and it is drawn before
                // the panel is hidden. createBitmap throws IllegalArgumentException when either
                // dimension is 0.
                Bitmap text = Bitmap.createBitmap(textEditor.getWidth(), textEditor.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(text);
                textEditor.draw(canvas);
                textPanel.setVisibility(View.GONE);
                layer.setBitmap(text);
                layers.add(layer);
                // Same listener behaviour as in addSticker: delete removes the layer from layers
                // and frameView, select hands over edit mode, and move-to-top reorders layers.
                layer.setOperationListener(new EditableLayerView.LayerOperationListener() {
                    @Override
                    public void onDelete() {
                        layers.remove(layer);
                        frameView.removeView(layer);
                    }

                    @Override
                    public void onSelect(EditableLayerView layer) {
                        activeLayer.setInEdit(false);
                        activeLayer = layer;
                        activeLayer.setInEdit(true);
                    }

                    @Override
                    public void onMoveToTop(EditableLayerView layer) {
                        int position = layers.indexOf(layer);
                        if (position == layers.size() - 1) {
                            return;
                        }
                        EditableLayerView movedLayer = layers.remove(position);
                        layers.add(layers.size(), movedLayer);
                    }
                });
            // The new text layer becomes the active layer, and the previously active layer leaves
            // edit mode.
            setActiveLayer(layer);
            break;
        }
    }

    /**
     * Toggles one of five text tool panels: bubble, font, colour, size bar and text settings.
     * Opening one closes the other four and deselects their buttons. The three list panels rebuild
     * their layout manager, adapter and click handler on every press, including a press that
     * closes them.
     */
    public void textSetOpen(View view){
        switch (view.getId()){

            case R.id.textBubbleb:

                LinearLayoutManager llm = new LinearLayoutManager(Collage.this, LinearLayoutManager.HORIZONTAL, false);
                fontBubbleRecycler.setHasFixedSize(true);
                fontBubbleRecycler.setLayoutManager(llm);

                // Bubble icons come from CollageAssets.bubbleIcons; a tap passes the icon's
                // drawable id to setBubbleBackground, which ignores ids it has no case for.
                bubbleAdapter = new ItemAdapter(CollageAssets.bubbleIcons);
                fontBubbleRecycler.setAdapter(bubbleAdapter);
                ItemAdapter.ItemClickListener bubbleClickListener = new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int drawableId) {
                        setBubbleBackground(drawableId);
                    }
                };
                bubbleAdapter.setOnItemClickListener(bubbleClickListener);

                if (fontBubbleRecycler.getVisibility() == View.VISIBLE) {
                    fontBubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    // Only opening the bubble list hides the keyboard; the font, colour, size and
                    // settings tools leave it as it is.
                    Collage.hideKeyboard(Collage.this, textEditor);
                    fontBubbleRecycler.setVisibility(View.VISIBLE);
                    textBubbleButton.setSelected(true);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSizeBar.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(false);
                }
                break;


            case R.id.textFontb:

                LinearLayoutManager llm1 = new LinearLayoutManager(Collage.this, LinearLayoutManager.HORIZONTAL, false);
                fontTypefaceRecycler.setHasFixedSize(true);
                fontTypefaceRecycler.setLayoutManager(llm1);

                fontAdapter = new FontAdapter(CollageAssets.fontIcons);
                fontTypefaceRecycler.setAdapter(fontAdapter);
                FontAdapter.FontAdapterClickListener typefaceClickListener = new FontAdapter.FontAdapterClickListener() {
                    @Override
                    public void onItemClick(View v, int drawableId) {
                        setFontTypeface(drawableId);
                    }
                };
                fontAdapter.setOnItemClickListener(typefaceClickListener);

                if (fontTypefaceRecycler.getVisibility() == View.VISIBLE) {
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    fontTypefaceRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);
                    textSizeBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textColB:

                LinearLayoutManager llm2 = new LinearLayoutManager(Collage.this, LinearLayoutManager.HORIZONTAL, false);
                fontColorRecycler.setHasFixedSize(true);
                fontColorRecycler.setLayoutManager(llm2);

                colorAdapter = new ItemAdapter(CollageAssets.colorIcons);
                fontColorRecycler.setAdapter(colorAdapter);
                ItemAdapter.ItemClickListener colorClickListener = new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int drawableId) {
                        setTextColor(drawableId);
                    }
                };
                colorAdapter.setOnItemClickListener(colorClickListener);

                if (fontColorRecycler.getVisibility() == View.VISIBLE) {
                    fontColorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                } else {
                    fontColorRecycler.setVisibility(View.VISIBLE);
                    textColorButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);
                    textSizeBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;

            case R.id.textsizeb:

                if (textSizeBar.getVisibility() == View.VISIBLE){
                    textSizeBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {
                    textSizeBar.setVisibility(View.VISIBLE);
                    textSizeButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textFontButton.setSelected(false);
                }
                break;

            case R.id.textSetb:
                if (textSetPanel.getVisibility() == View.VISIBLE) {
                    textSetPanel.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                } else {
                    textSetPanel.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSizeBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
        }
    }

}
