/*
 * Plain settings holder whose setters each return this so calls can be chained; it computes
 * nothing itself.
 */
package com.mibetro.midrive.base.ui.widget.banner.config;

import android.graphics.Color;

/**
 * Look of an indicator: dot sizes, spacing and colours, and whether a Banner drives it.
 */
public class IndicatorConfig {

    /**
     * Starts true. The space and both widths start at 0 until set, so an indicator that reads them
     * before any setter gets zero sizes.
     */
    private boolean attachToBanner = true;
    private int indicatorSpace;
    private int normalWidth;
    private int selectedWidth;
    /**
     * ARGB colours: the normal one starts as white with partial alpha, the selected one as opaque
     * white.
     */
    private int normalColor = 0x88FFFFFF;
    private int selectedColor = Color.WHITE;

    public boolean isAttachToBanner() {
        return attachToBanner;
    }

    public IndicatorConfig setAttachToBanner(boolean attachToBanner) {
        this.attachToBanner = attachToBanner;
        return this;
    }

    public int getIndicatorSpace() {
        return indicatorSpace;
    }

    /**
     * No range is checked, so any int, negative included, is stored as given.
     */
    public IndicatorConfig setIndicatorSpace(int indicatorSpace) {
        this.indicatorSpace = indicatorSpace;
        return this;
    }

    public int getNormalWidth() {
        return normalWidth;
    }

    public IndicatorConfig setNormalWidth(int normalWidth) {
        this.normalWidth = normalWidth;
        return this;
    }

    public int getSelectedWidth() {
        return selectedWidth;
    }

    public IndicatorConfig setSelectedWidth(int selectedWidth) {
        this.selectedWidth = selectedWidth;
        return this;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public IndicatorConfig setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public IndicatorConfig setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }
}
