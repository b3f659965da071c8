/*
 * A dialog for choosing between two map styles: 0 for the hidden-location style and 1 for the
 * standard map. The constructor stores the starting style and the listener, and setupWindow
 * highlights the matching option. Tapping an option re-highlights it and updates the pending
 * style. The confirm text reports the pending style to the listener and closes the dialog, while
 * the delete icon closes it without reporting. Highlighting works through icon swaps, text colours
 * and making the chosen row unclickable.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

/**
 * 地图类型弹窗
 */
public class MapStyleDialog extends BaseDialog implements View.OnClickListener {
    private ImageView deleteIcon;
    private ImageView hiddenIcon;
    private ImageView standardIcon;
    private TextView hiddenText;
    private TextView standardText;
    private TextView sureText;
    private RelativeLayout hiddenLayout;
    private RelativeLayout standardLayout;
    private MapStyleListener styleListener;
    private Context context;
    /**
     * Static, so every instance shares it, and the latest constructor call or row tap overwrites
     * it for all of them.
     */
    private static int mapStyle;

    public MapStyleDialog(Context context, int style, MapStyleListener listener) {
        super(context);
        styleListener = listener;
        this.context = context;
        mapStyle = style;
    }

    /**
     * The chosen row gets the selected icon and accent colour and the other row turns grey. The
     * chosen row is made unclickable so a repeat tap does nothing, while the other stays tappable.
     */
    private void selectHiddenStyle() {
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location_selected);
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map);
        hiddenText.setTextColor(Color.parseColor("#32BAC0"));
        standardText.setTextColor(Color.parseColor("#666666"));
        hiddenLayout.setClickable(false);
        standardLayout.setClickable(true);
    }

    /**
     * Mirror of selectHiddenStyle for the standard option.
     */
    private void selectStandardStyle() {
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map_selected);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location);
        standardText.setTextColor(Color.parseColor("#32BAC0"));
        hiddenText.setTextColor(Color.parseColor("#666666"));
        standardLayout.setClickable(false);
        hiddenLayout.setClickable(true);
    }

    @Override
    public void setupWindow(Window window) {
        deleteIcon = window.findViewById(R.id.iv_delete);
        hiddenIcon = window.findViewById(R.id.iv_hidden);
        standardIcon = window.findViewById(R.id.iv_standard);
        hiddenLayout = window.findViewById(R.id.rl_hidden);
        standardLayout = window.findViewById(R.id.rl_standard);
        hiddenText = window.findViewById(R.id.tv_hidden);
        standardText = window.findViewById(R.id.tv_standard);
        sureText = window.findViewById(R.id.tv_sure);
        deleteIcon.setOnClickListener(this);
        sureText.setOnClickListener(this);
        hiddenLayout.setOnClickListener(this);
        standardLayout.setOnClickListener(this);
        // Any style other than 0 or 1 leaves both rows as the layout defines them, and both stay
        // clickable because they have listeners.
        if (mapStyle == 0) {
            selectHiddenStyle();

        } else if (mapStyle == 1) {
            selectStandardStyle();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing through the delete icon reports nothing.
            case R.id.iv_delete:
                dismiss();
                break;
            // Row taps only change the pending choice; nothing is reported until confirm.
            case R.id.rl_hidden:
                selectHiddenStyle();
                mapStyle = 0;
                break;
            case R.id.rl_standard:
                selectStandardStyle();
                mapStyle = 1;
                break;
            // Reports the constructor's style if neither row was tapped.
            case R.id.tv_sure:
                if (styleListener != null) {
                    styleListener.onMapStyleSelected(mapStyle);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_choose_map_style;
    }

    public interface MapStyleListener {
        void onMapStyleSelected(int style);
    }
}
