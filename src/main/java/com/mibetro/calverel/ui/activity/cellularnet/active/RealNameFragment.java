/*
 * Shows the SIM card ICCID for real-name registration and offers three actions: saving a picture
 * of the card, copying the number, or moving on to real-name authentication. bindViews formats the
 * ICCID from the key_param1 argument twice. The main view gets groups of four and the small view
 * gets five digits per line. Copy and save both use the main view's text with spaces removed, so
 * they work with the shortened digits shown rather than the full argument.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;

public class RealNameFragment extends BaseFragment {

    private View rootView;
    private TextView iccidView;
    private TextView iccidSmallView;
    private View simCardView;

    private void bindViews(View v) {
        simCardView = v.findViewById(R.id.sim_card);
        iccidView = v.findViewById(R.id.iccid);
        iccidSmallView = v.findViewById(R.id.iccid_small);
        StringBuilder sb = new StringBuilder();
        StringBuilder sbSmall = new StringBuilder();
        if (getArguments() != null) {
            String iccid = getArguments().getString("key_param1");
            if (iccid != null && iccid.length() > 0) {
                // The last digit is dropped; the rest is shown in groups of four and, in the small view, five per line
                iccid = iccid.substring(0, iccid.length() - 1);
                // For a 20-digit ICCID, count is 19 after dropping one digit, so f is 4 and r is
                // 3. That gives a 3-digit leading group followed by four groups of four.
                int count = iccid.length();
                int f = count / 4;
                int r = count % 4;
                if (r > 0) {
                    sb.append(iccid.substring(0, r));
                }
                for (int i = 0; i < f; i++) {
                    // A space goes before every group except the first, whether that first group
                    // came from the remainder or from the loop.
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    int s = i * 4 + r;
                    sb.append(iccid.substring(s, s + 4));
                }
                // For the same 19 digits f is 3 and r is 4, giving three lines of five and then a
                // last line with the remaining four.
                f = count / 5;
                r = count % 5;
                for (int i = 0; i < f; i++) {
                    if (sbSmall.length() > 0) {
                        sbSmall.append("\n");
                    }
                    int s = i * 5;
                    sbSmall.append(iccid.substring(s, s + 5));
                }
                if (r > 0) {
                    sbSmall.append("\n").append(iccid.substring(iccid.length() - r));
                }
            }
        }
        // With no arguments or an empty ICCID, both views get empty text.
        iccidView.setText(sb.toString());
        iccidSmallView.setText(sbSmall.toString());
        v.findViewById(R.id.save).setOnClickListener(this::onSaveClicked);
        v.findViewById(R.id.copy).setOnClickListener(this::onCopyClicked);
        v.findViewById(R.id.next).setOnClickListener(this::onNextClicked);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_real_name, container, true);
        getPluginActivity().setTitle(R.string.dc_4g_active_real_name);
        bindViews(rootView);
    }

    private void onNextClicked(View view) {
        BaseApplication.fromContext(getContext()).openRealNameAuth();
    }

    private void onCopyClicked(View v) {
        copyToClipboard(iccidView.getText().toString().replace(" ", ""));
    }

    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

    private void onSaveClicked(View v) {
        // Saving needs permission to write external storage. SaveImageCallback runs saveIccidImage
        // when the host's permission request calls it.
        getPluginActivity().requestPermissions(new SaveImageCallback(this), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    final void saveIccidImage() {
        String name = "ICCID_" + iccidView.getText().toString().replace(" ", "") + ".png";
        CalveRelUtils.saveBitmapAsync(CalveRelUtils.captureView(simCardView), name);
        // The snackbar appears as soon as saveBitmapAsync returns, without waiting on any result.
        showSnack(getString(R.string.dc_4g_active_real_name_saved_toast));
    }

    private void copyToClipboard(String text) {
        // Empty text is ignored, so nothing is copied and no snackbar is shown.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboard = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text.trim());
            clipboard.setPrimaryClip(clip);
            showSnack(R.string.dc_4g_active_real_name_copied);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back finishes the whole host activity, and returning true reports the press as handled.
        if (getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return false;
    }

}
