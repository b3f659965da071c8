/*
 * Shows a share sheet of social targets plus link, download, report and delete actions. Callers
 * set the title, listeners and flags before the dialog is shown. setupWindow then applies the
 * title, and bindViews finds the views, wires them all to this dialog's onClick and applies the
 * delete and bottom-section visibility. onClick ignores throttled taps; otherwise it routes by
 * view id to the share listener with a per-target integer, or to that action's own listener, and
 * then dismisses.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.BaseDialog;

public class ShareActionDialog extends BaseDialog implements View.OnClickListener {
    private String title;
    /**
     * When true, the divider and bottom_content are hidden; the one-argument constructor passes
     * false.
     */
    private Boolean bottomHidden;
    /**
     * False by default, so the delete item stays hidden unless setDeleteShown(true) is called
     * before bindViews.
     */
    private boolean deleteShown;
    private ShareTargetListener shareListener;
    private View.OnClickListener linkListener;
    private View.OnClickListener deleteListener;
    private View.OnClickListener downloadListener;
    private View.OnClickListener reportListener;

    private View wechatView;
    private View wechatLineView;
    private View weiboView;
    private View qqView;
    private View qqZoneView;
    private View linkView;
    private View downloadView;
    private View reportView;
    private View deleteView;
    private View dividerView;
    private View bottomContentView;


    public interface ShareTargetListener {
        public void onShareTarget(View view, int target);
    }

    public ShareActionDialog(Context context) {
        this(context, false);
    }

    public ShareActionDialog(Context context, Boolean bottomHidden) {
        super(context);
        this.bottomHidden = bottomHidden;
    }

    @Override
    public void setupWindow(Window window) {
        // A null or empty title hides the title view instead of showing a blank line.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        // Runs after the title is set up and uses the dialog's own findViewById, so the content
        // view must already be in place.
        bindViews();
        Button closeBtn = (Button)window.findViewById(R.id.btn_single);
        closeBtn.setText(R.string.cancel);
        // The single button is relabelled with R.string.cancel and only dismisses.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Visibility flags are read at call time, so setDeleteShown after this has no effect unless
     * bindViews runs again.
     */
    public void bindViews() {
        wechatView = findViewById(R.id.wx);
        wechatLineView = findViewById(R.id.wx_line);
        weiboView = findViewById(R.id.wb);
        qqView = findViewById(R.id.qq);
        qqZoneView = findViewById(R.id.qq_zone);
        linkView = findViewById(R.id.link);
        downloadView = findViewById(R.id.download);
        reportView = findViewById(R.id.report);
        deleteView = findViewById(R.id.delete);
        dividerView = findViewById(R.id.divider);
        bottomContentView = findViewById(R.id.bottom_content);

        wechatView.setOnClickListener(this);
        wechatLineView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        deleteView.setVisibility(deleteShown ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(bottomHidden ? View.GONE : View.VISIBLE);
        bottomContentView.setVisibility(bottomHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A throttled tap returns before dismiss, so the dialog stays open.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.wx) {
            if (shareListener != null) {
                // Each share view passes its own fixed code: wx 2, wx_line 1, wb 3, qq 5, qq_zone
                // 4.
                shareListener.onShareTarget(v, 2);
            }
        } else if (v.getId() == R.id.wx_line) {
            if (shareListener != null) {
                shareListener.onShareTarget(v, 1);
            }
        } else if (v.getId() == R.id.wb) {
            if (shareListener != null) {
                shareListener.onShareTarget(v, 3);
            }
        } else if (v.getId() == R.id.qq) {
            if (shareListener != null) {
                shareListener.onShareTarget(v, 5);
            }
        } else if (v.getId() == R.id.qq_zone) {
            if (shareListener != null) {
                shareListener.onShareTarget(v, 4);
            }
        } else if (v.getId() == R.id.link) {
            // Link, download, report and delete each go to their own optional View.OnClickListener
            // with the tapped view.
            if (linkListener != null) {
                linkListener.onClick(v);
            }
        } else if (v.getId() == R.id.download) {
            if (downloadListener != null) {
                downloadListener.onClick(v);
            }
        } else if (v.getId() == R.id.report) {
            if (reportListener != null) {
                reportListener.onClick(v);
            }
        } else if (v.getId() == R.id.delete) {
            if (deleteListener != null) {
                deleteListener.onClick(v);
            }
        }
        // Every non-throttled tap closes the dialog, even when no listener is set or the id
        // matches none.
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_action;
    }

    /**
     * Only stored here, so the title appears only if set before setupWindow runs.
     */
    public void setShareTitle(String title) {
        this.title = title;
    }

    public void setShareListener(ShareTargetListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setLinkListener(View.OnClickListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setDownloadListener(View.OnClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setReportListener(View.OnClickListener reportListener) {
        this.reportListener = reportListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }
    public void setDeleteShown(boolean show) {
        this.deleteShown = show;
    }
}
