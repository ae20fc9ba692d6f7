package com.bridato.AnimalFaceApp.Layview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bridato.AnimalFaceApp.R;

/**
 * A RelativeLayout that keeps a width:height ratio. The starting ratio can come from the layout XML
 * (attributes datum, widthRatio and heightRatio, see res/values/attrs.xml); setRatio changes it.
 * Without a ratio it measures like a plain RelativeLayout.
 */
public class RatioRelativeLayout extends RelativeLayout {
    /** The side that keeps its given size, or null when no ratio is set. */
    private RatioDatum datum;
    private float widthRatio, heightRatio;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Reads the starting ratio. The datum attribute is 0 for width and 1 for height; the ratio is
     * used only when the datum and both ratio values are given.
     */
    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout);
        int datumValue = a.getInt(R.styleable.RatioRelativeLayout_datum, -1);
        float w = a.getFloat(R.styleable.RatioRelativeLayout_widthRatio, 0);
        float h = a.getFloat(R.styleable.RatioRelativeLayout_heightRatio, 0);
        a.recycle();
        if (datumValue >= 0 && w > 0 && h > 0) {
            datum = datumValue == 0 ? RatioDatum.DATUM_WIDTH : RatioDatum.DATUM_HEIGHT;
            widthRatio = w;
            heightRatio = h;
        }
    }

    /**
     * With DATUM_WIDTH the given width stays and the height becomes width * heightRatio /
     * widthRatio; with DATUM_HEIGHT the given height stays and the width follows.
     */
    public void setRatio(RatioDatum datum, float widthRatio, float heightRatio) {
        this.datum = datum;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (datum == RatioDatum.DATUM_WIDTH) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * heightRatio / widthRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (datum == RatioDatum.DATUM_HEIGHT) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = Math.round(height * widthRatio / heightRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
