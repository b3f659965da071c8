/*
 * Abstract base fragment for one third-party login option: onCreate reads a login type and an icon
 * resource from its arguments, and onCreateView inflates a layout whose root is treated as an
 * ImageView showing that icon. Subclasses implement loadThirdLogin and report a result through
 * callHost. callHost forwards the result only while the fragment is attached, and only if the host
 * activity implements PairCallback.
 */
package com.mibetro.midrive.app.start.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.app.R;

import app.listener.PairCallback;

public abstract class ThirdLoginFragment extends Fragment {

    public static final String ARG_THIRD_LOGIN_TYPE = "thirdLoginType";
    public static final String ARG_THIRD_ICON = "third_icon";

    public String loginType;
    public int iconRes;

    private Activity attachedActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.attachedActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an argument
        // Bundle; a missing icon key yields 0.
        loginType = getArguments().getString(ARG_THIRD_LOGIN_TYPE);
        iconRes = getArguments().getInt(ARG_THIRD_ICON);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of login_third must itself be an ImageView, because the result is cast directly
        // without looking up a child view.
        View contentView = inflater.inflate(R.layout.login_third, container,false);
        ((ImageView) contentView).setImageResource(iconRes);

        return contentView;
    }

    public abstract void loadThirdLogin();

    /**
     * Forwards the third-party login result to the hosting activity, if it listens for it.
     */
    public void callHost(String type, String keyToken) {
        if (this.attachedActivity instanceof PairCallback) {
            ((PairCallback) this.attachedActivity).onPair(type, keyToken);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that a late callHost does nothing instead of calling into an
        // activity that is gone.
        this.attachedActivity = null;
    }
}
