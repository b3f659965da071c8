/*
 * An editable text field with a clear icon on its end side: the icon appears only while the field
 * has focus and holds text, and lifting a finger inside the icon column empties the field. The
 * widget registers itself as its own focus listener and text watcher. Both callbacks feed
 * setClearIconVisible, which writes the icon into the left compound-drawable slot when
 * ActivityNavigator.isRtl() is true and into the right slot otherwise. It also reports each text
 * change as a String and can play a horizontal shake.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class ClearEditText extends AppCompatEditText implements
        TextWatcher, View.OnFocusChangeListener {

    private Drawable mClearIcon;

    private boolean mFocused;
    private ClearEditText.OnTextChangedListener textChangedListener = null;

    public ClearEditText(Context context) {
        this(context, null);
    }

    private void initClearIcon() {
        // A drawable already set in that slot from XML becomes the clear icon; the bundled default
        // loads only when the slot is empty. Bounds must be set here because setCompoundDrawables
        // draws with the drawable's own bounds.
        if (ActivityNavigator.isRtl()) {
            mClearIcon = getCompoundDrawables()[0];
        } else {
            mClearIcon = getCompoundDrawables()[2];
        }
        if (mClearIcon == null) {
            mClearIcon = ResourcesCompat
                    .getDrawable(getResources(), R.drawable.base_ic_edit_close, null);
        }
        mClearIcon.setBounds(0, 0, mClearIcon.getIntrinsicWidth(), mClearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // If outside code replaces this focus listener, the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

        setTextDirection(TEXT_DIRECTION_ANY_RTL);
        setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
    }

    /**
     * CycleInterpolator turns the 0 to 10 px move into a sine wave, so the view swings between -10
     * and +10 px, counts times within 1000 ms; shake uses 5 cycles.
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * One method serves as both TextView's protected onTextChanged hook and the TextWatcher
     * callback. It changes the icon only while the field is focused, so text set in code on an
     * unfocused field leaves the icon hidden.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        if (mFocused) {
            setClearIconVisible(charSequence.length() > 0);
        }
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (textChangedListener != null) {
            textChangedListener.onTextChange(editable.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit zone is the column between the total end padding and the plain padding. In
            // LTR with width 500, paddingRight 20, a 40 px icon and 10 px drawable padding,
            // getTotalPaddingRight is 70, so x must fall strictly between 430 and 480. Clearing
            // goes through setText, so the watcher hides the icon and the listener receives an
            // empty string.
            if ((getCompoundDrawables()[0] != null) || (getCompoundDrawables()[2] != null)) {
                boolean isClean;
                if (ActivityNavigator.isRtl()) {
                    isClean = (event.getX() > 0) && (event.getX() < (getTotalPaddingEnd()));
                } else {
                    isClean = (event.getX() > getWidth() - getTotalPaddingRight())
                            && (event.getX() < (getWidth() - getPaddingRight()));
                }
                if (isClean) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        mFocused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable icon = visible ? mClearIcon : null;
        if (ActivityNavigator.isRtl()) {
            setCompoundDrawables(icon, getCompoundDrawables()[1],
                    getCompoundDrawables()[2], getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    icon, getCompoundDrawables()[3]);
        }
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    public void shake() {
        Animation shakeAnimation = createShakeAnimation(5);
        startAnimation(shakeAnimation);
    }

    public void setTextChangedLister(ClearEditText.OnTextChangedListener textChangedLister) {
        this.textChangedListener = textChangedLister;
    }

    public interface OnTextChangedListener {
        void onTextChange(String text);
    }
}
