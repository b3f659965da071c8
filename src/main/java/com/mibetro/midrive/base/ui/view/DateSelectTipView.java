/*
 * A compound view that inflates the date_select_tip layout into itself and forwards taps on its
 * previous, next and text children to one OnDateSelectListener. Callers set the shown date text
 * and enable or disable the previous and next buttons.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class DateSelectTipView extends LinearLayout {
    private View prevButton;
    private View nextButton;
    private TextView textView;

    public DateSelectTipView(Context context) {
        this(context, null);
    }

    /**
     * The click handlers read listener at tap time, so a listener set after construction still
     * takes effect; while it is null, taps do nothing.
     */
    private void initViews() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.date_select_tip, this);
        textView = view.findViewById(R.id.text);
        nextButton = view.findViewById(R.id.next);
        prevButton = view.findViewById(R.id.prev);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrev();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The callback gets whatever text was last passed to setText, as a String.
                    listener.onTextClick(textView.getText().toString());
                }
            }
        });
    }

    /**
     * A disabled button no longer performs clicks, so onNext or onPrev stops firing until the
     * button is enabled again.
     */
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setPrevEnabled(boolean enabled) {
        prevButton.setEnabled(enabled);
    }

    public DateSelectTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSelectTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private OnDateSelectListener listener;

    public interface OnDateSelectListener {
        void onNext();

        void onPrev();

        void onTextClick(String date);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }
}
