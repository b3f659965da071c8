/*
 * Runs Google sign-in for the shared third-party login screen: loadThirdLogin builds options that
 * request an ID token for the app's client id plus the email, and starts the sign-in activity
 * under request code 999. onActivityResult routes only that code to handleSignInResult, which
 * sends the ID token to callHost or shows an error toast.
 */
package com.mibetro.midrive.app.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLoginFragment extends ThirdLoginFragment {

    private LoadingDialog2 loadingDialog;
    /**
     * Identifies this fragment's sign-in result in onActivityResult; other request codes go only
     * to the base class.
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 999;
    private static final String TAG = GoogleLoginFragment.class.getSimpleName();

    public static ThirdLoginFragment newInstance(String loginType, int icon) {
        GoogleLoginFragment fragment = new GoogleLoginFragment();
        Bundle args = new Bundle();
        args.putString("thirdLoginType", loginType);
        args.putInt("third_icon", icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadThirdLogin() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(requireActivity().getString(R.string.google_client_id)).requestEmail().build();

        Intent signInIntent = GoogleSignIn.getClient(requireActivity(), googleSignInOptions).getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) handleSignInResult(data);
    }

    public void handleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, so those cases
            // land in the catch block.
            GoogleSignInAccount acct = task.getResult(ApiException.class);
            if (acct != null && !TextUtils.isEmpty(acct.getIdToken())) {
                // The type is passed as the literal "google", not the fragment's login type
                // argument.
                callHost("google", acct.getIdToken());
            } else {
                ToastManager.getInstance().showToast(requireActivity(), getString(R.string.thirdpart_oauth_error));
            }
        } catch (ApiException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "handleSignInResult ApiException " + e.getMessage());
            Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
