/*
 * An Android photo-editing screen that loads one image, lets the user restyle it and add sticker
 * and text layers, and then saves or shares a flattened JPEG. LoadImageTask decodes the image from
 * a share intent or an "imagePath" extra and stores it in BitmapHolder.original, with
 * BitmapHolder.filtered cleared. effects() runs a filter on that original, and mainButton() reads
 * the filtered copy when one exists, so an image must be loaded before either is used. Stickers
 * and text each become an EditableLayerView that is added to imageFrame and tracked in the layers
 * list, with selectedLayer marking the one in edit mode. Save and share paths first take every
 * layer out of edit mode, render imageFrame into a bitmap and write it as a JPEG.
 */
package com.bridato.AnimalFaceApp;

import android.Manifest;
import android.animation.ObjectAnimator;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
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
import com.bridato.AnimalFaceApp.Layview.RatioDatum;
import com.bridato.AnimalFaceApp.Layview.RatioRelativeLayout;
import com.bridato.AnimalFaceApp.Layview.TouchImageView;
import com.bridato.AnimalFaceApp.adapter.FontAdapter;
import com.bridato.AnimalFaceApp.adapter.ItemAdapter;
import com.bridato.AnimalFaceApp.adapter.StickerAdapter;
import com.bridato.AnimalFaceApp.blur.BlurHelper;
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

public class Square extends AppCompatActivity {
    /**
     * Panel toggle buttons whose selected state mirrors which bottom panel is open, plus one
     * button per filter; effects() clears the selected state on every filter button before marking
     * the pressed one.
     */
    Button rotateButton, backgroundButton, stickerButton, effectButton, textButton, textBubbleButton, textColorButton, textFontButton, textSetButton, textSizeButton;
    Button noEffectButton, nashvilleButton, amatorkaButton, toneCurveButton, brannanButton, grayscaleButton, gothamButton, hefeButton;
    Button countryButton, afterglowButton, xpro2Button, augustButton, auroraButton, coldHeartButton, goldenHourButton, lightParadesButton, missButton;
    LinearLayout textSection, textSetSection, mainButtonSection, effectsSection;
    RecyclerView stickerIconRecycler, backgroundRecycler, stickerAllRecycler, fontTypefaceRecycler, fontColorRecycler, fontBubbleRecycler;
    TouchImageView mainImage, overlayImage;
    EditText textInput;
    RatioRelativeLayout imageFrame, imageFrame1;
    SeekBar sizeSeekBar, blurSeekBar, overlaySeekBar;
    StickerAdapter stickerAdapter;
    FontAdapter fontAdapter;
    ItemAdapter stickerAllAdapter, backgroundAdapter, fontColorAdapter, fontBubbleAdapter;
    InterstitialAd interstitialAd;
    /**
     * Armed by the first back press once no panel is open; a Handler clears it after 3000 ms, so
     * only a second press inside that window exits.
     */
    private Boolean exitPending = false;
    private ProgressBar progressBar;
    /**
     * ratioMode starts at 0 and cycles 1, 2, 1, 2 on each ratio press. rotationDegrees is the
     * rotation applied by the rotate and ratio buttons; it stays within 0 to 360, and effects()
     * resets it to 0.
     */
    private int ratioMode, rotationDegrees;
    /**
     * The layer currently in edit mode. It is null until the first sticker or text layer is
     * created, and selectLayer() is the only place that sets it without reading it first.
     */
    private EditableLayerView selectedLayer;
    /**
     * currentBitmap is the image the panel buttons work on: the filtered bitmap when
     * BitmapHolder.filtered is set, otherwise the original. mainButton() and rotateBitmap()
     * refresh it, and LoadImageTask assigns it right after decoding.
     */
    Bitmap filteredBitmap, currentBitmap;
    /**
     * Hides the soft keyboard for editText and then sets the window's soft input mode to always
     * hidden, so the keyboard stays down when the window regains focus.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        // When nothing has focus, or the focus is not an EditText, editText takes focus first, so
        // the hide request goes through a view that owns an input connection.
        if (activity.getCurrentFocus() == null || !(activity.getCurrentFocus() instanceof EditText)) {
            editText.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Every live sticker and text layer, in creation order. onMoveToTop moves an entry to the end,
     * onDelete removes it, and deselectAllLayers() walks the whole list.
     */
    List<EditableLayerView> layers = new ArrayList<EditableLayerView>();

    /**
     * Turns off edit mode on the previously selected layer, if any, and puts the given layer into
     * edit mode. layerView must not be null, because setInEdit is called on it right away.
     */
    private void selectLayer(EditableLayerView layerView) {
        if (selectedLayer != null) {
            selectedLayer.setInEdit(false);
        }
        selectedLayer = layerView;
        selectedLayer.setInEdit(true);
    }

    /**
     * A null or empty message shows nothing, because TextUtils.isEmpty treats null as empty.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message))
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks the text box up by R.id.editText, the same view held in textInput, focuses it and asks
     * for the keyboard with SHOW_IMPLICIT.
     */
    public void showKeyboard() {
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Handles the bottom-bar buttons, dispatching on the pressed view's id. Each case hides the
     * panels it conflicts with and updates the buttons' selected state. The ratio and rotate cases
     * also change the frame's aspect ratio and the image's rotation.
     */
    public void mainButton(View view) {
        // Prefers the filtered bitmap over the original. At least one of them must be set, since
        // the next lines read the width and height of the result.
        filteredBitmap = BitmapHolder.filtered;
        if (filteredBitmap != null)
            currentBitmap = filteredBitmap;
        else
            currentBitmap = BitmapHolder.original;
        final int bitmapWidth = currentBitmap.getWidth();
        final int bitmapHeight = currentBitmap.getHeight();

        // The frame size is read before the switch. The rotate case compares fw and fh to tell a
        // square frame from a wide or a tall one.
        int fw = imageFrame.getWidth();
        int fh = imageFrame.getHeight();

        HorizontalScrollView hv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);
        // Fades the scroll view in while it slides up from 50 px below over 300 ms, and
        // scrollTo(0, 0) shows the row from its start each time a button is pressed.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        final TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 50,
                Animation.ABSOLUTE, 0);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        hv.setAnimation(animationSet);
        hv.scrollTo(0, 0);
        overlaySeekBar.setVisibility(View.GONE);
        blurSeekBar.setVisibility(View.GONE);
        // Layers leave edit mode on every button press, so their edit decorations are hidden while
        // a panel is in use.
        deselectAllLayers();
        switch (view.getId()) {
            case R.id.ratio_b:
                stickerIconRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);
                backgroundButton.setSelected(false);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                // Both hide animations pivot on the centre of the view. The vertical one squashes
                // the height to half over 800 ms, and the horizontal one squashes the width to
                // 0.05. The two show animations expand from half size back to full over 700 ms.
                final ScaleAnimation scaleAnimationHideVertical = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimationHideVertical.setDuration(800);
                final ScaleAnimation scaleAnimationHideHorizontal = new ScaleAnimation(1.0f, 0.05f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimationHideHorizontal.setDuration(800);
                final ScaleAnimation scaleAnimationShowVertical = new ScaleAnimation(1.0f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimationShowVertical.setDuration(700);
                final ScaleAnimation scaleAnimationShowHorizontal = new ScaleAnimation(0.5f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimationShowHorizontal.setDuration(700);
                // Zoom is reset before the frame shape changes, so the new ratio is applied to an
                // unzoomed image.
                mainImage.resetZoom();
                // Picks the start and end angles of the rotation animation from the current angle.
                // For example, at 90 the image spins from 90 to 360, at 270 from 270 to 360, at
                // 180 it stays at 180, and any other value snaps to 0 with no spin.
                int startRotation;
                if (rotationDegrees == 90) {
                    rotationDegrees = 360;
                    startRotation = 90;
                } else if (rotationDegrees == 180) {
                    rotationDegrees = 180;
                    startRotation = 180;
                } else if (rotationDegrees == 270) {
                    rotationDegrees = 360;
                    startRotation = 270;
                } else {
                    rotationDegrees = 0;
                    startRotation = 0;
                }
                // ratioMode wraps from 3 back to 1. Starting from 0 the sequence is 1, 2, 1, 2,
                // and so on, which makes the first press enter mode 1.
                ratioMode++;
                if (ratioMode > 2) ratioMode = 1;
                // Mode 1 locks zoom at 1 and hides the background button. The frame takes the
                // bitmap's own proportions: a wide bitmap uses DATUM_WIDTH, and a tall or square
                // one uses DATUM_HEIGHT.
                if (ratioMode == 1) {
                    mainImage.setMinZoom(1f);
                    mainImage.setMaxZoom(1f);
                    backgroundButton.setVisibility(View.GONE);
                    if (bitmapWidth > bitmapHeight) {
                        // The frame ratio is set in onAnimationEnd, so the frame resizes only once
                        // the overlay has finished squashing. The bitmap width and height are
                        // final locals so that this listener can read them later.
                        scaleAnimationHideVertical.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imageFrame.setRatio(RatioDatum.DATUM_WIDTH, bitmapWidth, bitmapHeight);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        overlayImage.startAnimation(scaleAnimationHideVertical);
                        ObjectAnimator
                                .ofFloat(mainImage, "rotation", startRotation, rotationDegrees)
                                .setDuration(500)
                                .start();
                    } else {
                        scaleAnimationHideHorizontal.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imageFrame.setRatio(RatioDatum.DATUM_HEIGHT, bitmapWidth, bitmapHeight);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        overlayImage.startAnimation(scaleAnimationHideHorizontal);
                        ObjectAnimator
                                .ofFloat(mainImage, "rotation", startRotation, rotationDegrees)
                                .setDuration(500)
                                .start();
                    }
                } else if (ratioMode == 2) {
                    // Mode 2 allows zoom from 0.5 to 3.0, shows the background button and gives
                    // the frame equal sides, 10 by 10. It then runs the show animation on the axis
                    // that mode 1 squashed and puts the unrotated currentBitmap back into the main
                    // image.
                    mainImage.setMinZoom(0.5f);
                    mainImage.setMaxZoom(3.0f);
                    backgroundButton.setVisibility(View.VISIBLE);
                    imageFrame.setRatio(RatioDatum.DATUM_WIDTH, 10, 10);
                    overlayImage.refresh();
                    if (bitmapWidth > bitmapHeight) {
                        overlayImage.startAnimation(scaleAnimationShowVertical);
                        mainImage.setImageBitmap(currentBitmap);
                    } else {
                        overlayImage.startAnimation(scaleAnimationShowHorizontal);
                        mainImage.setImageBitmap(currentBitmap);
                    }
                }
                break;
            // A new horizontal layout manager and StickerAdapter are created on every press, and
            // the category listener is bound again. Visibility of the icon row then decides
            // whether both sticker rows open or close together.
            case R.id.sticker_b:
                LinearLayoutManager layoutManager = new LinearLayoutManager(Square.this, LinearLayoutManager.HORIZONTAL, false);
                stickerIconRecycler.setHasFixedSize(true);
                stickerIconRecycler.setLayoutManager(layoutManager);
                stickerAdapter = new StickerAdapter(CollageAssets.stickerIcons);
                stickerIconRecycler.setAdapter(stickerAdapter);
                bindStickerListener();
                if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    stickerIconRecycler.setVisibility(View.VISIBLE);
                    stickerAllRecycler.setVisibility(View.VISIBLE);
                    backgroundRecycler.setVisibility(View.GONE);
                    effectsSection.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    backgroundButton.setSelected(false);
                }
                break;
            // Toggles the filter panel. Opening it closes the background and sticker panels and
            // clears their buttons' selected state.
            case R.id.effect_b:
                if (effectsSection.getVisibility() == View.VISIBLE) {
                    effectsSection.setVisibility(View.GONE);
                    effectButton.setSelected(false);
                } else {
                    effectsSection.setVisibility(View.VISIBLE);
                    backgroundRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    effectButton.setSelected(true);
                    backgroundButton.setSelected(false);
                    stickerButton.setSelected(false);
                }
                break;
            // Toggles the text panel, but the keyboard is requested on every press, including the
            // one that closes the panel. The other panels are always hidden and the text cursor is
            // made visible.
            case R.id.text_b:
                if (textSection.getVisibility() == View.VISIBLE) {
                    textSection.setVisibility(View.GONE);
                } else {
                    textSection.setVisibility(View.VISIBLE);
                }
                showKeyboard();
                backgroundRecycler.setVisibility(View.GONE);
                stickerIconRecycler.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                textInput.setCursorVisible(true);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                backgroundButton.setSelected(false);
                break;
            case R.id.background_b:
                // layoutManager was declared in the sticker case. Cases in a switch share one
                // scope, so it is assigned here rather than declared again. A tap on a background
                // item goes to applyBackground().
                layoutManager = new LinearLayoutManager(Square.this, LinearLayoutManager.HORIZONTAL, false);
                backgroundRecycler.setHasFixedSize(true);
                backgroundRecycler.setLayoutManager(layoutManager);
                backgroundAdapter = new ItemAdapter(CollageAssets.backgrounds);
                backgroundRecycler.setAdapter(backgroundAdapter);
                ItemAdapter.ItemClickListener backgroundListener = new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        applyBackground(drawableId);
                    }
                };
                backgroundAdapter.setOnItemClickListener(backgroundListener);
                if (backgroundRecycler.getVisibility() == View.VISIBLE) {
                    backgroundRecycler.setVisibility(View.GONE);
                    backgroundButton.setSelected(false);
                } else {
                    backgroundRecycler.setVisibility(View.VISIBLE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    effectsSection.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    backgroundButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                    rotateButton.setSelected(false);
                }
                break;
            // Rotate closes every panel before turning the image.
            case R.id.rotate_b:
                backgroundRecycler.setVisibility(View.GONE);
                stickerIconRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                effectsSection.setVisibility(View.GONE);
                backgroundButton.setSelected(false);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                // The angle steps by 90 and wraps at 360, also from the 360 a ratio press may leave.
                // Example: 270 becomes 360, wraps to 0, and fromDegree is -90, so the view animates
                // from -90 to 0 instead of spinning back through 270.
                rotationDegrees += 90;
                rotationDegrees %= 360;
                int fromDegree = rotationDegrees - 90;
                // A square frame only animates the view's rotation property. A non-square frame
                // instead gets a rotated bitmap and a new ratio. A square bitmap in a non-square
                // frame matches no branch, so in that case only the stored angle changes.
                if (fw == fh) {
                    ObjectAnimator
                            .ofFloat(mainImage, "rotation", fromDegree, rotationDegrees)
                            .setDuration(500)
                            .start();
                } else if (fw > fh && bitmapWidth > bitmapHeight) {
                    mainImage.setImageBitmap(rotateBitmap(currentBitmap));
                    imageFrame.setRatio(RatioDatum.DATUM_HEIGHT, bitmapHeight, bitmapWidth);
                } else if (fh > fw && bitmapWidth > bitmapHeight) {
                    mainImage.setImageBitmap(rotateBitmap(currentBitmap));
                    imageFrame.setRatio(RatioDatum.DATUM_WIDTH, bitmapWidth, bitmapHeight);
                } else if (fw > fh && bitmapHeight > bitmapWidth) {
                    mainImage.setImageBitmap(rotateBitmap(currentBitmap));
                    imageFrame.setRatio(RatioDatum.DATUM_HEIGHT, bitmapWidth, bitmapHeight);
                } else if (fh > fw && bitmapHeight > bitmapWidth) {
                    mainImage.setImageBitmap(rotateBitmap(currentBitmap));
                    imageFrame.setRatio(RatioDatum.DATUM_WIDTH, bitmapHeight, bitmapWidth);
                }
                break;
        }
        // Redraws the main image after any change made by the switch.
        mainImage.refresh();
    }

    /**
     * Writes a JPEG at quality 100 and then asks the media scanner to index it so it shows up in
     * galleries. Returns false, with no scan, when the path is null or the write failed.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        // createSaveFile() returns null when the pictures subfolder cannot be created. In that
        // case nothing is written and no scan is requested.
        File imagePath = createSaveFile();
        if (imagePath != null) {
            try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                // A false result from compress is turned into an IOException, so a failed encode
                // goes down the same logging path as a failed write.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                    throw new IOException("JPEG not written to " + imagePath);
                fos.flush();
            } catch (IOException e) {
                Crashlytics.logException(e);
                return false;
            }
            // The scan is requested only after the stream has been closed without error. Its
            // callback only logs the scanned path and the content Uri it received.
            MediaScannerConnection.scanFile(this, new String[]{imagePath.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        // True here means the write succeeded, since every failure inside the non-null branch has
        // already returned false.
        return imagePath != null;
    }

    /**
     * Closes the open panel with the highest priority: text, then background, then stickers, then
     * filters. Only when none of them is open does the press count toward the two-press exit.
     */
    @Override
    public void onBackPressed() {
        if (textSection.getVisibility() == View.VISIBLE) {
            textSection.setVisibility(View.GONE);
        } else if (backgroundRecycler.getVisibility() == View.VISIBLE) {
            backgroundRecycler.setVisibility(View.GONE);
            backgroundButton.setSelected(false);
            // Closing the background panel also hides both of its seek bars, which
            // applyBackground() may have shown.
            overlaySeekBar.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.GONE);
            mainImage.refresh();
        } else if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
            stickerIconRecycler.setVisibility(View.GONE);
            stickerAllRecycler.setVisibility(View.GONE);
            stickerButton.setSelected(false);
            mainImage.refresh();
        } else if (effectsSection.getVisibility() == View.VISIBLE) {
            effectsSection.setVisibility(View.GONE);
            effectButton.setSelected(false);
            mainImage.refresh();
        } else if (exitPending) {
            finish();
            // finish() is followed by System.exit(0), which ends the whole process rather than
            // only this activity.
            System.exit(0);
        } else {
            Toast.makeText(Square.this, "Press Again To Exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            // The Handler is created on the main thread, so the reset runs there 3000 ms later. A
            // second press inside that window exits; a press after it shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }

    /**
     * Adds a sticker layer over the image, aligned to the image view's top and bottom. stickerId is
     * the sticker's drawable resource id, and the new layer becomes the selected one.
     */
    private void addStickerLayer(int stickerId) {
        final EditableLayerView layerView = new EditableLayerView(Square.this);
        // The layer fills the frame's width, and its top and bottom are aligned to the main image,
        // so touches and drawing cover the image's height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);
        // Because the layer is a child of imageFrame, renderFrameBitmap() draws it into saved and
        // shared images.
        imageFrame.addView(layerView, params);
        layerView.setImageResource(stickerId);
        layers.add(layerView);
        layerView.setOperationListener(new EditableLayerView.LayerOperationListener() {
            @Override
            public void onDelete() {
                // Removes the layer from both the tracking list and the view tree, so it no longer
                // takes part in deselection or rendering.
                layers.remove(layerView);
                imageFrame.removeView(layerView);
            }

            @Override
            public void onSelect(EditableLayerView selectedLayerView) {
                // This reads selectedLayer without a null check. It holds a value here, because
                // selectLayer() ran when this layer was created.
                selectedLayer.setInEdit(false);
                selectedLayer = selectedLayerView;
                selectedLayer.setInEdit(true);
            }

            @Override
            public void onMoveToTop(EditableLayerView layerView) {
                // Moves the layer to the end of the list unless it is already last. For example,
                // [A, B, C] with A moved becomes [B, C, A]. Only the list order changes here; the
                // child order inside imageFrame is not touched.
                int position = layers.indexOf(layerView);
                if (position == layers.size() - 1) {
                    return;
                }
                EditableLayerView movedLayer = layers.remove(position);
                layers.add(layers.size(), movedLayer);
            }
        });
        selectLayer(layerView);
    }


    /**
     * Builds the screen. It starts crash reporting, finds the views, sets up the three seek bars,
     * starts the image load chosen by the launching intent and loads ads on a separate thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        Fabric.with(this, new Crashlytics());
        // The text box starts with the same font that applyFont() maps to f_friday.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        textInput = (EditText) findViewById(R.id.editText);
        textInput.setTypeface(myTypeface);
        mainImage = (TouchImageView) findViewById(R.id.imageView);
        mainImage.setMinZoom(0.5f);
        overlayImage = (TouchImageView) findViewById(R.id.imageView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mainButtonSection = (LinearLayout) findViewById(R.id.mainButton_sec);
        stickerAllRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_all);
        stickerIconRecycler = (RecyclerView) findViewById(R.id.recycler_sticker_ic);
        backgroundRecycler = (RecyclerView) findViewById(R.id.recycler_background);
        fontTypefaceRecycler = (RecyclerView) findViewById(R.id.recycler_font_typeface);
        fontColorRecycler = (RecyclerView) findViewById(R.id.recycler_font_color);
        fontBubbleRecycler = (RecyclerView) findViewById(R.id.recycler_font_bubble);
        effectsSection = (LinearLayout) findViewById(R.id.effects_sec);
        textSection = (LinearLayout) findViewById(R.id.text_sec);
        textSetSection = (LinearLayout) findViewById(R.id.textSet_sec);
        imageFrame = (RatioRelativeLayout) findViewById(R.id.frame);
        imageFrame1 = (RatioRelativeLayout) findViewById(R.id.frame1);
        rotateButton = (Button) findViewById(R.id.rotate_b);
        backgroundButton = (Button) findViewById(R.id.background_b);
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
        sizeSeekBar = (SeekBar) findViewById(R.id.seekBarSize);
        // The text size bar runs 0 to 100 and starts at 50. The listener is attached after
        // setProgress, so this starting value does not change the text size; the size changes only
        // when the bar moves.
        sizeSeekBar.setMax(100);
        sizeSeekBar.setKeyProgressIncrement(1);
        sizeSeekBar.setProgress(50);
        sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
        blurSeekBar = (SeekBar) findViewById(R.id.seekBarBlur);
        // The blur bar runs 0 to 25, starts at 15 and moves by 5 per key press. Its listener, and
        // applyBackground(), raise any value below 5 to 5.
        blurSeekBar.setMax(25);
        blurSeekBar.setKeyProgressIncrement(5);
        blurSeekBar.setProgress(15);
        blurSeekBar.setOnSeekBarChangeListener(blurListener);
        overlaySeekBar = (SeekBar) findViewById(R.id.seekBarOverlay);
        // The overlay bar runs 0 to 250 and starts at 100, the same alpha LoadImageTask gives the
        // overlay. Its progress is used directly as the overlay image's alpha.
        overlaySeekBar.setMax(250);
        overlaySeekBar.setKeyProgressIncrement(1);
        overlaySeekBar.setProgress(100);
        overlaySeekBar.setOnSeekBarChangeListener(overlayListener);
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String action = intent.getAction();
        String type = intent.getType();
        Uri path = intent.getParcelableExtra("imagePath");
        // A SEND intent with an image MIME type loads from EXTRA_STREAM. Any other intent loads
        // from the "imagePath" extra only when that extra exists, so an intent with neither starts
        // no load.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                new LoadImageTask(mainImage).execute(imageUri);
            }
        } else if (getIntent().hasExtra("imagePath")) {
            new LoadImageTask(mainImage).execute(path);
        }
        // loadAds() builds its requests and sends the analytics hit on this thread, then posts the
        // actual ad loads to the UI thread.
        Thread adsThread = new Thread() {
            @Override
            public void run() {
                loadAds();
            }
        };
        adsThread.start();
    }

    /**
     * Handles only the write-storage request. When it is granted, the save starts the same way
     * save() starts it; when it is refused, a toast explains why nothing was saved.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (PermissionHelper.isGranted(grantResults)) {
                    deselectAllLayers();
                    new SaveImageTask().execute();
                } else {
                    showToast("No write storage permission! Cannot save the image.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Shown whenever the activity is rebuilt from saved state, for example after the process
        // was killed in the background.
        Toast.makeText(this, "Next time, Please use back button to exit. Thank you, have a nice day", Toast.LENGTH_SHORT).show();
    }

    /**
     * When requestPermission returns true, the save starts here. Otherwise the request result
     * arrives in onRequestPermissionsResult, which starts the save once permission is granted.
     * Layers are taken out of edit mode first so their edit decorations are not rendered.
     */
    public void save(View view) {
        if (PermissionHelper.requestPermission(
                Square.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_WRITE_STORAGE,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode) {
                        showToast("write storage permission access is required to save image on gallery.");
                    }
                },
                true)) {
            deselectAllLayers();
            new SaveImageTask().execute();
        }
    }

    /**
     * Only the checkbox with id shadowC is handled. Checked gives the text a shadow with radius 5
     * offset by 5 and 5 px; unchecked sets radius and offsets to 0, which removes it.
     */
    public void shadowSize(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.shadowC:
                if (checked)
                    textInput.setShadowLayer(5, 5, 5, Color.parseColor("#69000000"));
                else
                    textInput.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                break;
        }
    }

    /**
     * Renders and writes the frame, then sends it through a chooser limited to one app package,
     * with a file Uri and a caption. Any failure to start is logged. The finally block shows the
     * interstitial ad, if loaded, whether or not the launch threw.
     */
    public void shareInstagram(View view) {
        File saveFile = prepareShareFile();
        if (saveFile == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent instagramIntent = new Intent(Intent.ACTION_SEND);
        instagramIntent.setType("image/*");
        instagramIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + saveFile));
        instagramIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        instagramIntent.setPackage("com.instagram.android");
        instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        instagramIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(
                    instagramIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Like shareInstagram but with no package restriction, so the chooser lists every app that
     * accepts images, and no interstitial ad is shown.
     */
    public void shareToAll(View view) {
        File saveFile = prepareShareFile();
        if (saveFile == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + saveFile));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(
                    shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Like shareInstagram, limited to one app package, but with no caption text. The interstitial
     * is again shown in finally when loaded.
     */
    public void shareWhatapp(View view) {
        File saveFile = prepareShareFile();
        if (saveFile == null) {
            showToast("Cannot share the image.");
            return;
        }
        Intent whatappIntent = new Intent(Intent.ACTION_SEND);
        whatappIntent.setType("image/*");
        whatappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + saveFile));
        whatappIntent.setPackage("com.whatsapp");
        whatappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        whatappIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(
                    whatappIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


    /**
     * Cancel hides the keyboard and the text panel. Done turns the text box's current look into a
     * bitmap layer over the image.
     */
    public void textCanDone(View view) {
        switch (view.getId()) {
            case R.id.textCancel:
                hideKeyboard(Square.this, textInput);
                textSection.setVisibility(View.GONE);
                break;
            case R.id.textDone:
                hideKeyboard(Square.this, textInput);
                final EditableLayerView layerView = new EditableLayerView(Square.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);
                imageFrame.addView(layerView, params);
                // The cursor is hidden and composing text cleared before drawing, so neither
                // appears in the snapshot.
                textInput.setCursorVisible(false);
                textInput.clearComposingText();
                // The snapshot uses the EditText's current laid-out size, so font, colour, bubble
                // background and shadow are all captured. Bitmap.createBitmap throws for a zero
                // width or height, so the box must have been laid out. The panel is hidden only
                // after drawing.
                Bitmap bitmap = Bitmap.createBitmap(textInput.getWidth(), textInput.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                textInput.draw(canvas);
                textSection.setVisibility(View.GONE);
                layerView.setBitmap(bitmap);
                layers.add(layerView);
                // Same layer callbacks as in addStickerLayer(): delete drops the layer from the
                // list and the frame, select moves edit mode, and move-to-top reorders the list.
                layerView.setOperationListener(new EditableLayerView.LayerOperationListener() {
                    @Override
                    public void onDelete() {
                        layers.remove(layerView);
                        imageFrame.removeView(layerView);
                    }

                    @Override
                    public void onSelect(EditableLayerView selectedLayerView) {
                        selectedLayer.setInEdit(false);
                        selectedLayer = selectedLayerView;
                        selectedLayer.setInEdit(true);

                    }

                    @Override
                    public void onMoveToTop(EditableLayerView layerView) {
                        int position = layers.indexOf(layerView);
                        if (position == layers.size() - 1) {
                            return;
                        }
                        EditableLayerView movedLayer = layers.remove(position);
                        layers.add(layers.size(), movedLayer);
                    }
                });
                selectLayer(layerView);
                break;
        }
    }

    /**
     * Opens one text-styling control at a time: bubble row, text-set section, font row, colour row
     * or size bar. Opening one hides the other four and clears their buttons. The three rows
     * rebuild their adapters on every press.
     */
    public void textSetOpen(View view) {
        switch (view.getId()) {
            case R.id.textBubbleb:
                LinearLayoutManager layoutManager = new LinearLayoutManager(Square.this, LinearLayoutManager.HORIZONTAL, false);
                fontBubbleRecycler.setHasFixedSize(true);
                fontBubbleRecycler.setLayoutManager(layoutManager);
                fontBubbleAdapter = new ItemAdapter(CollageAssets.bubbleIcons);
                fontBubbleRecycler.setAdapter(fontBubbleAdapter);
                ItemAdapter.ItemClickListener bubbleListener = new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        applyBubble(drawableId);
                    }
                };
                fontBubbleAdapter.setOnItemClickListener(bubbleListener);
                if (fontBubbleRecycler.getVisibility() == View.VISIBLE) {
                    fontBubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    // Only the bubble row hides the keyboard when it opens.
                    hideKeyboard(Square.this, textInput);
                    fontBubbleRecycler.setVisibility(View.VISIBLE);
                    textBubbleButton.setSelected(true);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(false);
                }
                break;
            case R.id.textSetb:
                if (textSetSection.getVisibility() == View.VISIBLE) {
                    textSetSection.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                } else {
                    textSetSection.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textFontb:
                // Font items are matched by their icon drawable id in applyFont(), which loads the
                // matching font asset.
                LinearLayoutManager fontLayoutManager = new LinearLayoutManager(Square.this, LinearLayoutManager.HORIZONTAL, false);
                fontTypefaceRecycler.setHasFixedSize(true);
                fontTypefaceRecycler.setLayoutManager(fontLayoutManager);
                fontAdapter = new FontAdapter(CollageAssets.fontIcons);
                fontTypefaceRecycler.setAdapter(fontAdapter);
                FontAdapter.FontAdapterClickListener fontAdapterClickListener = new FontAdapter.FontAdapterClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        applyFont(drawableId);
                    }
                };
                fontAdapter.setOnItemClickListener(fontAdapterClickListener);
                if (fontTypefaceRecycler.getVisibility() == View.VISIBLE) {
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    fontTypefaceRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textColB:
                // Colour items are matched by drawable id in applyTextColor().
                LinearLayoutManager colorLayoutManager = new LinearLayoutManager(Square.this, LinearLayoutManager.HORIZONTAL, false);
                fontColorRecycler.setHasFixedSize(true);
                fontColorRecycler.setLayoutManager(colorLayoutManager);
                fontColorAdapter = new ItemAdapter(CollageAssets.colorIcons);
                fontColorRecycler.setAdapter(fontColorAdapter);
                ItemAdapter.ItemClickListener colorListener = new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        applyTextColor(drawableId);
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
                    sizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textsizeb:
                if (sizeSeekBar.getVisibility() == View.VISIBLE) {
                    sizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {
                    sizeSeekBar.setVisibility(View.VISIBLE);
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
     * Applies one filter, always to BitmapHolder.original, so filters replace each other rather
     * than stack. Any rotation is undone, and the frame ratio is reset from the original's
     * proportions before the filter starts.
     */
    public void effects(View view) {
        FilterEffects filterEffect = new FilterEffects();
        Bitmap original = BitmapHolder.original;
        rotationDegrees = 0;
        mainImage.setRotation(0);
        int w = original.getWidth();
        int h = original.getHeight();
        // A square frame stays 10 by 10. Otherwise a wide original, such as 1200x800, uses
        // DATUM_WIDTH with 1200 and 800, and a tall or square original uses DATUM_HEIGHT.
        if (imageFrame.getWidth() == imageFrame.getHeight()) {
            imageFrame.setRatio(RatioDatum.DATUM_WIDTH, 10, 10);
        } else if (w > h) {
            imageFrame.setRatio(RatioDatum.DATUM_WIDTH, w, h);
        } else {
            imageFrame.setRatio(RatioDatum.DATUM_HEIGHT, w, h);
        }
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
        // The pressed filter button becomes the only selected one.
        view.setSelected(true);
        switch (view.getId()) {
            // No-effect shows the original at once and stores it as the filtered bitmap, so
            // mainButton() then works on the original.
            case R.id.noeff_b:
                mainImage.setImageBitmap(original);
                BitmapHolder.filtered = original;
                break;
            case R.id.nashville_b:
                // Every named filter runs as a separate task that receives mainImage, the progress
                // bar and this activity; the switch does not wait for it to finish.
                filterEffect.new NashvilleFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.amatorka_b:
                filterEffect.new AmatorkaFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.miss_b:
                filterEffect.new MissFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.tonecurve_b:
                filterEffect.new ToneCurveFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.brannan_b:
                filterEffect.new BrannanFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.grayscale_b:
                filterEffect.new GrayscaleFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.gotham_b:
                filterEffect.new GothamFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.hefe_b:
                filterEffect.new HefeFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.country_b:
                filterEffect.new CountryFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.afterglow_b:
                filterEffect.new AfterglowFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.xpro2_b:
                filterEffect.new Xpro2Filter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.august_b:
                filterEffect.new AugustFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.aurora_b:
                filterEffect.new AuroraFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.coldheart_b:
                filterEffect.new ColdHeartFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.goldenhour_b:
                filterEffect.new GoldenHourFilter(mainImage, progressBar, this).execute(original);
                break;
            case R.id.lightparades_b:
                filterEffect.new LightParadesFilter(mainImage, progressBar, this).execute(original);
                break;
        }
        mainImage.refresh();
    }

    /**
     * Maps a font icon's drawable id to a font file in the app assets and applies it to the text
     * box. An id with no case leaves the current font.
     */
    public void applyFont(int fontId) {
        Typeface myTypeface;
        switch (fontId) {
            case R.drawable.f_allright:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_bebas:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_boldbrush:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_boom:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_brocha:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_burn:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_cutie:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_days:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_friday:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_grand:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_hamurz:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_hanging:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_keep:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_lobster:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_ordner:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_peas:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_phage:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_protes:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_simplifica:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_sketch:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_swag:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textInput.setTypeface(myTypeface);
                break;
            case R.drawable.f_varsity:
                myTypeface = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textInput.setTypeface(myTypeface);
                break;
        }
    }

    /**
     * Maps a bubble icon id to the background drawable drawn behind the text. The none icon clears
     * the background and zeroes the padding, because a background drawable can add padding to the
     * view. Ids with no case change nothing.
     */
    public void applyBubble(int bubbleId) {
        switch (bubbleId) {
            case R.drawable.ic_bubble_00:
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
     * Maps a colour swatch id to a text colour. col_01 uses Color.BLACK and the others parse a hex
     * string. Unmatched ids, such as a bubble or font id, leave the colour unchanged.
     */
    public void applyTextColor(int colorId) {
        switch (colorId) {
            case R.drawable.col_01:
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
            default:
                break;
        }


    }

    /**
     * Fills the area behind the image with either a blurred copy of the original or a solid
     * colour. The seek bar values are read first, so the current blur radius or overlay alpha is
     * used at once.
     */
    public void applyBackground(int backgroundId) {
        int overlayAlpha = overlaySeekBar.getProgress();
        int blurProgress = blurSeekBar.getProgress();
        // blur_01 swaps in the blur bar. Every other id shows the overlay bar and puts
        // currentBitmap in the overlay at the chosen alpha. For example, progress 100 draws it at
        // 100 of 255, so the colour set below shows through.
        if (backgroundId == R.drawable.blur_01) {
            overlaySeekBar.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.VISIBLE);
        } else {
            blurSeekBar.setVisibility(View.GONE);
            overlaySeekBar.setVisibility(View.VISIBLE);
            overlayImage.setImageBitmap(currentBitmap);
            overlayImage.setImageAlpha(overlayAlpha);
        }
        Bitmap original = BitmapHolder.original;
        switch (backgroundId) {
            case R.drawable.blur_01:
                // Blurs a copy scaled to one third on each side, for example 1200x900 down to
                // 400x300, which keeps the blur cheaper. The radius is at least 5, so progress 3
                // blurs with 5 and progress 15 with 15.
                Bitmap smallBitmap = Bitmap.createScaledBitmap(original, original.getWidth() / 3, original.getHeight() / 3, true);
                Bitmap blurred = null;
                if (blurProgress <= 5)
                    blurred = BlurHelper.blur(Square.this, smallBitmap, 5);
                else
                    blurred = BlurHelper.blur(Square.this, smallBitmap, blurProgress);
                overlayImage.setImageBitmap(blurred);
                // The blurred overlay gets a fixed alpha of 250 rather than the overlay bar's
                // value.
                overlayImage.setImageAlpha(250);
                break;
            // Each colour case sets the overlay view's background colour. The overlay bitmap set
            // above is drawn on top of it.
            case R.drawable.col_01:
                overlayImage.setBackgroundColor(Color.parseColor("#000000"));
                break;
            case R.drawable.col_02:
                overlayImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case R.drawable.col_03:
                overlayImage.setBackgroundColor(Color.parseColor("#b0bec5"));
                break;
            case R.drawable.col_04:
                overlayImage.setBackgroundColor(Color.parseColor("#607d8b"));
                break;
            case R.drawable.col_05:
                overlayImage.setBackgroundColor(Color.parseColor("#eeeeee"));
                break;
            case R.drawable.col_06:
                overlayImage.setBackgroundColor(Color.parseColor("#9e9e9e"));
                break;
            case R.drawable.col_07:
                overlayImage.setBackgroundColor(Color.parseColor("#bcaaa4"));
                break;
            case R.drawable.col_08:
                overlayImage.setBackgroundColor(Color.parseColor("#795548"));
                break;
            case R.drawable.col_09:
                overlayImage.setBackgroundColor(Color.parseColor("#ffab91"));
                break;
            case R.drawable.col_10:
                overlayImage.setBackgroundColor(Color.parseColor("#ff5722"));
                break;
            case R.drawable.col_11:
                overlayImage.setBackgroundColor(Color.parseColor("#ffcc80"));
                break;
            case R.drawable.col_12:
                overlayImage.setBackgroundColor(Color.parseColor("#ff9800"));
                break;
            case R.drawable.col_13:
                overlayImage.setBackgroundColor(Color.parseColor("#ffe082"));
                break;
            case R.drawable.col_14:
                overlayImage.setBackgroundColor(Color.parseColor("#ffc107"));
                break;
            case R.drawable.col_15:
                overlayImage.setBackgroundColor(Color.parseColor("#fff59d"));
                break;
            case R.drawable.col_16:
                overlayImage.setBackgroundColor(Color.parseColor("#ffeb3b"));
                break;
            case R.drawable.col_17:
                overlayImage.setBackgroundColor(Color.parseColor("#e6ee9c"));
                break;
            case R.drawable.col_18:
                overlayImage.setBackgroundColor(Color.parseColor("#cddc39"));
                break;
            case R.drawable.col_19:
                overlayImage.setBackgroundColor(Color.parseColor("#c5e1a5"));
                break;
            case R.drawable.col_20:
                overlayImage.setBackgroundColor(Color.parseColor("#8bc34a"));
                break;
            case R.drawable.col_21:
                overlayImage.setBackgroundColor(Color.parseColor("#a5d6a7"));
                break;
            case R.drawable.col_22:
                overlayImage.setBackgroundColor(Color.parseColor("#4caf50"));
                break;
            case R.drawable.col_23:
                overlayImage.setBackgroundColor(Color.parseColor("#80cbc4"));
                break;
            case R.drawable.col_24:
                overlayImage.setBackgroundColor(Color.parseColor("#009688"));
                break;
            case R.drawable.col_25:
                overlayImage.setBackgroundColor(Color.parseColor("#80deea"));
                break;
            case R.drawable.col_26:
                overlayImage.setBackgroundColor(Color.parseColor("#00bcd4"));
                break;
            case R.drawable.col_27:
                overlayImage.setBackgroundColor(Color.parseColor("#81d4fa"));
                break;
            case R.drawable.col_28:
                overlayImage.setBackgroundColor(Color.parseColor("#03a9f4"));
                break;
            case R.drawable.col_29:
                overlayImage.setBackgroundColor(Color.parseColor("#90caf9"));
                break;
            case R.drawable.col_30:
                overlayImage.setBackgroundColor(Color.parseColor("#2196f3"));
                break;
            case R.drawable.col_31:
                overlayImage.setBackgroundColor(Color.parseColor("#9fa8da"));
                break;
            case R.drawable.col_32:
                overlayImage.setBackgroundColor(Color.parseColor("#3f51b5"));
                break;
            case R.drawable.col_33:
                overlayImage.setBackgroundColor(Color.parseColor("#b39ddb"));
                break;
            case R.drawable.col_34:
                overlayImage.setBackgroundColor(Color.parseColor("#673ab7"));
                break;
            case R.drawable.col_35:
                overlayImage.setBackgroundColor(Color.parseColor("#ce93d8"));
                break;
            case R.drawable.col_36:
                overlayImage.setBackgroundColor(Color.parseColor("#9c27b0"));
                break;
            case R.drawable.col_37:
                overlayImage.setBackgroundColor(Color.parseColor("#f48fb1"));
                break;
            case R.drawable.col_38:
                overlayImage.setBackgroundColor(Color.parseColor("#e91e63"));
                break;
            case R.drawable.col_39:
                overlayImage.setBackgroundColor(Color.parseColor("#ef9a9a"));
                break;
            case R.drawable.col_40:
                overlayImage.setBackgroundColor(Color.parseColor("#f44336"));
                break;
            default:
                break;
        }

    }

    /**
     * Draws imageFrame and its children, including the layers, into a new ARGB_8888 bitmap the
     * size of the frame. Bitmap.createBitmap throws when the frame has not been laid out and has
     * zero width or height.
     */
    public Bitmap renderFrameBitmap() {
        imageFrame.getRootView();
        Bitmap bm = Bitmap.createBitmap(imageFrame.getWidth(), imageFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        imageFrame.draw(canvas);
        return bm;
    }

    /**
     * Produces the JPEG that the share methods attach. It writes to the app's external cache as
     * toShare.jpg, overwriting the previous share. Layers leave edit mode before rendering so
     * their decorations are not captured. It returns null only when both the cache write and the
     * fallback write fail.
     */
    private File prepareShareFile() {
        File saveFile;
        try {
            deselectAllLayers();
            Bitmap fbm = renderFrameBitmap();
            File cache = getApplicationContext().getExternalCacheDir();
            saveFile = new File(cache, "toShare.jpg");
            try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                fbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            // Fall back to the public pictures folder when the cache cannot be written
            try {
                // A null fallback file means the pictures subfolder could not be created. Null is
                // returned, and the caller shows a toast.
                saveFile = createFallbackShareFile();
                if (saveFile == null) return null;
                deselectAllLayers();
                Bitmap fbm = renderFrameBitmap();
                try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                    fbm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
            } catch (IOException e1) {
                Crashlytics.logException(e1);
                saveFile = null;
            }
        }
        return saveFile;
    }

    /**
     * Gives a fixed name in the app's pictures subfolder, so each fallback share overwrites the
     * last one. It returns null when the folder is missing and cannot be created.
     */
    private File createFallbackShareFile() {
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                return null;
            }
        }
        return new File(saveDir.getPath() + File.separator + "toShare.jpg");
    }

    /**
     * Names each saved image after the current time, formatted as day, month, year, underscore,
     * hour, minute and second. Locale.US keeps the digits ASCII on every device locale. Two saves
     * within the same second get the same name, and the second overwrites the first.
     */
    private File createSaveFile() {
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                return null;
            }
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
        String timeStamp = simpleDateFormat.format(new Date());
        String imageFileName = "SquareEmoji_" + timeStamp + ".jpg";
        return new File(saveDir.getPath() + File.separator + imageFileName);
    }

    /**
     * A tap in the sticker grid adds that sticker as a new selected layer and hides the grid. It
     * needs stickerAllAdapter to have been set by showCategory(), which calls this method after
     * choosing the adapter.
     */
    private void bindStickerAdapterListener() {
        ItemAdapter.ItemClickListener listener = new ItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int drawableId) {
                addStickerLayer(drawableId);
                stickerAllRecycler.setVisibility(View.GONE);
            }
        };
        stickerAllAdapter.setOnItemClickListener(listener);
    }

    /**
     * A tap on a category icon fills the sticker grid through showCategory() and marks that icon
     * selected. It is bound right after the sticker button creates a new StickerAdapter.
     */
    private void bindStickerListener() {
        StickerAdapter.StickerClickListener listener = new StickerAdapter.StickerClickListener() {
            @Override
            public void onItemClick(View view, final int drawableId) {
                showCategory(drawableId);
                view.setSelected(true);
            }
        };
        stickerAdapter.setOnItemClickListener(listener);
    }

    /**
     * Clears edit mode on every tracked layer without changing selectedLayer. Save and share call
     * it before rendering.
     */
    private void deselectAllLayers() {
        for (EditableLayerView layer : layers) {
            layer.setInEdit(false);
        }
    }

    /**
     * Shows one sticker category in a three-column grid. categoryId is compared with drawable
     * ids, and an unmatched value keeps whatever adapter was set before.
     */
    public void showCategory(int categoryId) {
        stickerAllRecycler.setHasFixedSize(true);
        // A new three-column grid layout manager is set on each call, even when the id matches no
        // category.
        GridLayoutManager layoutManager = new GridLayoutManager(Square.this, 3);
        stickerAllRecycler.setLayoutManager(layoutManager);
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

            case R.drawable.ic_emo:
                stickerAllAdapter = new ItemAdapter(CollageAssets.emoStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                break;

            case R.drawable.ic_love:
                stickerAllAdapter = new ItemAdapter(CollageAssets.loveStickers);
                stickerAllRecycler.setAdapter(stickerAllAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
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

            default:
                break;
        }
        // The tap listener is bound again on every call, so a newly created category adapter also
        // adds stickers on tap.
        bindStickerAdapterListener();
        mainImage.refresh();

    }

    /**
     * Text size follows the bar in sp, with a floor of 20. For example, progress 10 gives 20 sp
     * and progress 50 gives 50 sp.
     */
    SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 20)
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            else
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Each move of the bar scales the original down to one third and blurs it again on the UI
     * thread. The radius is at least 5, and the bar's maximum of 25 is the top. The overlay's
     * alpha is left at the value applyBackground() gave it.
     */
    SeekBar.OnSeekBarChangeListener blurListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            final Bitmap original = BitmapHolder.original;
            Bitmap smallBitmap = Bitmap.createScaledBitmap(original, original.getWidth() / 3, original.getHeight() / 3, true);
            Bitmap blurred = null;
            if (progress <= 5) {
                blurred = BlurHelper.blur(Square.this, smallBitmap, 5);
                overlayImage.setImageBitmap(blurred);
            } else {
                blurred = BlurHelper.blur(Square.this, smallBitmap, progress);
                overlayImage.setImageBitmap(blurred);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Uses the progress, 0 to 250, directly as the overlay image's alpha, within the 0 to 255
     * range that setImageAlpha accepts.
     */
    SeekBar.OnSeekBarChangeListener overlayListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            overlayImage.setImageAlpha(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Returns the bitmap rotated by rotationDegrees around its centre. Note that when the angle is
     * a multiple of 360, it returns the refreshed currentBitmap rather than the argument. For
     * example, at 90 degrees a 1200x800 input comes back as an 800x1200 bitmap.
     */
    public Bitmap rotateBitmap(Bitmap bitmap) {
        filteredBitmap = BitmapHolder.filtered;
        if (filteredBitmap != null)
            currentBitmap = filteredBitmap;
        else
            currentBitmap = BitmapHolder.original;
        Bitmap rotatedBitmap;
        if (rotationDegrees % 360 == 0) {
            rotatedBitmap = currentBitmap;
        } else {
            Matrix m = new Matrix();
            // The centre uses integer division before widening to float, so an odd width such as
            // 1201 gives 600.
            float centerX = bitmap.getWidth() / 2;
            float centerY = bitmap.getHeight() / 2;
            m.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2); // Centers image
            m.postRotate(rotationDegrees);
            m.postTranslate(centerX, centerY);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return rotatedBitmap;
    }

    /**
     * Runs on the thread started in onCreate. interstitialAd is assigned here, and the share
     * methods and the save dialog call isLoaded on it. The analytics screen view is sent from this
     * thread, while both ad loads are posted to the UI thread.
     */
    private void loadAds() {
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        final AdRequest interstitialRequest = new AdRequest.Builder().build();
        MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(MyApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName("SquareEmoji");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.loadAd(adRequest);
                interstitialAd.loadAd(interstitialRequest);
                mainImage.refresh();
            }
        });
    }

    /**
     * Decodes the chosen image off the UI thread and installs it as the new original. The image
     * view is held weakly so a pending task does not keep the view alive.
     */
    private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {
        private final WeakReference<TouchImageView> viewRef;

        LoadImageTask(TouchImageView imageView) {
            viewRef = new WeakReference<TouchImageView>(imageView);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            try {
                DisplayMetrics metrics = Square.this.getResources().getDisplayMetrics();
                int target = Math.min(metrics.widthPixels, metrics.heightPixels);
                target = Math.min(target, TARGET_MAX_SIZE);
                currentBitmap = Glide.with(Square.this)
                        .load(uris[0])
                        .asBitmap()
                        .into(target, target)
                        .get();
                return currentBitmap;
            } catch (ExecutionException | InterruptedException eie) {
                Crashlytics.logException(eie);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                TouchImageView imageView = viewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    // A new original clears any filtered bitmap, so later panel actions start from
                    // the unfiltered image. The overlay gets the same bitmap at alpha 100,
                    // matching the overlay bar's starting value.
                    BitmapHolder.original = bitmap;
                    BitmapHolder.filtered = null;
                    overlayImage.setImageBitmap(bitmap);
                    overlayImage.setImageAlpha(100);
                    Crashlytics.log(Log.ERROR, "Bitmap Size", bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            }
            // With no bitmap the screen cannot work, so it shows a long toast and finishes. The
            // progress bar and button row updates below still run in that case.
            if (bitmap == null) {
                Toast.makeText(Square.this.getApplicationContext(), "An unknown error occurred. Please try again or pick other image..", Toast.LENGTH_LONG).show();
                Square.this.finish();
            }
            progressBar.setVisibility(View.GONE);
            mainButtonSection.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Renders the frame on the UI thread, writes it to the public pictures folder in the
     * background, then shows a confirmation dialog, or a toast when the write failed.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rendered on the UI thread in onPreExecute, because it comes from drawing views.
         * doInBackground only encodes and writes it.
         */
        private Bitmap rootBmp;

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveBitmap(rootBmp);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            rootBmp = renderFrameBitmap();
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // On success the dialog hides the progress bar itself. On failure it is hidden here
            // before the toast.
            if (saved) {
                showSavedDialog(null);
            } else {
                progressBar.setVisibility(View.GONE);
                showToast("Cannot save the image.");
            }
        }

        /**
         * Shows the saved-confirmation dialog and then hides the progress bar. Pressing the
         * positive button shows the interstitial ad when one has loaded.
         */
        protected void showSavedDialog(Void aVoid) {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(Square.this);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
            alertDialog.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title2)
                    .setIcon(R.drawable.emo_16);
            alertDialog.create().show();
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * REQUEST_WRITE_STORAGE is the request code that save() passes and onRequestPermissionsResult
     * matches. TARGET_MAX_SIZE caps, in pixels, the square that LoadImageTask asks Glide to decode
     * into.
     */
    private static final int REQUEST_WRITE_STORAGE = 1;
    private static final int TARGET_MAX_SIZE = 1440;


}
