/*
 * Shows a fixed row of boxes, one per character, fed by a single hidden 1x1 EditText that holds
 * the real text. Each text change on the hidden field is mirrored into the boxes by a TextWatcher,
 * which also tells an optional OnInputListener whether every box is filled. Tapping the row or
 * attaching it to a window focuses the hidden field and opens the soft keyboard. Box count, size,
 * spacing, colours, backgrounds, input type and password masking come from the verify_EditText
 * styleable attributes.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;

import java.util.ArrayList;
import java.util.List;

public class VerifyEditText extends LinearLayout {

    //默认数量
    private static final int DEFAULT_COUNT = 4;
    //默认宽度
    private static final int DEFAULT_WIDTH = 100;
    //默认间距
    private static final int DEFAULT_MARGIN = 50;
    //默认字体大小
    private static final int DEFAULT_TEXT_SIZE = 14;
    // 默认可见时间
    private static final int DEFAULT_VISIBLE_TIME = 200;
    private Context context;
    private EditText editText;
    /**
     * One TextView per box, in left-to-right order; the index of a box equals the index of its
     * character in the hidden field.
     */
    private final List<TextView> views = new ArrayList<>();
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private OnInputListener inputListener;

    public VerifyEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

        /**
         * Reads the styleable attributes, builds the hidden EditText with its watcher, then adds
         * count box TextViews after it.
         */
        private void initView(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        //获取自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.verify_EditText);
        normalBackground = typedArray.getDrawable(R.styleable.verify_EditText_verify_background_normal);
        selectedBackground = typedArray.getDrawable(R.styleable.verify_EditText_verify_background_selected);
        int textColor = typedArray.getColor(R.styleable.verify_EditText_verify_textColor, ContextCompat.getColor(context, android.R.color.black));
        int count = typedArray.getInt(R.styleable.verify_EditText_verify_count, DEFAULT_COUNT);
        int inputType = typedArray.getInt(R.styleable.verify_EditText_verify_inputType, InputType.TYPE_CLASS_NUMBER);
        int passwordVisibleTime = typedArray.getInt(R.styleable.verify_EditText_verify_password_visible_time, DEFAULT_VISIBLE_TIME);
        int width = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_width, DEFAULT_WIDTH);
        int height = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_height, 0);
        int margin = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_margin, DEFAULT_MARGIN);
        // getDimension returns pixels, while TextView.setTextSize(float) takes sp, so the value is
        // converted back; at scaledDensity 3, the 14sp default becomes 42px and then 14sp again.
        float textSize = typedArray.getDimension(R.styleable.verify_EditText_verify_textSize, spToPx(context, DEFAULT_TEXT_SIZE));
        textSize = pxToSp(context, textSize);
        final boolean isPassword = typedArray.getBoolean(R.styleable.verify_EditText_verify_password, false);
        typedArray.recycle();
        // Fewer than 2 boxes is raised to 2.
        if (count < 2)
            count = 2;
        //定义一个隐藏的editText,用于获取数据传到各个TextView上面
        editText = new EditText(context);
        editText.setInputType(inputType);
        editText.setLayoutParams(new LayoutParams(1, 1));
        editText.setCursorVisible(false);
        editText.setBackground(null);
        // Caps the hidden text at count characters, so inserted text never reaches past the last
        // box.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is the index of the first box to fill, or of the box to clear. Inserted
                // characters fill one box each.
                TextView editTextView = views.get(start);
                // before == 0 means only insertion: each new character at index i fills box i. Any
                // deletion or replacement only clears the box at start; deleting the last of "12"
                // gives start 1, before 1, and clears box 1.
                if (before == 0) {
                    for (int i = start; i < start + count; i++) {
                        TextView boxView = views.get(i);
                        boxView.setText(s.subSequence(i, i + 1));
                        if (isPassword) {
                            boxView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            // In password mode the character is shown plainly and masked after
                            // passwordVisibleTime ms, 200 by default.
                            boxView.postDelayed(() -> maskText(boxView), passwordVisibleTime);
                        }
                        setBoxBackground(boxView, selectedBackground);
                    }
                } else {
                    editTextView.setText("");
                    setBoxBackground(editTextView, normalBackground);
                }
                if (inputListener != null) {
                    // Completion is judged by total length: with 4 boxes, typing "123" reports
                    // onIncomplete and "1234" reports onComplete("1234").
                    if (s.length() == views.size())
                        inputListener.onComplete(s.toString());
                    else
                        inputListener.onIncomplete();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            private void maskText(TextView textView) {
                textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        addView(editText);
        //设置container点击,edttext获取焦点
        this.setOnClickListener(this::onContainerClick);
        //创建用于展示输入内容的TextView
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);
            textView.setSingleLine(true);
            // A height of 0, the attribute default, means WRAP_CONTENT; the width defaults to 100
            // px.
            LayoutParams layoutParams = new LayoutParams(width, height == 0 ? LayoutParams.WRAP_CONTENT : height);
            // Only the first box gets a start margin of -1; every later box is spaced by margin,
            // 50 px by default.
            if (i == 0)
                layoutParams.setMarginStart(-1);
            else
                layoutParams.setMarginStart(margin);
            textView.setLayoutParams(layoutParams);
            setBoxBackground(textView, normalBackground);
            addView(textView);
            textView.clearFocus();//取消对焦
            views.add(textView);
        }
    }

    /**
     * container的点击事件,主要是获取焦点，跳出软键盘
     */
    private void onContainerClick(View view) {
        editText.requestFocus();
        showSoftKeyboard();
    }

    /**
     * 弹出软键盘
     */
    private void showSoftKeyboard() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 获取输入的内容
     */
    public String getContent() {
        if (TextUtils.isEmpty(editText.getText()))
            return "";
        return editText.getText().toString();
    }

    /**
     * 清空输入框内容
     */
    public void clearContent() {
        // Clearing the hidden field also fires the watcher, which reports onIncomplete to any
        // listener; the loop then resets every box, not only the one the watcher clears.
        editText.setText("");
        for (int i = 0; i < views.size(); i++) {
            TextView textView = views.get(i);
            textView.setText("");
            setBoxBackground(textView, normalBackground);
        }
    }

    /**
     * 设置背景
     */
    private void setBoxBackground(TextView textView, Drawable background) {
        // A null drawable leaves the current background in place rather than removing it.
        if (background != null){
            textView.setBackground(background);
        }
    }

    /**
     * 将像素转换成sp
     */
    private int pxToSp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating to round to the nearest whole sp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将sp转换成像素
     */
    private int spToPx(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 当view展示在用户面前时，展示键盘
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The 500 ms delay gives the view time to be laid out and shown before the keyboard is
        // requested.
        editText.postDelayed(this::showSoftKeyboard, 500);
    }

    /**
     * 设置输入监听接口
     */
    public void setOnInputListener(OnInputListener onInputListener) {
        this.inputListener = onInputListener;
    }

    public void setDefaultContent(String defaultContent) {
    }

    public interface OnInputListener {
        /**
         * 输入完成
         */
        void onComplete(String content);

        /**
         * 未完成
         */
        void onIncomplete();
    }
}
