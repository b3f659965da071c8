/*
 * Shows the state of an SD card: a title and icon for the status, a warning text for each problem
 * status, and a list of storage figures for a healthy card. updateSpace is the main entry point.
 * It rebuilds detailItems from the non-empty fields of an SDSpace, applies the status through
 * showSdStatus, and refreshes the list only when the status is OK. The inner SdDetailAdapter and
 * SdDetailViewHolder read detailItems and space straight from the fragment, one row per key.
 * createView must run before either method because both use the views it looks up. setSummary must
 * be called before a LOWCAP status is shown, since that text includes the summary.
 */
package com.mibetro.calverel.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.model.SDSpace;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeviceSDStatus extends BaseFragment {

    /**
     * Last space passed to updateSpace; row binding reads its getters, so rows must not be bound
     * before it is set.
     */
    private SDSpace space;
    /**
     * Ordered row keys for the detail list; a key is present only when its size string is
     * non-empty.
     */
    private List<Integer> detailItems = new ArrayList<>();
    private SdDetailAdapter detailAdapter;

    private View rootView;
    private View detailContainer;
    private ImageView statusIcon;
    private TextView statusInfo;
    private RecyclerView detailList;

    /**
     * Row keys stored in detailItems. They only need to be distinct, because display order comes
     * from insertion order in updateSpace and not from these values.
     */
    private static final int ITEM_TOTAL = 0;
    private static final int ITEM_PHOTO = 1;
    private static final int ITEM_EVENT = 2;
    private static final int ITEM_NORMAL = 3;
    private static final int ITEM_PARK = 4;
    private static final int ITEM_PHOTO_COUNT = 1;

    /**
     * Text inserted into the low-space message; null until setSummary runs.
     */
    private String summary;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container and returns container itself,
        // so the lookups below search within container.
        rootView = inflater.inflate(R.layout.dc_fragment_sdcard_status, container);
        detailContainer = rootView.findViewById(R.id.sdcard_detail_container);
        detailList = rootView.findViewById(R.id.sdcard_detail_list);
        statusIcon = rootView.findViewById(R.id.sdcard_icon);
        statusInfo = rootView.findViewById(R.id.sdcard_info);

        detailList.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailList.setItemAnimator(new DefaultItemAnimator());
        detailList.setHasFixedSize(true);
        // The adapter is created once; later updates only call notifyDataSetChanged on it.
        detailAdapter = new SdDetailAdapter();
        detailList.setAdapter(detailAdapter);
    }

    /**
     * Each status sets the activity title and icon. Every status except OK also hides the detail
     * list and shows an orange message. A status matching no branch, including null, leaves the
     * screen unchanged. getActivity() is dereferenced, so the fragment must be attached.
     */
    public void showSdStatus(SDSTATUS status) {
        if (SDSTATUS.OK == status) {
            getActivity().setTitle(R.string.dc_sd_status_normal);
            detailContainer.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.GONE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_normal);
        } else if (SDSTATUS.LOWCAP == status) {
            getActivity().setTitle(R.string.dc_sd_status_lowspace);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            // The low-space text is the only message with a format argument, filled from summary.
            statusInfo.setText(getString(R.string.dc_sd_status_lowspace_info, summary));
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.BREAKEN == status) {
            getActivity().setTitle(R.string.dc_sd_status_broken);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_broken_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.NONO == status) {
            getActivity().setTitle(R.string.dc_sd_status_notfound);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_error);
            statusInfo.setText(R.string.dc_sd_status_notfound_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.ERROR == status) {
            getActivity().setTitle(R.string.dc_sd_status_error);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_error_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.CHECKING == status) {
            // Each time CHECKING is shown, message 1 is queued on the inherited mSafeHandler with
            // a 2000 ms delay, one message per call.
            mSafeHandler.sendEmptyMessageDelayed(1, 2000L);
            getActivity().setTitle(R.string.dc_sd_status_optimizing);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_optimizing_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.UNUSE == status) {
            getActivity().setTitle(R.string.dc_sd_status_not_ready);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_not_ready_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.LOWCLASS == status) {
            getActivity().setTitle(R.string.dc_sd_status_lowclass);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_lowclass_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.LOWSPD == status) {
            getActivity().setTitle(R.string.dc_sd_status_lowwrspd);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_lowwrspd_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.AGED == status) {
            getActivity().setTitle(R.string.dc_sd_status_aged);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_aged_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.USE_LONG_TIME == status) {
            getActivity().setTitle(R.string.dc_sd_status_long_time);
            detailContainer.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            statusInfo.setText(R.string.dc_sd_status_long_time_info);
            statusInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        }
    }

    public void updateSpace(SDSpace space, SDSTATUS status) {
        this.space = space;
        // The list is rebuilt from scratch on every call, so a field that has become empty loses
        // its row.
        if (detailItems.size() > 0) {
            detailItems.clear();
        }

        // The order of these checks sets the row order: total, photo, event, park, normal. For
        // example, an SDSpace with only total and park set yields detailItems [0, 4], two rows.
        if (!TextUtils.isEmpty(this.space.getTotalSpace())) {
            detailItems.add(ITEM_TOTAL);
        }
        if (!TextUtils.isEmpty(this.space.getPhotoSpace())) {
            detailItems.add(ITEM_PHOTO);
        }
        if (!TextUtils.isEmpty(this.space.getEventSpace())) {
            detailItems.add(ITEM_EVENT);
        }
        if (!TextUtils.isEmpty(this.space.getParkSpace())) {
            detailItems.add(ITEM_PARK);
        }
        if (!TextUtils.isEmpty(this.space.getNormalSpace())) {
            detailItems.add(ITEM_NORMAL);
        }
        // Only OK refreshes the rows, and it is the only status that shows the detail container.
        showSdStatus(status);
        if (SDSTATUS.OK.equals(status)) {
            detailAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must be called before a LOWCAP status is shown for the message to include it.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Its count is the current size of the fragment's detailItems.
     */
    public class SdDetailAdapter extends RecyclerView.Adapter<SdDetailViewHolder> {

        public SdDetailAdapter() {
        }

        @Override
        public SdDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SdDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_sd_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(SdDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return detailItems.size();
        }
    }

    public class SdDetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;
        View dividerView;

        public SdDetailViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // The position indexes detailItems, and the key found there picks the label and value.
            switch (detailItems.get(position)) {
                case ITEM_TOTAL:
                    nameView.setText(R.string.dc_sd_detail_storage_total);
                    valueView.setText(space.getTotalSpace());
                    break;
                case ITEM_PHOTO:
                    nameView.setText(R.string.dc_sd_detail_storage_photo);
                    // The photo value is passed through a format string resource instead of being
                    // shown as is.
                    valueView.setText(getString(R.string.dc_sd_detail_storage_photo_count, space.getPhotoSpace()));
                    break;
                case ITEM_EVENT:
                    nameView.setText(R.string.dc_sd_detail_storage_event);
                    valueView.setText(space.getEventSpace());
                    break;
                case ITEM_PARK:
                    nameView.setText(R.string.dc_sd_detail_storage_park);
                    valueView.setText(space.getParkSpace());
                    break;
                case ITEM_NORMAL:
                    nameView.setText(R.string.dc_sd_detail_storage_normal);
                    valueView.setText(space.getNormalSpace());
                    break;
            }
            // The divider is hidden only on the last row; with a single row, position 0 equals
            // size - 1 and no divider shows.
            dividerView.setVisibility(position == detailItems.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

}
