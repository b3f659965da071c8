/*
 * Card that shows a title, date, size, version and version detail, inflated from its layout once
 * at construction. bindData always overwrites title and date but sets size, version and detail
 * only when they are present, so a later call without them leaves the earlier text on screen.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.FileUtil;

public class OtaCardView extends ConstraintLayout {

    private TextView titleText;
    private TextView dateText;
    private TextView versionDetailText;
    private TextView sizeText;
    private TextView versionText;

    public OtaCardView(Context context) {
        this(context, null);
    }

    public OtaCardView(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0 directly instead of chaining to a three-argument constructor.
        super(context, attrs, 0);
        initView(context);
    }

    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dc_view_ota_card, this);
        titleText = inflate.findViewById(R.id.title);
        dateText = inflate.findViewById(R.id.date);
        versionText = inflate.findViewById(R.id.version);
        sizeText = inflate.findViewById(R.id.tv_size);
        versionDetailText = inflate.findViewById(R.id.version_detail);
    }

    public void bindData(String title, String date, Long size, String version, String versionDetail) {
        titleText.setText(title);
        dateText.setText(date);
        // A null size leaves whatever size text was shown before.
        if (size != null) {
            sizeText.setText(FileUtil.formatSizeLocalized(size, 2));
        }
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
        }
        if (!TextUtils.isEmpty(versionDetail)) {
            versionDetailText.setText(versionDetail);
        }
    }
}
