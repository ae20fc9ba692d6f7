/*
 * Maps each tap's list position to the drawable id at that index of drawableIds and hands the id
 * to the single registered listener; taps are ignored until setOnItemClickListener has been
 * called.
 */
package com.bridato.AnimalFaceApp.adapter;

import android.view.View;

/**
 * A list of images whose click reports the tapped item's drawable id.
 */
public class ItemAdapter extends IconAdapter {

    public interface ItemClickListener {
        void onItemClick(View view, int drawableId);
    }

    private ItemClickListener listener;

    public ItemAdapter(int[] drawableIds) {
        super(drawableIds);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, drawableIds[position]);
        }
    }
}
