package com.bridato.AnimalFaceApp;

import android.graphics.Bitmap;

/**
 * Bitmaps shared between an editor and its tasks. The fields are plain statics, so they live as
 * long as the process and each editor overwrites what it needs.
 */
public class BitmapHolder {

    /** Collage: the loaded photos, one per slot. */
    public static Bitmap bitmap1;
    public static Bitmap bitmap2;
    public static Bitmap bitmap3;
    public static Bitmap bitmap4;
    /** Collage: the photo being dragged from one slot to another. */
    public static Bitmap draggedBitmap;
    /** Collage: how many photos were picked (2 to 4). */
    public static int photoCount;

    /** Mirror and Square: the loaded photo. */
    public static Bitmap original;
    /** Mirror: copies of original flipped left to right, top to bottom, and both ways. */
    public static Bitmap flippedHorizontal;
    public static Bitmap flippedVertical;
    public static Bitmap flippedBoth;
    /** Mirror: the small copy shown in the hidden panes. */
    public static Bitmap scaledDown;

    /** The result of the last filter task (Square reads it). */
    public static Bitmap filtered;
}
