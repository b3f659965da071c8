/*
 * Shows a small two-item menu near the top of the screen as soon as it is constructed. The
 * constructor inflates the layout, wires its two items and displays it in its own PopupWindow held
 * in menuWindow, not in this instance. Tapping the delete item calls the DeleteListener, and
 * tapping the setting item passes true to the optional settingCallback. Either tap then dismisses
 * menuWindow.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.util.Consumer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;

public class DeleteMenuPopup extends PopupWindow {

    public interface DeleteListener {
        void onDelete();
    }

    private DeleteListener deleteListener;

    public PopupWindow menuWindow;
    private Context context;
    /**
     * Optional: the three-argument constructor passes null, and onSettingClick skips the call when
     * it is null.
     */
    private Consumer<Boolean> settingCallback;


    public DeleteMenuPopup(Context context, View parent, DeleteListener deleteListener) {
        this(context, parent, deleteListener, null);
    }

    public DeleteMenuPopup(Context context, View parent, DeleteListener deleteListener, Consumer<Boolean> settingCallback) {
        super(context);
        this.context = context;
        this.deleteListener = deleteListener;
        this.settingCallback = settingCallback;
        View content = LayoutInflater.from(context).inflate(R.layout.view_delete_wheel_path_popwindow, null);
        bindClicks(content);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float d = dm.density;
        // Menu size is 136 by 96 dp converted to pixels and truncated, so at density 2.0 it is 272
        // by 192.
        int width = (int) (136 * d);
        int height = (int) (96 * d);


        menuWindow = new PopupWindow(content, width, height);
        menuWindow.setFocusable(true);
        menuWindow.setTouchable(true);

        Drawable drawable = new BitmapDrawable((Resources) null, "");
        menuWindow.setBackgroundDrawable(drawable);
        // For left-to-right layouts x is screen width minus menu width minus 10dp, e.g. 1080 - 272
        // - 20 = 788 at density 2.0; for RTL it is just 10dp. y clears the status bar plus 70dp.
        int xOff = (int) (ActivityNavigator.isRtl() ? DensityUtils.dpToPx(resources, 10) : (dm.widthPixels - menuWindow.getWidth() - DensityUtils.dpToPx(resources, 10)));
        int yOff = (int) (StatusBarUtils.getStatusBarHeight(context) + DensityUtils.dpToPx(resources, 70));
        // Gravity 0 is Gravity.NO_GRAVITY; parent only supplies the window to attach to.
        menuWindow.showAtLocation(parent, 0, xOff, yOff);

    }

    private void bindClicks(View root) {
        root.findViewById(R.id.tv).setOnClickListener(this::onDeleteClick);
        root.findViewById(R.id.tvSetting).setOnClickListener(this::onSettingClick);
    }

    private void initSize() {
        //设置Menu的宽度
        this.setWidth((int) DensityUtils.dpToPx(context.getResources(), 130));
        //设置Menu的高度
        this.setHeight((int) DensityUtils.dpToPx(context.getResources(),56));
        //设置Menu允许获取焦点
        this.setFocusable(true);
        //设置Menu允许在外点击消失
        this.setOutsideTouchable(true);
        //刷新状态
        this.update();
        //设置Menu透明
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

    }

    private void onDeleteClick(View view) {
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
        // Dismisses menuWindow, the window actually shown, after the listener returns; with a null
        // listener the tap still closes the menu.
        menuWindow.dismiss();
    }

    private void onSettingClick(View view) {
        if (settingCallback != null) {
            settingCallback.accept(true);
        }
        menuWindow.dismiss();
    }
}
