/*
 * Builds a shareable medal wall view from XML. onFinishInflate looks up the child views, shows the
 * launcher icon and starts a background thread that renders a QR code of the configured download
 * page; the bitmap is then posted back to the UI thread. setData stores the user name, avatar URL
 * and medal groups and calls refreshViews, which also runs after inflation, so the data appears
 * whichever of the two happens first. refreshViews rebuilds the wall with a title row for each
 * non-empty group, followed by rows of up to three medals.
 */
package com.mibetro.midrive.app.mine.medal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class MedalWallShare extends LinearLayout {

    private ImageView avatarView;
    private TextView nameView;
    private ImageView appIconView;
    private ImageView qrCodeView;
    private TextView medalCountView;
    private LinearLayout wallContainer;

    private String userName;
    private String userAvatarUrl;
    private ArrayList<MedalGroup> medalGroups;

    public MedalWallShare(Context context) {
        super(context);
        initView(context);
    }

    public MedalWallShare(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MedalWallShare(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setData(String userName, String userAvatarUrl, ArrayList<MedalGroup> medalGroups) {
        this.userName = userName;
        this.userAvatarUrl = userAvatarUrl;
        this.medalGroups = medalGroups;

        refreshViews();
    }

    private void initView(Context context) {
    }

    /**
     * Each view is touched only once it has been found. Calling setData before inflation just
     * stores the data until onFinishInflate calls this again.
     */
    private void refreshViews() {
        if (avatarView != null) {
            ImageLoader2.loadUrlWithPlaceholder(avatarView, userAvatarUrl, R.mipmap.ic_avatar_default);
        }
        if (nameView != null) {
            nameView.setText(userName);
        }

        if (medalGroups != null && wallContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Clearing first keeps repeated setData calls from stacking duplicate rows.
            wallContainer.removeAllViews();
            int count = 0;
            for (MedalGroup group : medalGroups) {
                // The total counts every medal in every group, received or not; a group with a
                // null list adds zero.
                count += group.getMedals() != null ? group.getMedals().size() : 0;
                addGroup(inflater, group);
            }

            medalCountView.setText(String.valueOf(count));
        }
    }

    private void addGroup(LayoutInflater inflater, MedalGroup group) {
        // Groups with a null or empty medal list get neither a title row nor medal rows.
        if (group.getMedals() == null || group.getMedals().size() <= 0) {
            return;
        }

        View groupV = inflater.inflate(R.layout.item_medal_share_group, wallContainer, false);
        TextView nameV = groupV.findViewById(R.id.title);
        nameV.setText(group.getTypeName());
        wallContainer.addView(groupV);

        // three medals per line
        for (int i = 0; i < group.getMedals().size(); i += 3) {
            List<Medal> medals = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                if (i + j < group.getMedals().size()) {
                    medals.add(group.getMedals().get(i + j));
                }
            }
            addMedalLine(inflater, medals);
        }
    }

    /**
     * The first slot is filled without a check, which is why an empty list returns early. Slots
     * two and three, each with the divider before it, are hidden when the slice is shorter. A
     * one-medal slice hides containers 2 and 3 and both dividers; a two-medal slice hides only
     * container 3 and divide2.
     */
    private void addMedalLine(LayoutInflater inflater, List<Medal> medals) {
        if (medals == null || medals.size() <= 0) {
            return;
        }

        View lineV = inflater.inflate(R.layout.item_medal_share_line, wallContainer, false);
        View medalContainer1 = lineV.findViewById(R.id.medal_1);
        View medalContainer2 = lineV.findViewById(R.id.medal_2);
        View medalContainer3 = lineV.findViewById(R.id.medal_3);
        View divide1View = lineV.findViewById(R.id.divide1);
        View divide2View = lineV.findViewById(R.id.divide2);

        ImageView iv1 = lineV.findViewById(R.id.iv_medal_1);
        TextView name1 = lineV.findViewById(R.id.title_medal_1);
        ImageView iv2 = lineV.findViewById(R.id.iv_medal_2);
        TextView name2 = lineV.findViewById(R.id.title_medal_2);
        ImageView iv3 = lineV.findViewById(R.id.iv_medal_3);
        TextView name3 = lineV.findViewById(R.id.title_medal_3);

        ImageLoader2.loadUrlWithPlaceholder(iv1, medals.get(0).getIconUrl(), R.mipmap.ic_medal_default);
        name1.setText(medals.get(0).getTitle());

        if (1 < medals.size()) {
            ImageLoader2.loadUrlWithPlaceholder(iv2, medals.get(1).getIconUrl(), R.mipmap.ic_medal_default);
            name2.setText(medals.get(1).getTitle());
        } else {
            medalContainer2.setVisibility(GONE);
            divide1View.setVisibility(GONE);
        }
        if (2 < medals.size()) {
            ImageLoader2.loadUrlWithPlaceholder(iv3, medals.get(2).getIconUrl(), R.mipmap.ic_medal_default);
            name3.setText(medals.get(2).getTitle());
        } else {
            medalContainer3.setVisibility(GONE);
            divide2View.setVisibility(GONE);
        }

        wallContainer.addView(lineV);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = findViewById(R.id.personal_avatar);
        nameView = findViewById(R.id.personal_name);
        appIconView = findViewById(R.id.app_icon);
        qrCodeView = findViewById(R.id.qr_code);
        medalCountView = findViewById(R.id.personal_medal_count);
        wallContainer = findViewById(R.id.wall_container);

        appIconView.setImageResource(R.mipmap.ic_launcher);

        // The QR code is built off the main thread. loadQrCode posts the result back because views
        // may only be changed on the UI thread.
        new Thread(this::loadQrCode).start();

        refreshViews();
    }

    private void loadQrCode() {
        // Encodes the download-page URL from the app config in black, at a size of 60 dp converted
        // to pixels.
        Bitmap qrCode = qrcode.QrCodeUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.h5DownloadPage,
                (int) DensityUtils.dpToPx(getResources(), 60F), Color.BLACK, null);
        // post queues showQrCode on this view's UI thread.
        post(() -> showQrCode(qrCode));
    }

    private void showQrCode(Bitmap qrCode) {
        qrCodeView.setImageBitmap(qrCode);
    }
}
