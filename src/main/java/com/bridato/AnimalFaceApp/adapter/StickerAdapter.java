package com.bridato.AnimalFaceApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The sticker category strip. Its click reports the tapped icon's drawable id, and the last tapped
 * icon stays selected while the others are not.
 */
public class StickerAdapter extends IconAdapter {

    public interface StickerClickListener {
        void onItemClick(View view, int drawableId);
    }

    private StickerClickListener listener;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public StickerAdapter(int[] drawableIds) {
        super(drawableIds);
    }

    public void setOnItemClickListener(StickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isSelected(int position) {
        return position == selectedPosition;
    }

    @Override
    protected void onItemClicked(View view, int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // The tapped view is marked at once; the previous one is cleared when it is rebound.
        view.setSelected(true);
        if (previous != RecyclerView.NO_POSITION && previous != position) {
            notifyItemChanged(previous);
        }
        if (listener != null) {
            listener.onItemClick(view, drawableIds[position]);
        }
    }
}
