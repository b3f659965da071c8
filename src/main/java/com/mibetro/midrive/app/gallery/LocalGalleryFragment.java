/*
 * Shows local videos or photos in a three-column grid grouped under date headers, with
 * multi-select, batch deletion and, in pick mode, photo picking up to a limit. The flat items list
 * holds each DateHeader directly followed by its GalleryItem children, and the adapter, span
 * lookup, spacing decoration, selection counting and removal all rely on that order. A check on a
 * media row goes through GalleryItem.setChecked to its header, which recomputes its own flag and
 * the selected count shown by the activity. Deletion handles one file at a time: DeleteTask posts
 * a DeleteTaskRunnable to a background HandlerThread, and its DeleteTaskCallback removes the entry
 * and starts the next one.
 */
package com.mibetro.midrive.app.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.helper.ActionItem;
import com.mibetro.midrive.base.ui.helper.IconImageBinder;
import com.mibetro.midrive.base.ui.helper.SelectModeCallback;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 本地视频和图片展示
 */
public class LocalGalleryFragment extends AppBaseActivity {
    private static final String TAG = LocalGalleryFragment.class.getSimpleName();

    /**
     * View types stored in Item.viewType and returned by getItemViewType; header rows span the
     * full grid row.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    /**
     * Set in createView and also used by DeleteTaskRunnable to drop database records.
     */
    LocalMediaService mediaService;
    /**
     * Upper limit of checked photos in pick mode, read from the maxPublishPictureCount key.
     */
    private int maxSelectCount;

    /**
     * Media kind shown: 0 picks the video texts and shows capture times, any other value the photo
     * texts; pick-mode selection only applies when it is 1.
     */
    private short type;

    /**
     * Select-all toggle; updateSelectedCount recomputes it as count >= mediaCount.
     */
    private boolean allSelected;

    private ActionItem deleteMenuItem;
    private IconImageBinder selectAllMenuItem;
    /**
     * When true, every media cell is masked and ignores taps.
     */
    private boolean selectionDisabled;

    private RecyclerView recyclerView;

    /**
     * In pick mode, taps return media to LocalGalleryActivity instead of opening the player or
     * viewer.
     */
    private boolean pickMode;
    private LocalGalleryActivity activity;
    private View bottomContainer;
    private TextView selectedCountView;
    private View nextView;
    /**
     * Result of the last countSelectedMedia call; bind reads it to mask unchecked cells once the
     * pick limit is reached.
     */
    private int selectedCount;

    /**
     * True from createView until onDestroy; before that, adapter notifications are skipped and
     * rows are only stored.
     */
    private boolean viewCreated;
    /**
     * Set when showEmptyState runs before the view exists, so onResume shows the empty state
     * later.
     */
    private boolean pendingRefresh;

    /**
     * Flat display list in adapter order: each DateHeader is followed directly by all its
     * GalleryItem children.
     */
    private final List<Item> items = new ArrayList<>();
    private GalleryAdapter adapter;
    private GridLayoutManager layoutManager;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * Number of media entries added and not yet removed; select-all compares against it.
     */
    private int mediaCount = 0;
    private TextView stickyDateView;
    private SelectionListener selectionListener;
    private DeleteTask deleteTask;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat shortDateFormat;
    /**
     * Handler on the del HandlerThread started in onCreate; DeleteTask posts its file deletions
     * here.
     */
    private Handler workHandler;
    public static final String FILE_NAME_EXTRA = "fileName";
    public static final String DELETE_FILE_ACTION = "com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file";

    private boolean isVideoPath(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null && mime.startsWith("video/");
    }

    /**
     * Handles the local DELETE_FILE_ACTION broadcast by removing the entry whose media name equals
     * the fileName extra; empty names are ignored. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DELETE_FILE_ACTION.equals(intent.getAction())) {
                String fileName = intent.getStringExtra(FILE_NAME_EXTRA);
                if (!TextUtils.isEmpty(fileName)) {
                    removeFileByName(fileName);
                }
            }
        }
    };

    public LocalGalleryFragment() {
    }

    private void onVideoEmptyActionClick(View v) {
        // Posts true on the close_bottom_drawer bus channel before finishing the activity.
        LiveDataBus.getInstance().with("close_bottom_drawer", Boolean.class).postValue(true);
        activity.finish();
    }

    private void onPhotoEmptyActionClick(View v) {
        LiveDataBus.getInstance().with("close_bottom_drawer", Boolean.class).postValue(true);
        activity.finish();
    }

    /**
     * The bundle is read in onCreate for type (short), pick (boolean) and maxPublishPictureCount
     * (int).
     */
    public static LocalGalleryFragment newInstance(Bundle bundle) {
        LocalGalleryFragment fragment = new LocalGalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only in photo pick mode: gathers checked media in list order and hands them to the activity
     * as an array; header rows are skipped even when checked.
     */
    private void pickSelectedItems() {
        if (!pickMode || type != 1) {
            return;
        }

        List<DBLocalMediaItem> mediaItems = new ArrayList<>();
        for (Item item : items) {
            if (item.viewType != VIEW_TYPE_ITEM) {
                continue;
            }
            if (!item.checked) {
                continue;
            }
            mediaItems.add(((GalleryItem) item).media);
        }
        DBLocalMediaItem[] items = new DBLocalMediaItem[mediaItems.size()];
        activity.returnSelectedItems(mediaItems.toArray(items));
    }

    /**
     * Schedules a rebind of every unchecked media row, so its white mask follows the current
     * selected count against the pick limit.
     */
    private void notifyUncheckedMediaChanged(GalleryItem item) {
        for (int child = 0; child < items.size(); child++) {
            Item childItem = items.get(child);
            if (childItem.viewType != VIEW_TYPE_ITEM) {
                continue;
            }
            if (childItem.checked) {
                continue;
            }
            adapter.notifyItemChanged(child);
        }
    }

    /**
     * Hides the grid, shows a full-screen empty message with a connect-device action and notifies
     * the listener. Before the view exists it only defers this to onResume.
     */
    public void showEmptyState() {
        if (viewCreated) {
            recyclerView.setVisibility(View.GONE);
            if (type == 0) {
                showFullScreenEmptyError(ContextCompat.getDrawable(requireContext(), R.mipmap.ic_content_empty), String.format(Locale.getDefault(), getString(R.string.local_gallery_empty_tips), getString(R.string.video)), null, getString(R.string.connect_device), v -> onVideoEmptyActionClick(v));
            } else {
                showFullScreenEmptyError(ContextCompat.getDrawable(requireContext(), R.mipmap.ic_content_empty), String.format(Locale.getDefault(), getString(R.string.local_gallery_empty_tips), getString(R.string.photo)), null, getString(R.string.connect_device), v -> onPhotoEmptyActionClick(v));
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Appends one media entry, opening a new DateHeader whenever its date label differs from the
     * last header's. Grouping relies on callers adding media sorted by date: Mar 3, Mar 3, Mar 2
     * gives [H Mar 3, a, b, H Mar 2, c], but Mar 3, Mar 2, Mar 3 gives three headers.
     */
    public void addMediaItem(DBLocalMediaItem item, boolean checked) {
        if (item == null) {
            return;
        }
        ++mediaCount;
        hideFullScreenError();
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        DateHeader lastChild = null;
        // The last entry is always a GalleryItem, because a header is only added right before its
        // first child and is removed with its last one.
        if (items.size() > 0) {
            GalleryItem last = (GalleryItem) items.get(items.size() - 1);
            lastChild = last.header;
        }

        DateHeader header = new DateHeader(new Date(item.getCreateTimeStamp()));
        String lastTips = header.getLabel();
        String lastHeaderTips = lastChild != null ? lastChild.getLabel() : null;
        if (lastChild == null || !lastTips.equals(lastHeaderTips)) {
            items.add(header);
            if (viewCreated) {
                adapter.notifyItemInserted(items.size() - 1);
            }
            lastChild = header;
        }
        // The GalleryItem constructor registers the item with its header before the item is added
        // to the list.
        GalleryItem galleryItem = new GalleryItem(lastChild, item);
        items.add(galleryItem);
        // Called after adding, so the header's indexOf lookup finds its row; this also refreshes
        // the header flag and the selected count.
        galleryItem.setChecked(checked);
        if (viewCreated) {
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    public void checkEmptyState() {
        if (items.size() <= 0) {
            showEmptyState();
        } else {
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
    }

    /**
     * Collects checked media into the list the DeleteTask will use. deleteAll stays true only when
     * no media entry is unchecked, and it picks between the all and the selected message for
     * videos (type 0) or photos.
     */
    public void showDeleteConfirm() {
        boolean deleteAll = true;
        final List<DBLocalMediaItem> selectedList = new ArrayList<>();
        for (Item item : items) {
            if (item.viewType != VIEW_TYPE_ITEM) {
                continue;
            }
            if (item.checked) {
                selectedList.add(((GalleryItem) item).media);
            } else {
                if (deleteAll) {
                    deleteAll = false;
                }
            }
        }
        ActionDialog deleteDialog = new ActionDialog(getContext());
        deleteDialog.setMessage(getString(type == 0 ? (deleteAll ? R.string.delete_all_video_reminder : R.string.delete_select_video_reminder) : (deleteAll ? R.string.delete_all_photo_reminder : R.string.delete_select_photo_reminder)));
        deleteDialog.setLeftButton(getString(R.string.cancel), null);
        deleteDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select mode ends before deletion starts; the task keeps its own selectedList, so
                // later check changes do not affect it.
                activity.exitSelectMode();
                deleteTask = new DeleteTask(selectedList);
                deleteTask.start();
            }
        });
        deleteDialog.show();
    }

    /**
     * Removes the first media entry with this file name, with position ending as its index in
     * items. When it is its header's only child, the header sits at position - 1 and both rows go:
     * in [H, a, H2, b], removing b removes indexes 2 and 3. Otherwise only the child row is
     * removed.
     */
    public void removeFileByName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        int position = -1;
        GalleryItem waitRemoveItem = null;
        for (Item itemModel : items) {
            position++;
            if (itemModel.viewType != VIEW_TYPE_ITEM) {
                continue;
            }
            GalleryItem item = (GalleryItem) itemModel;
            if (fileName.equals(item.media.getName())) {
                waitRemoveItem = item;
                break;
            }
        }
        if (waitRemoveItem != null) {
            items.remove(waitRemoveItem);
            // Clamped so the count never goes below zero.
            mediaCount = mediaCount > 0 ? mediaCount - 1 : 0;
            if (waitRemoveItem.header.getChildCount() == 1) {
                items.remove(waitRemoveItem.header);
                adapter.notifyItemRangeRemoved(position - 1, 2);
            } else {
                waitRemoveItem.header.removeChild(waitRemoveItem);
                adapter.notifyItemRemoved(position);
            }
            if (items.size() <= 0) {
                showEmptyState();
            }
        }
    }

    /**
     * Rebinds all rows so each cell adds or drops the white mask.
     */
    public void setSelectionDisabled(boolean disabled) {
        selectionDisabled = disabled;
        if (viewCreated) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts checked media and stores the result in selectedCount. A checked header stands for all
     * its children, whose rows are then skipped. For [H(2, checked), a, b, H2(3), c checked, d,
     * e], index 0 adds 2 and jumps past a and b, index 3 adds nothing, and c adds 1, giving 3.
     * This relies on a header being checked only when all its children are.
     */
    public int countSelectedMedia() {
        selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.viewType == VIEW_TYPE_HEADER) {
                if (item.checked) {
                    int headerChildCount = ((DateHeader) item).getChildCount();
                    selectedCount += headerChildCount;
                    // skip the children of a fully checked header
                    i += headerChildCount;
                }
            } else {
                if (item.checked) {
                    ++selectedCount;
                }
            }
        }
        return selectedCount;
    }

    /**
     * Both formats are built on the first label request from string resources and reused
     * afterwards.
     */
    public void initDateFormats() {
        if (fullDateFormat == null) {
            fullDateFormat = new SimpleDateFormat(BaseApplication.getAppContext().getString(R.string.date_format_yyyyMMdd), Locale.ENGLISH);
            shortDateFormat = new SimpleDateFormat(BaseApplication.getAppContext().getString(R.string.date_format_MMdd), Locale.ENGLISH);
        }
    }

    /**
     * Finds the views, creates the menu items and sets up the grid; the adapter is created here,
     * so this must run before any adapter notification.
     */
    public void initViews(View view) {

        bottomContainer = view.findViewById(R.id.bottom_container);
        selectedCountView = view.findViewById(R.id.selected_count);
        nextView = view.findViewById(R.id.next);
        nextView.setOnClickListener(v -> {
            onNextClick(v);
        });
        stickyDateView = view.findViewById(R.id.stick_date);
        recyclerView = view.findViewById(R.id.list);

        selectAllMenuItem = new IconImageBinder(R.drawable.ic_nav_all_select);
        deleteMenuItem = new ActionItem(R.drawable.ic_nav_del, R.string.delete, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });

        // Three columns; header rows take all three spans, so each date starts on a new row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adapter.getItemViewType(i) == VIEW_TYPE_HEADER) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingDecoration());
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);

        // Copies the content description of the view under the list's top-left corner into the
        // sticky date label when it differs.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                View view = recyclerView.findChildViewUnder(0, 0);
                if (view != null) {
                    if (view.getContentDescription() != null) {
                        if (!TextUtils.equals(stickyDateView.getText(), view.getContentDescription())) {
                            stickyDateView.setText(view.getContentDescription());
                        }
                    }
                }

                View realView = recyclerView.findChildViewUnder(0, stickyDateView.getHeight() + 1);
                if (realView != null) {
                    if (realView.getTag() != null) {
                        int tagValue = (int) realView.getTag();
                        int rectTop = realView.getTop();
                    }
                }
            }
        });
    }

    /**
     * Flips select-all and applies it to every entry, headers included, which keeps header flags
     * consistent with countSelectedMedia; the count passed on is mediaCount or 0.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        for (Item item : items) {
            item.checked = allSelected;
        }
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
        updateSelectedCount(allSelected ? mediaCount : 0);
    }

    /**
     * Inflates into root, builds the list and fetches the activity and media service. Media added
     * before this was stored without notifications; once viewCreated is true, later changes notify
     * the adapter. In photo pick mode, an existing selection is shown at once.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_gallery, root, true);
        initViews(view);
        activity = (LocalGalleryActivity) getActivity();
        mediaService = LocalMediaService.getInstance(getContext());

        viewCreated = true;
        if (pickMode && type == 1) {
            int count = countSelectedMedia();
            if (count > 0) {
                updateSelectedCount(count);
            }
        }
    }

    /**
     * Needs a created view and at least one entry. Select-all starts unhighlighted and delete
     * disabled. Cancelling clears every check, re-enables scrolling and tells the listener; all
     * rows are rebound so checkboxes appear or vanish.
     */
    public void enterSelectMode() {
        selectedCount = 0;
        if (!viewCreated) {
            return;
        }

        if (items.size() <= 0) {
            return;
        }
        activity.setScrollEnabled(false);
        deleteMenuItem.setEnabled(false);
        selectAllMenuItem.setIconRes(R.drawable.ic_nav_all_select);
        activity.enterSelectMode(getString(R.string.select_item), new SelectModeCallback() {
            @Override
            public void onCancel() {
                activity.setScrollEnabled(true);
                allSelected = false;
                for (Item item : items) {
                    item.checked = false;
                }
                if (items.size() > 0) {
                    adapter.notifyItemRangeChanged(0, items.size());
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionCleared();
                    selectionListener.onSelectionChanged();
                }
            }

            @Override
            public void onSelectAll() {
                toggleSelectAll();
            }
        }, selectAllMenuItem, deleteMenuItem);
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * Shows count checked media. In photo pick mode it toggles the bottom bar with count and
     * limit, and in video pick mode it does nothing. Otherwise it acts only in select mode: the
     * select-all icon highlights once count reaches mediaCount, delete is enabled for count > 0,
     * and the title shows the plural count.
     */
    public void updateSelectedCount(int count) {
        if (!viewCreated) {
            return;
        }
        if (pickMode) {
            if (type == 0) {
                return;
            }
            if (count > 0) {
                bottomContainer.setVisibility(View.VISIBLE);
                selectedCountView.setText(getString(R.string.gallery_selected_count, count, maxSelectCount));
                activity.setVideoFragmentMode(true);
            } else {
                bottomContainer.setVisibility(View.GONE);
                activity.setVideoFragmentMode(false);
            }
            return;
        }
        if (!activity.isSelectMode()) {
            return;
        }

        allSelected = count >= mediaCount;
        selectAllMenuItem.setIconRes(allSelected ? R.drawable.ic_nav_all_select_highlight : R.drawable.ic_nav_all_select);
        deleteMenuItem.setEnabled(count > 0 ? true : false);
        activity.setSelectModeTitle(count > 0 ? activity.getResources().getQuantityString(R.plurals.selectedNumberOfItems, count, count) : activity.getString(R.string.select_item));
    }

    /**
     * Applies the selection returned by the photo viewer (request 1). selected_files holds indexes
     * counted over media rows only, numbered as in onClick. Headers are first marked checked, then
     * any unchecked child clears its header; this works because children always follow their
     * header.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            final ArrayList<Integer> selectedItems = data.getIntegerArrayListExtra("selected_files");
            if (selectedItems != null) {
                int index = 0;
                for (Item item : items) {
                    if (item.viewType != VIEW_TYPE_ITEM) {
                        item.checked = true;
                        continue;
                    }
                    item.checked = selectedItems.contains(index);
                    if (!item.checked) {
                        ((GalleryItem) item).header.checked = false;
                    }
                    index++;
                }
                adapter.notifyDataSetChanged();
                selectedCount = selectedItems.size();
                updateSelectedCount(selectedCount);
            }
        }
    }

    /**
     * Saved state wins over arguments. Starts the worker thread for deletions and registers
     * deleteReceiver for delete broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getShort("type");
            pickMode = savedInstanceState.getBoolean("pick", false);
            maxSelectCount = savedInstanceState.getInt("maxPublishPictureCount");
        } else if (getArguments() != null) {
            type = getArguments().getShort("type");
            pickMode = getArguments().getBoolean("pick", false);
            maxSelectCount = getArguments().getInt("maxPublishPictureCount");
        }
        HandlerThread handlerThread = new HandlerThread("del");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction(DELETE_FILE_ACTION);
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(deleteReceiver, filter);
    }

    /**
     * quitSafely still runs messages that are already due before the worker thread stops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        workHandler.getLooper().quitSafely();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);
    }

    /**
     * Only the dialogs and the keep-screen-on flag are cleared here; the cancelled flag is left as
     * it is.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (deleteTask != null) {
            deleteTask.dismissDialogs();
        }
    }

    /**
     * Shows the empty state that was deferred while the view did not exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            showEmptyState();
            pendingRefresh = false;
        }
    }


    /**
     * Stores the same keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putShort("type", type);
        outState.putBoolean("pick", pickMode);
        outState.putInt("maxPublishPictureCount", maxSelectCount);
    }
    // ==== Selection actions ====

    private void onNextClick(View v) {
        pickSelectedItems();
    }

    /**
     * A media row; header is the DateHeader it was grouped under, which comes earlier in items.
     */
    public class GalleryItem extends Item {
        public DBLocalMediaItem media;
        public DateHeader header;

        public GalleryItem(DateHeader header, DBLocalMediaItem media) {
            viewType = VIEW_TYPE_ITEM;
            this.media = media;
            this.header = header;
            header.addChild(this);
        }

        /**
         * Sets this flag, then lets the header recompute its own flag, rebind and refresh the
         * selected count.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
            header.setChecked(checked);
        }
    }

    /**
     * Told when all checks are cleared and when the selection or empty state changes.
     */
    public interface SelectionListener {
        void onSelectionCleared();

        void onSelectionChanged();
    }

    public void appendMediaItem(DBLocalMediaItem item) {
        addMediaItem(item, false);
    }

    public boolean hasItems() {
        return items != null && items.size() != 0;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Date group row. checked means all children are checked; children keep insertion order, and
     * nowCalendar is taken when the header is created.
     */
    public class DateHeader extends Item {
        public Date date;
        Calendar itemCalendar;
        Calendar nowCalendar;
        public List<GalleryItem> children = new ArrayList<>();

        public DateHeader(Date date) {
            viewType = VIEW_TYPE_HEADER;
            this.date = date;
            itemCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
        }

        /**
         * Checking sets the header flag only if every child is now checked; unchecking always
         * clears it. The header row is then rebound and the count refreshed.
         */
        public void setChecked(boolean checked) {
            if (checked) {
                boolean allChecked = true;
                for (GalleryItem item : children) {
                    if (!item.checked) {
                        allChecked = false;
                        break;
                    }
                }
                this.checked = allChecked;
            } else {
                this.checked = false;
            }
            final int index = items.indexOf(this);
            if (viewCreated) {
                adapter.notifyItemChanged(index);
            }
            updateSelectedCount(countSelectedMedia());
        }

        /**
         * Dates in the same year as nowCalendar use the short month-day format and other years the
         * full format; a null date gives a dash placeholder.
         */
        public String getLabel() {
            initDateFormats();
            if (date != null) {
                itemCalendar.setTime(date);
                if (itemCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                    return shortDateFormat.format(date);
                } else {
                    return fullDateFormat.format(date);
                }
            }
            return "----";
        }

        /**
         * Sets every child to the opposite of the header's current flag, then rebinds the header
         * plus the getChildCount() rows after it, which are its children.
         */
        public void toggleChecked() {
            if (checked) {
                for (GalleryItem child : children) {
                    child.checked = false;
                }
                checked = false;
            } else {
                for (GalleryItem child : children) {
                    child.checked = true;
                }
                checked = true;
            }
            final int index = items.indexOf(this);
            if (viewCreated) {
                adapter.notifyItemRangeChanged(index, getChildCount() + 1);
            }
            updateSelectedCount(countSelectedMedia());
        }

        public void addChild(GalleryItem item) {
            children.add(item);
        }

        public int getChildCount() {
            return children.size();
        }

        public void removeChild(GalleryItem item) {
            children.remove(item);
        }
    }

    /**
     * Base list entry: viewType is VIEW_TYPE_HEADER or VIEW_TYPE_ITEM, and checked is per entry.
     */
    public class Item {
        public int viewType;
        public boolean checked;
    }

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

        /**
         * Index of the header a media row belongs to; itemPosition must be a media row for the
         * cast to hold.
         */
        public int getHeaderPosition(int itemPosition) {
            GalleryItem child = (GalleryItem) items.get(itemPosition);
            return items.indexOf(child.header);
        }

        /**
         * Header rows use the label layout, all other rows the media cell layout.
         */
        @NonNull
        @Override
        public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list_label, parent, false));
            }
            return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }
    }

    // ==== ViewHolder Class ====
    class GalleryViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        TextView dateText;
        TextView timeText;
        ImageView imageView;
        CheckBox checkBox;

        /**
         * The entry last bound; the click and check handlers act on it.
         */
        Item item;

        View whiteMask;

        View optionArea;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
            imageView = itemView.findViewById(R.id.image);
            optionArea = itemView.findViewById(R.id.file_option_area);
            timeText = itemView.findViewById(R.id.time);
            checkBox = itemView.findViewById(R.id.selector);
            whiteMask = itemView.findViewById(R.id.white_mask);
        }

        /**
         * For headers, the label is also stored as content description for the sticky date. Media
         * rows show the capture time for videos (type 0), load the file thumbnail, and show the
         * checkbox in select mode or photo pick mode.
         */
        public void bind(Item item) {
            this.item = item;
            if (item.viewType == VIEW_TYPE_HEADER) {
                String text = ((DateHeader) item).getLabel();
                dateText.setText(text);
                dateText.setTag(VIEW_TYPE_HEADER);
                dateText.setContentDescription(text);
            } else {
                itemView.setTag(VIEW_TYPE_ITEM);
                // The listener is set before setChecked, but onCheckedChanged ignores states equal
                // to item.checked, so rebinding does not re-apply the selection.
                checkBox.setOnCheckedChangeListener(this);
                if (type == 0) {
                    Date mediaItempDate = new Date(((GalleryItem) item).media.getCreateTimeStamp());
                    timeText.setText(timeFormat.format(mediaItempDate));
                } else {
                    timeText.setVisibility(View.GONE);
                }
                String path = ((GalleryItem) item).media.getPath();
                ImageLoader2.loadFile(imageView, new File(path), ImageLoader2.defaultImage);
                if (activity.isSelectMode() || (pickMode && type == 1)) {
                    optionArea.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.checked);
                } else {
                    optionArea.setVisibility(View.GONE);
                }
                if (pickMode && type == 1) {
                    optionArea.setOnClickListener(this);
                }
                // Masks and disables a cell when selection is disabled or, in photo pick mode,
                // when it is unchecked and the limit is reached; with max 9 and 9 checked, every
                // unchecked cell is masked.
                if (selectionDisabled || (pickMode && type == 1 && !item.checked && selectedCount >= maxSelectCount)) {
                    whiteMask.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(null);
                } else {
                    whiteMask.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                }
            }
        }

        /**
         * Applies a check change to the media entry. In photo pick mode, crossing the limit
         * changes which cells are masked, so unchecked rows are rebound: checking at max - 1
         * reaches the limit, and unchecking at max leaves it.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item.viewType == VIEW_TYPE_ITEM && item.checked != isChecked) {
                if (pickMode && type == 1) {
                    int count = countSelectedMedia();
                    if (isChecked && count == maxSelectCount - 1) {
                        ((GalleryItem) item).setChecked(isChecked);
                        notifyUncheckedMediaChanged((GalleryItem) item);
                    } else {
                        if (!isChecked && count == maxSelectCount) {
                            notifyUncheckedMediaChanged((GalleryItem) item);
                            ((GalleryItem) item).setChecked(isChecked);
                        } else {
                            ((GalleryItem) item).setChecked(isChecked);
                        }
                    }
                } else {
                    ((GalleryItem) item).setChecked(isChecked);
                }

            }
        }

        /**
         * The option area toggles the checkbox in photo pick mode and refuses new checks once
         * countSelectedMedia reaches the limit. A tap on the cell toggles it in select mode;
         * otherwise it opens the viewer for a result (photo pick), returns the media at once
         * (video pick), plays a video or opens the photo viewer.
         */
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.file_option_area) {
                if (pickMode && type == 1) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        int count = countSelectedMedia();
                        if (count < maxSelectCount) {
                            checkBox.setChecked(true);
                        } else {
                            showSnack(getString(R.string.gallery_selected_max_limit, maxSelectCount));
                        }
                    }
                }
                return;
            }

            if (item.viewType != VIEW_TYPE_ITEM) {
                return;
            }

            if (selectionDisabled) {
                return;
            }
            if (activity.isSelectMode()) {
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                if (pickMode) {
                    if (type == 1) {
                        // Passes all media names, the tapped item's index and the indexes of
                        // checked media; onActivityResult maps results back using the same
                        // numbering.
                        DBLocalMediaItem item = ((GalleryItem) this.item).media;
                        ArrayList<String> photos = new ArrayList<>();
                        int activePos = 0;
                        int position = 0;
                        ArrayList<Integer> selectedItems = new ArrayList<>();
                        for (Item itemModel : items) {
                            if (itemModel.viewType != VIEW_TYPE_ITEM) {
                                continue;
                            }
                            String path = ((GalleryItem) itemModel).media.getName();
                            photos.add(path);
                            // Matched by name, so with duplicate names the last match sets the
                            // start index.
                            if (path.equals(item.getName())) {
                                activePos = position;
                            }
                            if (itemModel.checked) {
                                selectedItems.add(position);
                            }

                            position++;
                        }
                        Bundle args = new Bundle();
                        args.putStringArrayList("file_list", photos);
                        args.putInt("file_pos", activePos);
                        args.putIntegerArrayList("selected_files", selectedItems);
                        args.putInt("select_max_files", maxSelectCount);
                        RouteNavigator.navigateToForResult("/app_second/photoviewer", activity, args, 1);
                    } else {
                        activity.returnSelectedItems(((GalleryItem) item).media);
                    }
                } else {
                    DBLocalMediaItem mItem = ((GalleryItem) item).media;
                    if (mItem.getType() == 0) {

                        // Videos with a size of 0 or less get a snack instead of opening the
                        // player.
                        if (mItem.getSize() <= 0) {
                            activity.showSnack(getString(R.string.illegal_video));
                        } else {
                            Bundle args = new Bundle();
                            args.putString("loacl_mediaItem", JSON.toJSONString(mItem));
                            RouteNavigator.navigateToWithBundle("/app_second/videoplayer", getActivity(), args);
                        }
                    } else if (mItem.getType() == 1) {
                        ArrayList<String> photos = new ArrayList<>();
                        int activePos = 0;
                        int position = 0;
                        for (Item itemModel : items) {
                            if (itemModel.viewType != VIEW_TYPE_ITEM) {
                                continue;
                            }
                            String path = ((GalleryItem) itemModel).media.getName();
                            photos.add(path);
                            if(path.equals(mItem.getName())){
                                activePos = position;
                            }
                            position++;
                        }
                        Bundle args = new Bundle();
                        args.putStringArrayList("file_list", photos);
                        args.putInt("file_pos", activePos);
                        RouteNavigator.navigateToWithBundle("/app_second/photoviewer", getActivity(), args);
                    }

                }
            }
        }
    }

    /**
     * Spacing between media cells of the same row, plus a bottom gap; header rows get no offsets.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration() {
            spacing = (int) DensityUtils.dpToPx(getResources(), 5);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int spanCount = layoutManager.getSpanCount();
            int actualPosition = parent.getChildAdapterPosition(view);
            // With spacing 15 px and 3 columns, the total is 30 and equal is 10. The column is the
            // row's offset after its header, mod 3, so left is 0, 5, 10 and right 10, 5, 0. Each
            // gap between neighbours is 15 px, and every cell gives up 10 px.
            int totalSpaceWidth = spacing * (spanCount - 1);
            int equalSpaceWidth = totalSpaceWidth / spanCount;
            int viewType = adapter.getItemViewType(position);
            if (viewType == VIEW_TYPE_ITEM) {
                outRect.left = equalSpaceWidth * ((actualPosition - adapter.getHeaderPosition(actualPosition) - 1) % spanCount) / (spanCount - 1);
                outRect.right = equalSpaceWidth - outRect.left;
                outRect.top = 0;
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Deletes a fixed list of media one at a time. deleteAt posts a DeleteTaskRunnable to
     * workHandler; its result returns through onItemDeleted, which advances the progress and posts
     * the next. Closing the progress dialog sets cancelled, which pauses the chain at the next
     * callback.
     */
    public class DeleteTask {
        // outer fragment, used by the worker runnables
        final LocalGalleryFragment fragment = LocalGalleryFragment.this;

        final private List<DBLocalMediaItem> items;

        /**
         * Index of the item posted last.
         */
        private int position;
        private boolean cancelled;
        /**
         * True while a posted deletion has not reported back; decides whether onCancelled restarts
         * the chain itself.
         */
        private boolean inFlight;

        public DeleteTask(List<DBLocalMediaItem> items) {
            this.items = items;
        }

        private HorizontalProgressDialog progressDialog;
        private ActionDialog cancelDialog;

        /**
         * The user declined to cancel. The flag is cleared. If the last posted item already
         * finished, work continues with the next one; otherwise its callback continues the work.
         */
        private void onCancelled() {
            cancelled = false;
            if (!inFlight) {
                onItemDeleted(position);
            }
        }

        /**
         * Runs after item position finished, deleted or not. With 4 items and position 0, position
         * becomes 1, percent 25 and the text (1/4), since the field still holds 0; index 1 is then
         * posted. While cancelled, the chain pauses here.
         */
        final void onItemDeleted(int position) {
            inFlight = false;
            if (cancelled) {
                return;
            }
            position++;
            int percent = position * 100 / items.size();
            progressDialog.setPercentAndProgress(progressText(), percent);
            deleteAt(position);
        }

        public void dismissDialogs() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (cancelDialog != null && cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
            recyclerView.setKeepScreenOn(false);
        }

        /**
         * An empty list does nothing and shows no dialog. Closing the progress dialog pauses the
         * work and asks: the left button or back resumes, the right button dismisses the progress
         * dialog and leaves the task stopped.
         */
        public void start() {
            if (items.size() <= 0) {
                return;
            }
            cancelled = false;
            progressDialog = new HorizontalProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.deleteing));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    cancelled = true;
                    recyclerView.setKeepScreenOn(false);
                    cancelDialog = new ActionDialog(getActivity());
                    cancelDialog.setMessage(getString(R.string.delete_cancel_confirm));
                    cancelDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancelled();
                        }
                    });
                    cancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                        }
                    });
                    cancelDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onCancelled();
                        }
                    });
                    cancelDialog.show();
                }
            });
            progressDialog.show();
            deleteAt(0);
            // Keeps the screen on while deletions run; cleared on close and in dismissDialogs.
            recyclerView.setKeepScreenOn(true);
        }

        /**
         * Past the end, it dismisses the progress dialog and reports success; otherwise it records
         * the index and posts that item's deletion.
         */
        public void deleteAt(int position) {
            if (cancelled) {
                return;
            }
            if (position >= items.size()) {
                progressDialog.dismiss();
                activity.showSnack(getString(R.string.delete_success));
                return;
            }
            this.position = position;

            DBLocalMediaItem item = items.get(position);
            inFlight = true;
            workHandler.post(new DeleteTaskRunnable(this, item, position));
        }

        /**
         * Uses the field position, the last posted index, plus one.
         */
        public String progressText() {
            return "(" + (position + 1) + "/" + items.size() + ")";
        }
    }
}
