package com.bridato.AnimalFaceApp.adapter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The part the four list adapters share: one 56dp ImageView per drawable id, made in code. A
 * tap on an item goes to onItemClicked with the item's position; each subclass decides what its
 * listener gets.
 */
public abstract class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconHolder> {
    private static final int SIZE_DP = 56;
    private static final int PADDING_DP = 4;
    /** Drawn behind an item whose view is selected. */
    private static final int SELECTED_COLOR = 0x8033B5E5;

    protected final int[] drawableIds;

    protected IconAdapter(int[] drawableIds) {
        this.drawableIds = drawableIds;
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        IconHolder(View itemView) {
            super(itemView);
        }
    }

    /** Called for a tap on the item at position; view is the item's ImageView. */
    protected abstract void onItemClicked(View view, int position);

    /** Whether the item at position is shown selected; none is unless a subclass says so. */
    protected boolean isSelected(int position) {
        return false;
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        int size = Math.round(SIZE_DP * density);
        int padding = Math.round(PADDING_DP * density);
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setPadding(padding, padding, padding, padding);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(SELECTED_COLOR));
        image.setBackground(background);
        final IconHolder holder = new IconHolder(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, as the holder may have been rebound since.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClicked(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(drawableIds[position]);
        holder.itemView.setSelected(isSelected(position));
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }
}
