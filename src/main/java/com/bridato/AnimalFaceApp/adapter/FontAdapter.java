/*
 * Turns IconAdapter's position-based tap into the tapped icon's drawable id, read from the
 * inherited drawableIds array, and passes it to the one listener set last; with no listener set,
 * taps are dropped.
 */
package com.bridato.AnimalFaceApp.adapter;

import android.view.View;

/**
 * The font strip. Its click reports the tapped font icon's drawable id.
 */
public class FontAdapter extends IconAdapter {

    public interface FontAdapterClickListener {
        void onItemClick(View view, int drawableId);
    }

    private FontAdapterClickListener listener;

    public FontAdapter(int[] drawableIds) {
        super(drawableIds);
    }

    public void setOnItemClickListener(FontAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, drawableIds[position]);
        }
    }
}
