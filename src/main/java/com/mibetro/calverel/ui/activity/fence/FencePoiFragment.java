/*
 * Searches points of interest by keyword and returns the chosen one to the previous fragment. Each
 * text change schedules handler message 1 after 100 ms, replacing any pending one. handleMessage
 * sends the current text to the map manager's POI service, and PoiQueryCallback passes back only
 * results that still match the field. Results and their keyword are stored together in poiList and
 * keyword, and PoiAdapter lists them with the keyword highlighted. Tapping a row sets a
 * RESULT_POI_SELECTED result holding lat, lng, name and address, then pops this fragment. The
 * search field opens by itself 300 ms after lazyInit.
 */
package com.mibetro.calverel.ui.activity.fence;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import listener.ResultCallback;

import map.view.MapQueryListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class FencePoiFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Result code given to setFragmentResult; the receiving fragment reads the "lat", "lng",
     * "name" and "address" keys from the bundle.
     */
    public static final int RESULT_POI_SELECTED = 1;

    private View searchContainer;
    private View searchClickable;
    private EditText searchEdit;
    private View clearButton;
    private View cancelButton;
    private RecyclerView resultList;
    private View emptyView;
    private PoiAdapter adapter;

    private MapQueryListener poiManager;

    /**
     * poiList and keyword are always set together by onSearchResult and cleared together by
     * clearResults. bindView relies on keyword being non-null whenever the list has items.
     */
    private List<PoiEntity> poiList;
    private String keyword;

    private void updateClearButton() {
        if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the non-empty branch notifies the adapter. A null or empty result hides the list and
     * shows the empty view instead.
     */
    private void updateResultVisibility() {
        if (poiList != null && poiList.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the list rather than the empty view. With poiList null, getItemCount returns 0, so
     * clearing the text shows a blank list instead of a "no results" view.
     */
    private void clearResults() {
        poiList = null;
        keyword = null;
        resultList.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    /**
     * A static class with a weak reference means a query still in flight does not keep the
     * fragment alive. Failures are ignored, so the last results stay on screen.
     */
    private static class PoiQueryCallback implements ResultCallback {

        private final WeakReference<FencePoiFragment> fragmentRef;

        private PoiQueryCallback(FencePoiFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(String keyword, List<PoiEntity> poiList) {
            // Ignore stale results whose keyword no longer matches the search field
            if (fragmentRef.get() == null || fragmentRef.get().isInValid() || !keyword.equals(fragmentRef.get().searchEdit.getText().toString())) {
                return;
            }
            fragmentRef.get().onSearchResult(keyword, poiList);
        }

        @Override
        public void onFailure(String keyword, int errCode) {
        }
    }

    /**
     * Does nothing unless the host is a BaseProjectActivity. setText(null) fires afterTextChanged
     * with empty text, which runs clearResults and drops any pending results.
     */
    private void hideSearch() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            searchClickable.setClickable(true);
            searchEdit.setEnabled(false);
            searchEdit.setText(null);
            clearButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initViews(View view, Bundle savedInstanceState) {
        searchContainer = view.findViewById(R.id.search_container);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchContainer.getLayoutParams();
        // Pushes the search bar below the status bar by setting its top margin to the status bar
        // height.
        lp.topMargin = StatusBarUtils.getStatusBarHeight(_mActivity);
        searchContainer.setLayoutParams(lp);
        searchClickable = view.findViewById(R.id.search_clickable);
        searchEdit = (EditText) view.findViewById(R.id.edit_search);
        clearButton = view.findViewById(R.id.edit_clear);
        cancelButton = view.findViewById(R.id.edit_cancel);
        resultList = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty);
        searchClickable.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        adapter = new PoiAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poiManager = BaseApplication.fromContext(_mActivity).getMapManager().getPoiManager(_mActivity);
    }

    public static FencePoiFragment newInstance() {
        return new FencePoiFragment();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_fence_poi, container);
        initViews(view, savedInstanceState);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSearch();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clickable) {
            showSearch();
        } else if (v.getId() == R.id.edit_clear) {
            // Emptying the text also clears the results, through the text watcher.
            searchEdit.setText(null);
            updateClearButton();
        } else if (v.getId() == R.id.edit_cancel) {
            hideSearch();
            _mActivity.onBackPressedSupport();
        }
    }

    /**
     * The entity is passed in before hideSearch nulls poiList, so its fields are still available
     * when the result bundle is built.
     */
    private void selectPoi(PoiEntity entity) {
        hideSearch();
        Bundle result = new Bundle();
        result.putDouble("lat", entity.getLat());
        result.putDouble("lng", entity.getLng());
        result.putString("name", entity.getName());
        result.putString("address", entity.getAddress());
        setFragmentResult(RESULT_POI_SELECTED, result);
        hideSearch();
        pop();
    }

    private void onSearchResult(String keyword, List<PoiEntity> results) {
        this.poiList = results;
        this.keyword = keyword;
        updateResultVisibility();
    }

    /**
     * Mirrors hideSearch. The clickable overlay is disabled so that touches reach the edit field,
     * and the list is shown with whatever results are current.
     */
    private void showSearch() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            searchClickable.setClickable(false);
            searchEdit.setEnabled(true);
            searchEdit.requestFocus();
            cancelButton.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, 0);

            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
        // Debounce the POI query while the user is typing
        if (searchEdit.getText().length() != 0) {
            // Removing the pending message first means fast typing sends a single query. For
            // example, typing "a" and then "b" within 100 ms sends only one query, for "ab".
            mSafeHandler.removeMessages(1);
            mSafeHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            clearResults();
        }
    }

    /**
     * The query uses the text at the moment the message fires, not at the moment of the key press.
     * Any exception from the POI service is logged and swallowed.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            try {
                poiManager.addOverlay(searchEdit.getText().toString(), new PoiQueryCallback(this));
            } catch (Exception e) {
                LogUtils.error("FencePoiFragment query poi fail", e);
            }
        }
    }


    /**
     * The item count comes from poiList and is 0 while it is null.
     */
    class PoiAdapter extends RecyclerView.Adapter<PoiViewHolder> {
        @Override
        @NonNull
        public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FencePoiFragment.PoiViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.dc_item_fence_address, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FencePoiFragment.PoiViewHolder holder, int position) {
            holder.bindView(position);
        }


        @Override
        public int getItemCount() {
            return poiList != null ? poiList.size() : 0;
        }
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView infoText;

        public PoiViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            infoText = itemView.findViewById(R.id.info);
            itemView.setOnClickListener(this);
        }

        /**
         * Colors the first match of the keyword in the name. For example, name "Central Park" with
         * keyword "Park" gives start 8 and end 12. When there is no match, indexOf returns -1, the
         * name is set as plain text and end goes unused.
         */
        public void bindView(int position) {
            PoiEntity entity = poiList.get(position);
            String name = entity.getName();
            // Highlight the searched keyword inside the POI name
            int start = name.indexOf(keyword);
            int end = start + keyword.length();
            if (start >= 0) {
                SpannableString title = new SpannableString(name);
                title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameText.setText(title);
            } else {
                nameText.setText(name);
            }
            infoText.setText(entity.getAddress());
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition gives the row's position at click time, which can differ
            // from the position it was bound with.
            selectPoi(poiList.get(getBindingAdapterPosition()));
        }
    }
}
