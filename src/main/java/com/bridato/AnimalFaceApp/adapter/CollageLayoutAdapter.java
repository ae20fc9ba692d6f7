package com.bridato.AnimalFaceApp.adapter;

import android.view.View;

/**
 * A list of layout thumbnails. Its click reports the list position, which the editors use as the
 * layout number.
 */
public class CollageLayoutAdapter extends IconAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    public CollageLayoutAdapter(int[] drawableIds) {
        super(drawableIds);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }
}
