/*
 * Drops a menu down from the top of the screen, showing a list of text items or a caller-supplied
 * adapter plus a cancel button. setItems, setAdapter and the background colour must be set before
 * the first show, because onCreate reads them once to build the window. The window background
 * depends on the status bar helper's result, and on older Android versions the content is padded
 * down to clear the status bar. Tapping an item closes the dialog and then reports the position to
 * the item listener.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;

public class MenuDialog extends Dialog {
    /**
     * Used only when no adapter is set, in which case onCreate builds an adapter with one text row
     * per item from it.
     */
    CharSequence[] items;
    DialogInterface.OnClickListener itemListener;
    ListView listView;
    BaseAdapter adapter;
    LayoutInflater inflater;
    /**
     * A colour value, not a resource id. 0 leaves the inflated layout's own background in place.
     */
    int backgroundColor = Color.WHITE;
    View contentView;
    private Context context;

    public MenuDialog(Context context) {
        super(context, R.style.MenuDialog);
        this.context = context;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.TOP);
        inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.menu_dialog, null);

        TypedValue outValue = new TypedValue();
        // Resolves colorPrimaryDark from the theme to a resource id, then to a colour for the
        // window background.
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, outValue, true);
        int appBarColor = context.getResources().getColor(outValue.resourceId);
        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The helper's boolean result picks the window background: the theme's colorPrimaryDark
        // when true, otherwise a fixed opaque grey.
        boolean miuiStatusBarDarkIcon = StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true);
        if (miuiStatusBarDarkIcon) {
            getWindow().setBackgroundDrawable(new ColorDrawable(appBarColor));
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 207, 207, 207)));
        }
        // On Android 6.0 and below, the content is pushed down 25dp so it sits below the status
        // bar.
        if (sdkInt <= Build.VERSION_CODES.M) {
            int statusHeight = (int) DensityUtils.dpToPx(getContext().getResources(), 25);
            contentView.setPadding(0, statusHeight, 0, 0);
        }
        applyWindowAnimation(getWindow());
        getWindow().setContentView(contentView);
        if(backgroundColor!=0){
            contentView.setBackgroundColor(backgroundColor);
        }
        // The window is full width, its height wraps the list, and the TOP gravity set above
        // anchors it at the top.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        listView = findViewById(R.id.select_dialog_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, tapping an item does nothing and the dialog stays open.
                // With one, the dialog is dismissed first and the callback then gets null in place
                // of the dialog.
                if (MenuDialog.this.itemListener != null) {
                    dismiss();
                    itemListener.onClick(null, position);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A caller's adapter takes precedence over items. With neither one set, the list gets no
        // adapter.
        if (adapter == null && items != null) {
            adapter = new BaseAdapter() {
                @Override
                public long getItemId(int position) {
                    // Every row reports id 0, so callers must tell rows apart by the position
                    // passed to the click.
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return items[position];
                }

                @Override
                public int getCount() {
                    return items.length;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        // Recycled rows are reused where possible, and new rows are inflated
                        // without a parent.
                        view = inflater.inflate(R.layout.menu_dialog_item, null);
                    }
                    TextView textView = view.findViewById(R.id.text1);
                    textView.setText(items[position]);
                    return view;
                }
            };
        }
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    private void applyWindowAnimation(Window w) {
        w.setWindowAnimations(R.style.MenuDialogAnimation);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Takes a colour int despite the name, and onCreate applies it directly to the content view.
     */
    public void setBackgroundColorRes(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }
}
