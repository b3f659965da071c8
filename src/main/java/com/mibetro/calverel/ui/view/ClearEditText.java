/*
 * An edit text that shows a clear icon in the right compound drawable slot while it has focus and
 * holds text, and empties the field when a touch is released over that icon. It also offers a
 * horizontal shake animation. During construction the view registers itself as its own focus
 * listener and text watcher, so focus and text changes drive setClearIconVisible. afterTextChanged
 * forwards the new text to an optional TextChangedListener. The icon is kept in a field and is
 * added to or removed from the right slot, leaving the other three drawables as they are.
 */
package com.mibetro.calverel.ui.view;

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

import com.mibetro.calverel.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener,
        TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;
    /**
     * 控件是否有焦点
     */
    private boolean hasFocus;

    /**
     * Optional callback set through setTextChangedLister. While it is null, edits are not
     * forwarded.
     */
    private TextChangedListener textChangedListener = null;

    public interface TextChangedListener {
        void onTextEdited(String s);
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passes the platform editTextStyle attribute so this instance keeps normal edit text
        // styling, and goes through the three-argument constructor, which runs initClearIcon.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    private void initClearIcon() {
        // Index 2 is the right drawable. A drawable set there in XML is reused; otherwise the
        // bundled delete icon is loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.edittext_delete, null);
        }
        // Bounds must be set here because setCompoundDrawables draws each drawable with the bounds
        // it already has.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    public ClearEditText(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    /*重写onTouchEvent，当手指抬起的位置在clearIcon的区域，
     *我们将此视为进行清除操作  getWidth()得到控件的宽度，
     * getPaddingRight()得到图标离控件右边的内边距
     *  getTotalPaddingRight()是clearIcon左边到控件右边的距离
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean isInnerWidth;
            Drawable[] drawables = getCompoundDrawables();
            // While the icon is hidden the right slot is empty, so a tap in that area gets only
            // normal handling.
            if (drawables[2] == null) {
                return super.onTouchEvent(event);
            }
            float x = event.getX();
            // The icon area runs from the start of the total right padding, which includes the
            // drawable, to the inner edge of the plain right padding. Example: width 500, total
            // right padding 60 and right padding 12 mean x must lie between 440 and 488.
            isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                    && (x < (getWidth() - getPaddingRight()));
            if (isInnerWidth) {
                // The event still reaches super afterwards, so normal touch handling runs too.
                // Clearing fires onTextChanged, which hides the icon while the field is focused.
                this.setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored so that onTextChanged toggles the icon only while the field is focused.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 当输入结束后判断是否显示清除图标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
        // This signature also overrides TextView's own onTextChanged, so super is called to keep
        // that behaviour.
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (textChangedListener != null) {
            textChangedListener.onTextEdited(editable.toString());
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Reads the current left, top and bottom drawables back so that only the right slot
        // changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void shake() {
        Animation shakeAnimation = createShakeAnimation(5);
        startAnimation(shakeAnimation);
    }

    public static Animation createShakeAnimation(int counts) {
        // Moves between 0 and 10 px to the right. CycleInterpolator turns this into a sine swing
        // repeated counts times over 1000 ms, so shake's 5 cycles last 200 ms each.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setTextChangedLister(TextChangedListener textChangedLister) {
        this.textChangedListener = textChangedLister;
    }
}
