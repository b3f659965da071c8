/*
 * A BarChart whose bars are drawn with rounded corners. The full constructor reads the radius from
 * the view's styled XML attributes and replaces the chart's renderer with a RoundBarRenderer that
 * uses it. The one- and two-argument constructors both lead into that constructor, so every
 * instance gets the rounded renderer.
 */
package com.mibetro.calverel.ui.view.mpandroidchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mibetro.calverel.R;
import com.github.mikephil.charting.charts.BarChart;

public class RoundBarChart extends BarChart {

    /**
     * Corner radius read from the roundRadiusXY attribute as an integer; it stays 0, giving square
     * corners, when the attribute is absent.
     */
    private int roundRadius = 0;

    public RoundBarChart(Context context) {
        this(context, null);
    }

    public RoundBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundBarChart);
        initAttributes(typedArray);
    }

    @Override
    protected void init() {
        super.init();
    }

    private void initAttributes(TypedArray typedArray) {
        roundRadius = typedArray.getInt(R.styleable.RoundBarChart_roundRadiusXY, 0);
        // Replaces the renderer installed during super(); it runs after super() has set up the
        // animator and viewport handler it receives.
        mRenderer = new RoundBarRenderer(this, mAnimator, mViewPortHandler, roundRadius);
        // The TypedArray goes back to the pool here, so it must not be read after this call.
        typedArray.recycle();
    }

}
