/*
 * A custom view that draws a column of letters, one square cell per letter, as tall as the letter
 * count needs. The column is centred when the view is taller than that. setLetters and
 * setSelectedIndex set the content and the marked row. A touch or drag maps the finger's y
 * position to a row, marks it and tells the listener about each new letter. While the finger is
 * down, the parent is asked not to take the gesture.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index of section letters. Touching or dragging over a letter reports it and marks it
 * with a filled circle; the mark can also be set from outside.
 */
public class AZSideBarView extends View {

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);
    }

    /**
     * A private copy, so later changes to the caller's list do not affect drawing.
     */
    private final List<String> letters = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 18dp per letter, also used as the cell width: on a density of 3 that is 54px.
     */
    private final float letterHeight;
    /**
     * -1, or any index outside the letters, matches no row, so no circle is drawn.
     */
    private int selectedIndex = -1;
    private int textColor = 0xFF666666;
    private int selectedTextColor = Color.WHITE;
    private OnLetterChangeListener listener;

    public AZSideBarView(Context context) {
        this(context, null);
    }

    public AZSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AZSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        letterHeight = 18 * density;
        // 11sp, so the text also follows the user's font scale, unlike the cell size.
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(0xFF2F80ED);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    /** Shows these letters, top to bottom, with the one at selectedIndex marked; -1 marks none. */
    public void setLetters(List<String> letters, int selectedIndex) {
        this.letters.clear();
        if (letters != null) {
            this.letters.addAll(letters);
        }
        this.selectedIndex = selectedIndex;
        // Layout is requested because the measured height depends on the number of letters.
        requestLayout();
        invalidate();
    }

    /** -1 or an index out of range marks none. */
    public void setSelectedIndex(int index) {
        // Unlike a touch, setting the index from code does not notify the listener.
        selectedIndex = index;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (letterHeight + getPaddingLeft() + getPaddingRight());
        // For example, 26 letters of 54px give 1404px plus the vertical padding.
        int height = (int) (letters.size() * letterHeight + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Letters are centred vertically when the view is taller than they need. */
    private float contentTop() {
        float used = letters.size() * letterHeight;
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // With 1500px available and 1404px used, the letters start 48px below the top padding. If
        // the view is too short, the max keeps them at the padding and the bottom rows are cut
        // off.
        return getPaddingTop() + Math.max(0, (available - used) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float top = contentTop();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the glyph is centred on cy and not sitting on it.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            float cy = top + letterHeight * i + letterHeight / 2f;
            if (i == selectedIndex) {
                // One pixel less than half a cell, so the circle stays inside its row.
                canvas.drawCircle(cx, cy, letterHeight / 2f - 1, selectedPaint);
                textPaint.setColor(selectedTextColor);
            } else {
                textPaint.setColor(textColor);
            }
            canvas.drawText(letters.get(i), cx, cy + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            // With no letters, touches are not consumed and reach views underneath.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: 100px below contentTop with 54px rows gives row 1. The cast truncates
                // toward zero, so a touch up to one row above the first letter still maps to row
                // 0.
                int index = (int) ((event.getY() - contentTop()) / letterHeight);
                // Rows outside the list, and the row already marked, fire nothing; a drag only
                // reports each new letter once.
                if (index >= 0 && index < letters.size() && index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(index));
                    }
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives the parent back its normal interception once the finger leaves.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}
