/*
 * Shows a country and region picker. It loads the region list asynchronously through RxJava and
 * sorts it by the first letter of each region's pinyin (when AppUtils.isChineseMainland is true)
 * or English name. It then groups the regions into lettered sections, shown in a sticky-header
 * grouped list beside a side bar of those letters. A search box filters the same regions into a
 * second, flat list. Picking a row in either list sends its country code through UserInfoUpdater;
 * on success the choice is stored as JSON under "saved.app.region", posted on the "app_region"
 * LiveDataBus channel, and the screen closes. The saved choice is read at load time to highlight
 * the current row and scroll to it.
 */
package com.mibetro.midrive.app.mine;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.RegionModel;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.AZSideBarView;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout;

import account.service.UserInfoUpdater;
import callback.ResultCallback;
import functions.Consumer;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 国家选择
 */
@Route(path = "/app_third/region", group = "app_third")
public class RegionActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Node type tags kept in RegionNode.type: RegionItem uses TYPE_ITEM and RegionSection uses
     * TYPE_SECTION.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SECTION = 2;

    private LinearLayoutManager layoutManager;
    private RegionGroupAdapter regionAdapter;
    private SearchResultAdapter searchAdapter;

    private StickyHeaderLayout stickyHeaderLayout;
    private RecyclerView recyclerView, searchList;
    private AZSideBarView sideBarView;

    private EditText searchInput;
    private View searchClickable, clearButton;

    /**
     * Distinct section keys in ascending String order. buildSections walks regions sorted with the
     * same String comparison, so index i here matches sections.get(i). That is why
     * sectionTitles.indexOf(key) can be handed to the side bar as a section index.
     */
    private final List<String> sectionTitles = new ArrayList<>();
    /**
     * One RegionSection per distinct key, in list order; the grouped adapter reads its groups and
     * children straight from this list.
     */
    private final List<RegionSection> sections = new ArrayList<>();
    /**
     * Current filtered matches behind SearchResultAdapter; rebuilt on each debounced search and
     * emptied when the input is cleared.
     */
    private final List<RegionModel> searchResults = new ArrayList<>();

    /**
     * Replaced by the loaded list in loadRegions, then sorted in place by section key.
     */
    private List<RegionModel> allRegions = new ArrayList<>();
    /**
     * True selects Chinese names and pinyin initials for labels, section keys and search; false
     * uses English names for all three.
     */
    private boolean usePinyin;

    //已经选中的位置
    private int selectedItemIndex = -1;
    /**
     * Group index of the highlighted row, -1 when none; paired with selectedItemIndex (the child
     * index within that group) so the old row can be un-highlighted when a new one is saved.
     */
    private int selectedSectionIndex = -1;
    /**
     * Saved choice read from preferences; isUserSet marks whether the user confirmed it, and only
     * confirmed choices get highlighted.
     */
    RegionModelSP selectedRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.app_region));
        setContentView(R.layout.activity_app_region);

        LogUtils.e("Region", java.util.Locale.getDefault().getLanguage() + " " + java.util.Locale.getDefault().getCountry());

        usePinyin = AppUtils.isChineseMainland();
        // Views and adapters must exist before loadRegions, because its result callback notifies
        // regionAdapter and drives the layout manager and side bar.
        initViews();
        loadRegions();
    }

    @Override
    public void onClick(View v) {
        // The search bar starts as a tap target: tapping it opens search, and the clear button
        // closes it again.
        if (v.getId() == R.id.search_clickable) {
            showSearch();
        } else if (v.getId() == R.id.edit_clear) {
            hideSearch();
        }
    }

    // 搜索框相关逻辑
    private void showSearch() {
        // Disabling the tap target while search is open stops further taps from re-running this.
        // The input is enabled and focused before the soft keyboard is requested, so the keyboard
        // attaches to it.
        searchClickable.setClickable(false);
        searchInput.setEnabled(true);
        searchInput.requestFocus();
        clearButton.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    private void hideSearch() {
        sideBarView.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
        searchClickable.setClickable(true);
        searchInput.setEnabled(false);
        // Clearing the text fires onTextChanged with empty input, which runs clearSearchResults
        // and empties the result list.
        searchInput.setText(null);
        clearButton.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    // 地区数据加载与处理
    private void loadRegions() {
        // Reads the saved region and loads all regions inside the observable, then builds sections
        // and the side bar in the result callback; the subscription is registered through
        // addDisposable.
        addDisposable(Observable.create(new ObservableOnSubscribe<List<RegionModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RegionModel>> emitter) throws Exception {
                // 读取已保存的地区
                String strRegion = (String) PreferenceUtils.getDefaultValue(RegionActivity.this, "saved.app.region", "");
                if (!TextUtils.isEmpty(strRegion)) {
                    try {
                        // A parse failure leaves selectedRegion null, so the list opens without
                        // any highlight.
                        selectedRegion = JsonUtils.fromJson(strRegion, RegionModelSP.class);
                    } catch (Exception ex) {
                        //解析失败则忽略
                    }
                }
                // 获取所有国家地区
                List<RegionModel> allRegions = AppUtils.loadRegions(RegionActivity.this);
                emitter.onNext(allRegions);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<List<RegionModel>>() {
                    @Override
                    public void accept(List<RegionModel> regions) throws Exception {
                        // Order matters here. buildSections groups only consecutive regions with
                        // equal keys, so sortRegions must run first, and selectCurrentRegion needs
                        // the finished sections.
                        allRegions = regions;
                        sortRegions();
                        buildSections();
                        //找出所选区域对应组和组里面的位置
                        selectCurrentRegion();

                        // Groups are announced only once fully built, since the adapter reads the
                        // sections list directly.
                        regionAdapter.notifyGroupRangeInserted(0, sections.size());
                        if (selectedSectionIndex >= 0) {
                            // Converts the group and child indices into the adapter's flat
                            // position (headers included) and scrolls so the saved row sits 40 dp
                            // below the top. The sticky header is then refreshed to match the new
                            // scroll position.
                            int flatPosition = regionAdapter.getPositionForChild(selectedSectionIndex, selectedItemIndex);
                            layoutManager.scrollToPositionWithOffset(flatPosition, DensityUtils.dp(40));
                            stickyHeaderLayout.updateStickyView();
                            String key = sectionKey(selectedRegion.getRegionModel());
                            // Highlights the side-bar letter of the saved region; indexOf gives -1
                            // if the key is absent.
                            sideBarView.setLetters(sectionTitles, sectionTitles.indexOf(key));

                        } else {
                            sideBarView.setLetters(sectionTitles, -1);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("Region", String.valueOf(throwable));
                        String msg = throwable.getMessage();
                        // Shows the throwable's message, or its toString when the message is null
                        // or empty.
                        showSnack(TextUtils.isEmpty(msg) ? throwable.toString() : msg);
                    }
                }));
    }

    /**
     * Looks for the section whose letter matches the saved region's key (ignoring case), then for
     * the child in it with the same country code (ignoring case). Only confirmed choices are
     * searched. Example: a saved "FR" in English mode gives key "F"; if F is the fifth section and
     * France its second child, the indices become 4 and 1. If no section matches, both indices
     * keep their earlier values.
     */
    public void selectCurrentRegion() {
        //找到已保存区域的section组和在组里面的索引
        RegionSection selectedSection = null;
        if (selectedRegion != null && selectedRegion.isUserSet() && selectedRegion.getRegionModel() != null) {
            for (int i = 0; i < sections.size(); i++) {
                if (sectionKey(selectedRegion.getRegionModel()).equalsIgnoreCase(sections.get(i).getLetter())) {
                    selectedSection = sections.get(i);
                    selectedSectionIndex = i;
                    break;
                }
            }
            if (selectedSection != null) {
                for (int j = 0; j < selectedSection.getChildCount(); j++) {
                    if (selectedRegion.getRegionModel().getCountry_code().equalsIgnoreCase(selectedSection.children.get(j).region.getCountry_code())) {
                        selectedItemIndex = j;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Row holder for the search-result list only: bind and onClick index into searchResults, not
     * into sections.
     */
    public class RegionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView flagView;
        private final View tickView;

        public RegionViewHolder(View view, int viewType) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            flagView = (ImageView) view.findViewById(R.id.image);
            tickView = view.findViewById(R.id.tick);
            view.setOnClickListener(RegionViewHolder.this);
        }

        public void bind(int position) {
            RegionModel data = searchResults.get(position);
            // Looks up a drawable named by the region's flag string; getIdentifier returns 0 when
            // no such drawable exists.
            int id = getResources()
                    .getIdentifier(data.getFlag(), "drawable", getPackageName());
            flagView.setImageResource(id);
            // The label is the name, a dash, then the country code, e.g. "France-FR" in English
            // mode.
            nameView.setText((usePinyin ? data.getCn_name() : data.getEn_name()) + "-" + data.getCountry_code());

            // A row is marked (highlight color and tick) only when the saved choice is
            // user-confirmed and has an equal country code, compared case-sensitively here.
            boolean selected = selectedRegion != null && selectedRegion.isUserSet() && selectedRegion.getRegionModel() != null && selectedRegion.getRegionModel().getCountry_code().equals(data.getCountry_code());
            nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.auxiliary_remind_red : R.color.textColorPrimary));
            tickView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns NO_POSITION (-1) while the holder is unbound or
            // mid-update, and the list may have shrunk since binding; both cases are ignored.
            int position = getBindingAdapterPosition();
            if (position < 0 || position >= searchResults.size()) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            RegionModel region = searchResults.get(position);
            // A groupPosition of -1 tells saveRegion the pick came from search, so it refreshes
            // the search row instead of a grouped row.
            saveRegion(region, -1, position);
        }
    }

    /**
     * Flat adapter over searchResults; every row uses item_list_region and a RegionViewHolder.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RegionViewHolder> {

        @Override
        public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RegionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_region, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(RegionViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }

    }

    /**
     * Grouped adapter that maps each RegionSection to one group. Each group has a header showing
     * the section letter, no footer, and one item_list_region child per region.
     */
    private class RegionGroupAdapter extends GroupedRecyclerViewAdapter {

        public RegionGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, int sectionPosition, int itemPosition) {
            final TextView nameView = (TextView) holder.get(R.id.name);
            final ImageView imageView = (ImageView) holder.get(R.id.image);
            final View tickView = holder.get(R.id.tick);

            // The indices come from the grouped adapter, so they address sections and their
            // children directly.
            RegionItem item = sections.get(sectionPosition).children.get(itemPosition);
            RegionModel data = item.region;

            imageView.setImageResource(
                    getResources().getIdentifier(data.getFlag(), "drawable", getPackageName()));

            // Same highlight rule as the search rows: a confirmed choice with an equal country
            // code.
            boolean selected = selectedRegion != null && selectedRegion.isUserSet() && selectedRegion.getRegionModel().getCountry_code().equals(data.getCountry_code());
            nameView.setText((usePinyin ? data.getCn_name() : data.getEn_name()) + "-" + data.getCountry_code());
            nameView.setTextColor(ContextCompat.getColor(nameView.getContext(),
                    selected ? R.color.auxiliary_remind_red : R.color.textColorPrimary));

            tickView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int sectionPosition) {
            ((TextView) holder.itemView).setText(sections.get(sectionPosition).letter);
        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int sectionPosition) {

        }

        @Override
        public int getHeaderLayout(int sectionPosition) {
            return R.layout.item_list_region_header;
        }

        @Override
        public int getChildLayout(int sectionPosition) {
            return R.layout.item_list_region;
        }

        @Override
        public int getGroupCount() {
            return sections == null ? 0 : sections.size();
        }

        @Override
        public int getChildrenCount(int sectionPosition) {
            RegionSection section = sections.get(sectionPosition);
            return section == null ? 0 : section.getChildCount();
        }

        @Override
        public boolean hasFooter(int sectionPosition) {
            return false;
        }

        @Override
        public int getChildViewType(int sectionPosition, int itemPosition) {
            // Defers to the library's default child view type; all children share a single layout.
            return super.getChildViewType(sectionPosition, itemPosition);
        }

        @Override
        public boolean hasHeader(int sectionPosition) {
            return true;
        }

        @Override
        public int getFooterLayout(int sectionPosition) {
            return 0;
        }
    }


    @Override
    public void onBackPressedSupport() {
        // Closes search and hides the keyboard first, then applies a saved but unconfirmed region,
        // then runs the normal back handling.
        hideSearch();
        applyDefaultRegion();
        super.onBackPressedSupport();
    }

    private void applyDefaultRegion() {
        // Runs only when a saved region exists that the user never confirmed. Its country code is
        // sent to the server; on success it is marked confirmed, stored and broadcast on
        // "app_region" just like a fresh pick.
        if (selectedRegion != null && !selectedRegion.isUserSet()) {

            UserInfoUpdater updater = new UserInfoUpdater(getApplicationContext(), new ResultCallback<DBAccountUserInfo>() {
                @Override
                public void onResponse(DBAccountUserInfo account) {
                    selectedRegion.setUserSet(true);
                    PreferenceUtils.putDefaultValue(RegionActivity.this,
                            "saved.app.region", JsonUtils.toJson(selectedRegion));
                    LiveDataBus.getInstance().with("app_region", RegionModelSP.class).postValue(selectedRegion);
                    showSnack(getString(R.string.app_region_defalut));
                }

                @Override
                public void onError(int code, String msg) {
                    showSnack(msg);
                }
            });
            updater.updateCountryCode(selectedRegion.getRegionModel().getCountry_code());
        }


    }

    /**
     * Value of Message.what on which onHandleMessage refreshes the search results.
     */
    private static final int SEARCH_MESSAGE = 1;

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (msg.what == SEARCH_MESSAGE) {
            refreshSearchResults();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Debounce: each keystroke cancels the pending search message and schedules a new one 100
        // ms later, so a quick burst of typing triggers a single refresh. Empty input clears the
        // results and restores the side bar at once.
        if (searchInput.getText().length() != 0) {
            searchList.setVisibility(View.VISIBLE);
            sideBarView.setVisibility(View.GONE);
            handler.removeMessages(SEARCH_MESSAGE);
            handler.sendEmptyMessageDelayed(SEARCH_MESSAGE, 100);
        } else {
            clearSearchResults();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void refreshSearchResults() {
        // The old count is reported as removed before refilling, then the new count as inserted,
        // so the adapter's idea of the size always matches searchResults.
        int previousResultsCount = searchResults.size();
        searchResults.clear();
        searchAdapter.notifyItemRangeRemoved(0, previousResultsCount);
        filterSearchResults();
        searchAdapter.notifyItemRangeInserted(0, searchResults.size());
    }

    /**
     * Matches case-insensitively against the display name joined directly to the country code.
     * Example: in English mode, "ance" matches "France"+"FR" = "francefr", and so does "efr",
     * since it spans the join. Results keep allRegions order, i.e. sorted by section key.
     */
    void filterSearchResults() {
        for (RegionModel region : allRegions) {
            String prefix = (usePinyin ? region.getCn_name() : region.getEn_name()) + region.getCountry_code();
            if (prefix.toLowerCase().contains(searchInput.getText().toString().toLowerCase())) {
                searchResults.add(region);
            }
        }
    }

    private void clearSearchResults() {
        int previousResultsCount = searchResults.size();
        searchResults.clear();
        searchAdapter.notifyItemRangeRemoved(0, previousResultsCount);
        searchList.setVisibility(View.GONE);
        sideBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the clear button only while the input holds text.
     */
    private void updateClearButton() {
        if (searchInput.getText() == null || searchInput.getText().length() <= 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        searchClickable = findViewById(R.id.search_clickable);
        searchInput = (EditText) findViewById(R.id.edit_search);
        clearButton = findViewById(R.id.edit_clear);

        searchClickable.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        clearButton.setOnClickListener(this);

        stickyHeaderLayout = (StickyHeaderLayout) findViewById(R.id.stick_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        sideBarView = findViewById(R.id.azsidebar);
        sideBarView.setOnLetterChangeListener(new AZSideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                scrollToSection(letter);
            }
        });

        regionAdapter = new RegionGroupAdapter(this);
        // Item animations are turned off on both lists.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(regionAdapter);
        // Child taps pass on the group and child indices, so saveRegion can refresh just the old
        // and new rows.
        regionAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                RegionItem item = sections.get(groupPosition).children.get(childPosition);
                RegionModel region = item.region;
                saveRegion(region, groupPosition, childPosition);
            }
        });

        searchList = (RecyclerView) findViewById(R.id.list_search);
        searchList.setItemAnimator(null);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchResultAdapter();
        searchList.setAdapter(searchAdapter);
    }

    /**
     * Shows a loading indicator, then sends the country code. On success it records the pick,
     * moves the highlight, persists and broadcasts the choice, and finishes after 200 ms. On error
     * it only hides loading and shows the message, leaving the previous choice and highlight as
     * they were. Example: with the old highlight at (2,0) and a grouped pick at (5,3), row (2,0)
     * is rebound without a tick and (5,3) with one.
     */
    private void saveRegion(RegionModel region, int groupPosition, int childPosition) {
        showLoading(); //显示加载进度
        UserInfoUpdater updater = new UserInfoUpdater(this, new ResultCallback<DBAccountUserInfo>() {
            @Override
            public void onResponse(DBAccountUserInfo account) {
                hideLoading();

                // Replaced before any notify call, so the rebinding rows already see the new
                // selection.
                selectedRegion = new RegionModelSP();
                selectedRegion.setUserSet(true);
                selectedRegion.setRegionModel(region);
                if (groupPosition >= 0) {
                    //去掉前一个选中项的选中状态
                    if (selectedSectionIndex >= 0) {
                        regionAdapter.notifyChildRangeChanged(selectedSectionIndex, selectedItemIndex, 1);
                    }
                    //记录新的索引
                    selectedSectionIndex = groupPosition;
                    selectedItemIndex = childPosition;
                    //刷新新的选中状态
                    regionAdapter.notifyChildRangeChanged(groupPosition, childPosition, 1);
                } else {
                    //搜索结果刷新
                    searchAdapter.notifyItemChanged(childPosition);
                }
                //设置选中色块索引
                String key = sectionKey(selectedRegion.getRegionModel());
                // Moves the side-bar highlight to the new region's letter.
                sideBarView.setSelectedIndex(sectionTitles.indexOf(key));
                showSnack(getString(R.string.setting_success));
                PreferenceUtils.putDefaultValue(RegionActivity.this, "saved.app.region", JsonUtils.toJson(selectedRegion));
                LiveDataBus.getInstance().with("app_region", RegionModelSP.class).postValue(selectedRegion);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                showSnack(msg);
            }
        });
        updater.updateCountryCode(region.getCountry_code());
    }

    /**
     * Collects each distinct key into sectionTitles and sorts it, then sorts allRegions by key.
     * Collections.sort is stable, so regions sharing a key keep their loaded order. Example: keys
     * C, A, C give titles [A, C] and the region order A, C, C.
     */
    private void sortRegions() {
        //把新增的字母加入到新数组sectionTitles中
        for (RegionModel region : allRegions) {
            String letter = sectionKey(region);
            if (!sectionTitles.contains(letter)) {
                sectionTitles.add(letter);
            }
        }
        //排序
        Collections.sort(sectionTitles);
        Collections.sort(allRegions, new Comparator<RegionModel>() {
            @Override
            public int compare(RegionModel o1, RegionModel o2) {
                return sectionKey(o1).compareTo(sectionKey(o2));
            }
        });

    }

    /**
     * Serializes the given regions to JSON and writes them as UTF-8 to regions.json under
     * FileUtil.getAppRootPath. Write errors are printed, and onNext and onComplete still follow.
     */
    private void cacheRegions(final List<RegionModel> regions) {
        addDisposable(Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    String json = JsonUtils.toJson(regions);
                    File file = new File(FileUtil.getAppRootPath() + File.separator + "regions.json");
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(json.getBytes(StandardCharsets.UTF_8));
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioToIoTransformer()).subscribe());
    }

    /**
     * Walks the sorted regions once, opening a new section whenever the key differs from the
     * current section's letter. Each region joins the current section through RegionItem's
     * constructor. Example: keys A, A, B give section A with two children and section B with one.
     */
    private void buildSections() {
        RegionSection section = null;
        for (RegionModel region : allRegions) {
            String letter = sectionKey(region);
            RegionSection newSection = new RegionSection(letter);
            String key = newSection.getLetter();
            if (section == null || !section.getLetter().equals(key)) {
                sections.add(newSection);
                section = newSection;
            }
            // Constructing the item adds it to section; no other step is needed.
            RegionItem item = new RegionItem(section, region);
        }
    }

    private String sectionKey(RegionModel region) {
        // Upper-cased first character of the pinyin or English name, e.g. "france" gives "F".
        return (usePinyin ? region.getPinyin().substring(0, 1) : region.getEn_name().substring(0, 1)).toUpperCase();
    }

    private void scrollToSection(String letter) {
        // Linear search for the section with exactly this letter. With no match the index stays
        // -1, and the scroll happens only if the adapter returns a non-negative position.
        int sectionIndex = -1;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).letter.equals(letter)) {
                sectionIndex = i;
                break;
            }
        }
        int flatPosition = regionAdapter.getPositionForGroupHeader(sectionIndex);
        if (flatPosition >= 0) {
            // An offset of 0 puts the section header at the top of the list.
            layoutManager.scrollToPositionWithOffset(flatPosition, 0);
        }
    }

    //--------region model-----------
    public static class RegionNode {
        /**
         * Set to TYPE_ITEM or TYPE_SECTION by the subclasses.
         */
        int type;

        public RegionNode(int type) {
            this.type = type;
        }
    }

    private static class RegionItem extends RegionNode {
        RegionSection section;
        RegionModel region;

        public RegionItem(RegionSection section, RegionModel region) {
            super(TYPE_ITEM);
            this.section = section;
            this.region = region;
            // Registering itself here means construction alone places the item in its section.
            section.addChild(this);
        }

        public RegionModel getRegion() {
            return region;
        }
    }


    private static class RegionSection extends RegionNode {
        /**
         * Children in insertion order, which is the sorted region order.
         */
        public List<RegionItem> children = new ArrayList<>();
        public String letter;

        public RegionSection(String letter) {
            super(TYPE_SECTION);
            this.letter = letter;
        }

        public void addChild(RegionItem item) {
            children.add(item);
        }

        public int getChildCount() {
            return children.size();
        }

        public String getLetter() {
            return letter;
        }

    }


}
