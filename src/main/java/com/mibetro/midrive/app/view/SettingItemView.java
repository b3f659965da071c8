/*
 * Defines a settings row that inflates view_setting_item into itself and keeps arrow and icon
 * style values, read from XML attributes or set through a nested Builder. The three-argument
 * constructor does all setup: it reads the styled attributes only when an attribute set is given,
 * then inflates the layout. Builder collects values, calls that constructor, and then writes its
 * own values over the fields. A built view therefore takes the Builder's arrow and icon styles
 * even when the attributes supplied other ones.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.app.R;

public class SettingItemView extends ConstraintLayout {

    private static final String TAG = "SettingItemView";

    /**
     * Three separate groups of int constants (row style, icon placement, arrow size), each
     * numbered from 0, which is its none value.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_TEXT = 1;
    public static final int STYLE_SWITCH = 2;

    public static final int ICON_NONE = 0;
    public static final int ICON_LEFT = 1;
    public static final int ICON_RIGHT = 2;
    public static final int ICON_BADGE = 3;

    public static final int ARROW_NONE = 0;
    public static final int ARROW_SMALL = 1;
    public static final int ARROW_MEDIUM = 2;
    public static final int ARROW_LARGE = 3;
    private boolean checked;
    private boolean showArrow;
    private int iconStyle;
    private int arrowStyle;
    private final View contentView;
    private Context context;

    public SettingItemView(@NonNull Context context) {
        this(context, null);
    }

    private void findRoundViews(View view) {
        view.findViewById(R.id.round_top);
        view.findViewById(R.id.round_bottom);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With no attribute set, as from the one-argument constructor or a Builder without
        // setAttributes, both styles stay 0.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.setting_item_view, defStyleAttr, 0);
            try {
                arrowStyle = typedArray.getInt(2, ARROW_NONE);
                iconStyle = typedArray.getInt(2, ICON_LEFT);
            } finally {
                typedArray.recycle();
            }
        }
        // Passing this as root attaches the inflated layout to this view, so inflate returns this
        // view itself and contentView refers to it.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_setting_item, this);
        findRoundViews(contentView);
    }



    /**
     * 用于建造器模式灵活创建view
     */
    public static class Builder {

        private final Context context;
        private int arrowStyle;
        private boolean checked;
        private boolean showArrow;
        private int iconStyle;
        private AttributeSet attributes;
        private int defStyleAttr;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The constructor runs first, so the assignments below replace whatever it read from
         * attributes. Builder fields never set copy their defaults of 0 and false.
         */
        public SettingItemView build() {
            SettingItemView view = new SettingItemView(context, attributes, defStyleAttr);
            view.arrowStyle = arrowStyle;
            view.checked = checked;
            view.showArrow = showArrow;
            view.iconStyle = iconStyle;
            return view;
        }

        public Builder setAttributes(AttributeSet attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder setDefStyleAttr(int defStyleAttr) {
            this.defStyleAttr = defStyleAttr;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setShowArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public Builder setIconStyle(int iconStyle) {
            this.iconStyle = iconStyle;
            return this;
        }

        public Builder setArrowStyle(int arrowStyle) {
            this.arrowStyle = arrowStyle;
            return this;
        }
    }
}
