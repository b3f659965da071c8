/*
 * Shows a debug screen that lists actions in a RecyclerView. Each DebugItem pairs a title and an
 * optional detail with an action, and tapping a row runs that action; any exception it throws is
 * printed instead of passed on. createView builds the adapter before it calls populateItems, which
 * is needed because populateItems notifies that adapter. The class is registered as an ARouter
 * route.
 */
package com.mibetro.midrive.app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists debug actions; tapping an entry runs its action.
 */
@Route(path = "/app_second/app/debug")
public class DebugFragment extends AppBaseActivity {
    /**
     * The adapter reads this list by position, and populateItems clears and refills it.
     */
    private List<DebugItem> items = new ArrayList<DebugItem>();
    private DebugAdapter adapter;
    private RecyclerView recyclerView;

    private void populateItems() {
        // Clearing first means repeated calls replace the entries instead of adding duplicates.
        items.clear();

        items.add(new DebugItem("Start stetho", "调试用,生产版不会出现", DebugFragment::startStetho));
        // A null detail is passed to setText, which leaves the detail line empty.
        items.add(new DebugItem("Calverel ble test", null, DebugFragment::calverelBleTest));

        adapter.notifyDataSetChanged();
    }

    /**
     * Method references to these static methods fit the action type because its run may throw
     * Exception.
     */
    private static void startStetho() throws Exception {
        BaseApplication.enableStetho();
    }

    private static void calverelBleTest() throws Exception {
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null root, inflate attaches the layout to container and returns container
        // itself, so findViewById searches inside container.
        View view = inflater.inflate(R.layout.list, container);
        recyclerView = view.findViewById(R.id.list);
        adapter = new DebugAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);

        populateItems();
    }

    @Override
    public String getTitle() {
        return "Debug";
    }

    class DebugItem {
        String title;
        String detail;
        functions.ThrowingRunnable action;

        DebugItem(String title, String detail, functions.ThrowingRunnable action) {
            this.title = title;
            this.detail = detail;
            this.action = action;
        }
    }

    class DebugAdapter extends RecyclerView.Adapter<DebugViewHolder> {

        /**
         * Any Exception thrown by an action is caught and only its stack trace is printed, so a
         * failing debug action does not crash the screen.
         */
        private void runItem(int position, View v) {
            try {
                items.get(position).action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DebugViewHolder holder, int position) {
            holder.valueView.setText(items.get(position).title);
            holder.detailView.setText(items.get(position).detail);
            // The click listener is set again on every bind because view holders are recycled for
            // other positions.
            holder.itemView.setOnClickListener((v) -> runItem(position, v));
        }

        @NonNull
        @Override
        public DebugViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DebugViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_two_line_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    class DebugViewHolder extends RecyclerView.ViewHolder {
        TextView valueView;
        TextView detailView;

        public DebugViewHolder(@NonNull View itemView) {
            super(itemView);
            // Hides the selection indicator of the shared two-line single-select row layout.
            itemView.findViewById(R.id.select).setVisibility(View.GONE);
            valueView = itemView.findViewById(R.id.value);
            detailView = itemView.findViewById(R.id.detail);
        }
    }
}
