/*
 * Shows every board as a label in a three-column grid, with the board chosen in the hot-topic
 * screen highlighted. The boards and that position come from the fragment arguments. Tapping a
 * label marks it as the only selected one and records its index in the board. It then posts the
 * board on the "label_select" LiveDataBus channel and finishes the host activity. HotTopicFragment
 * listens on that channel and switches to that tab.
 */
package com.mibetro.midrive.app.community.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseFragment;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.CommonBaseActivity;

import java.util.ArrayList;

public class TopicLabelFragment extends AppBaseFragment {

    private View rootView;
    /**
     * Set in onAttach; the host must be a CommonBaseActivity, or the cast there throws.
     */
    private CommonBaseActivity activity;
    private ArrayList<FeedBoard> boards = new ArrayList<>();
    /**
     * Index into boards taken from the arguments; onCreate marks that board as selected.
     */
    private int selectedPosition;
    private RecyclerView recyclerView;
    private LabelAdapter labelAdapter;

    private void initViews(View view) {
        view.findViewById(R.id.ivClose).setOnClickListener(this::onCloseClick);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Three labels per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        labelAdapter = new LabelAdapter();
        recyclerView.setAdapter(labelAdapter);

    }

    public static TopicLabelFragment newInstance(ArrayList<FeedBoard> boards,int selectedPosition) {
        TopicLabelFragment fragment = new TopicLabelFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_param1", boards);
        args.putInt("key_param2", selectedPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Hides the host activity's app bar when this screen is first shown, since it draws its
        // own close button.
        activity.hideAppBar();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (CommonBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The keys match the bundle built by HotTopicFragment.onLabelClick and by newInstance;
            // a position outside the list throws when marked.
            boards = getArguments().getParcelableArrayList("key_param1");
            selectedPosition = getArguments().getInt("key_param2");
            boards.get(selectedPosition).setSelect(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void onCloseClick(View view) {
        activity.finish();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_label, parent);
        }
    }


    private class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
        public class LabelViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;

            public LabelViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.tvLabelName);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            // The colour and background show whether the board is selected; each bind sets both
            // states because holders are recycled.
            holder.labelView.setText(boards.get(position).name);
            if(boards.get(position).isSelect()){
                holder.labelView.setTextColor(Color.parseColor("#ff08c3cb"));
                holder.labelView.setBackground(getResources().getDrawable(R.drawable.bg_12c6ce_radius_15dp));
            }else{
                holder.labelView.setTextColor(Color.parseColor("#ff333333"));
                holder.labelView.setBackground(getResources().getDrawable(R.drawable.bg_hot_topic_label_normal));
            }
            holder.labelView.setOnClickListener(v -> {
                // Clears the other selections so exactly one board is marked when the grid
                // redraws.
                for(int i = 0;i<boards.size();i++){
                    FeedBoard temp = boards.get(i);
                    if(i==position){
                        temp.setSelect(true);
                    }else{
                        temp.setSelect(false);
                    }
                }
                FeedBoard label = boards.get(position);
                // HotTopicFragment.onLabelSelected reads this position to find the tab and
                // compares the name before switching.
                label.setPosition(position);
                // postValue hands the board to observers on the main thread; HotTopicFragment
                // receives it when it is at least started.
                LiveDataBus.getInstance().with("label_select", FeedBoard.class).postValue(label);
                labelAdapter.notifyDataSetChanged();
                activity.finish();

            });
        }

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);
            return new LabelViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty grid rather than an exception.
            return boards != null ? boards.size() : 0;
        }

    }

}
