/*
 * Shows the activation success screen and decides where its enter button leads. The ICCID and a
 * real-name flag arrive as arguments under key_param1 and key_param2. The button opens
 * RealNameFragment only when an ICCID is present and the flag is true, passing the ICCID on under
 * the same key_param1 that RealNameFragment reads. In every other case it calls goBack.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class ActiveSuccessFragment extends BaseFragment {
    boolean shouldOpenRealName;

    String iccid = "";

    private void openRealNameFragment() {
        Bundle b = new Bundle();
        b.putString("key_param1", iccid);
        RealNameFragment fragment = new RealNameFragment();
        fragment.setArguments(b);
        startWithPop(fragment);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getSupportDelegate().setAnimationEnabled(false);

        if (getArguments() != null) {
            iccid = getArguments().getString("key_param1");
            shouldOpenRealName = getArguments().getBoolean("key_param2");
        }
        View rootView = inflater.inflate(R.layout.dc_fragment_4g_active_success, container, true);

        rootView.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty also covers a null ICCID, which getString returns when the
                // argument key is missing.
                if (!TextUtils.isEmpty(iccid) && shouldOpenRealName) {
                    openRealNameFragment();
                } else {
                    goBack();
                }
            }
        });
    }
}
