/*
 * Lets the user pick boards from a three-column grid. onCreate copies the board list and the
 * earlier selection out of the arguments. The adapter draws each board's selected state from
 * selectedIds, and a tap runs toggle, which changes selectedIds and redraws the whole grid. The
 * title bar's confirm action returns the unchanged board list together with the selection, in the
 * order the ids were added.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import java.util.ArrayList;

/**
 * The post's boards, opened by PublishActivity for result with every board (key_param1) and the
 * chosen ids (key_param2). Up to three can be chosen; confirm hands both lists back.
 */
@Route(path = "/app_third/publish/label")
public class PublishLabelFragment extends AppBaseActivity {

    private static final int MAX_LABELS = 3;

    private ArrayList<FeedBoard> boards = new ArrayList<>();
    /**
     * Keeps the order of addition; ids from the arguments are added as given, duplicates included.
     */
    private final ArrayList<Integer> selectedIds = new ArrayList<>();
    private LabelAdapter adapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        inflater.inflate(R.layout.fragment_publish_label, parent);
    }

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.publish_add_label);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are missing, or either list in them is missing, the empty defaults
        // stay, so the grid can open with no boards.
        if (getArguments() != null) {
            if (getArguments().getParcelableArrayList(KEY_PARAM1) != null) {
                boards = getArguments().getParcelableArrayList(KEY_PARAM1);
            }
            if (getArguments().getIntegerArrayList(KEY_PARAM2) != null) {
                selectedIds.addAll(getArguments().getIntegerArrayList(KEY_PARAM2));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new LabelAdapter();
        list.setAdapter(adapter);
        // The confirm action is installed only when the host is a BaseProjectActivity; in any
        // other host there is no control that returns a result.
        if (getActivity() instanceof BaseProjectActivity) {
            ((BaseProjectActivity) getActivity()).setTitleBarNextAction(getString(R.string.confirm), v -> confirm());
        }
    }

    private void toggle(FeedBoard board) {
        // Kept boxed: remove(Integer) removes by value, while remove(int) would remove by index
        // and could drop the wrong id or throw.
        Integer id = board.id;
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else if (selectedIds.size() >= MAX_LABELS) {
            showSnack(getString(R.string.publish_add_label_max));
            return;
        } else {
            selectedIds.add(id);
        }
        // Selection is drawn only in onBindViewHolder, so every cell is rebound to pick up the
        // change.
        adapter.notifyDataSetChanged();
    }

    private void confirm() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(KEY_PARAM1, boards);
        data.putIntegerArrayListExtra(KEY_PARAM2, selectedIds);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_label, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FeedBoard board = boards.get(position);
            boolean selected = selectedIds.contains(board.id);
            ((TextView) holder.itemView.findViewById(R.id.name)).setText("#" + board.name);
            holder.itemView.findViewById(R.id.container).setSelected(selected);
            holder.itemView.findViewById(R.id.delete).setVisibility(selected ? View.VISIBLE : View.GONE);
            // The listener is set on every bind so that a recycled cell toggles the board it now
            // shows, not the one it held before.
            holder.itemView.setOnClickListener(v -> toggle(board));
        }

        @Override
        public int getItemCount() {
            return boards.size();
        }
    }
}
