/*
 * Shows recording time parts as a horizontal strip of TimeRuleView items and keeps the time under
 * the screen's centre line, at halfWidth, in step with two listeners. setDayData or setPlayData
 * fills the adapter from dayGroups, a list of day keys with their parts, and then places a start
 * time on the centre line. While a finger drags, scrollToCenter(true) only reports the time under
 * the centre to timeScrollListener. When scrolling stops, more days may be loaded at either end,
 * then scrollToCenter(false) snaps to the nearest unit and tells timeChangeListener when one is
 * set. currentIndex and currentTime keep the last snapped part and time, and updateForNode
 * advances from them.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.TimePart;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.adapter.TimeRuleAdapter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class TimelineRecyclerView extends RecyclerView {

    private static final String TAG = TimelineRecyclerView.class.getSimpleName();
    /**
     * Width in pixels of one time unit; calcTotalWidth, seekTo and updateForNode multiply unit
     * counts by it. As a field initializer it is set before the constructor body calls
     * setupLayout.
     */
    public final int unitGap = (int) getResources().getDimension(R.dimen.dc_timeline_unit_gap);
    TimeRuleAdapter adapter;
    List<TimePart> timeParts;
    LinearLayoutManager layoutManager;
    /**
     * Handed to each adapter only when setTimeParts or setPlayData creates it, so setRectHeight
     * must be called before those to take effect.
     */
    int rectHeight;
    /**
     * Half the display width: the x position of the centre line that marks the selected time, the
     * edge spacing and the preload distance.
     */
    int halfWidth;
    Date currentTime;
    /**
     * Seconds per unit of width; adjacent days are loaded on idle only while it is 60.
     */
    int unitSeconds = 60;
    int scrollState;
    /**
     * With nextIndex, marks the earliest and latest days of dayGroups that getPreList and
     * getNextList have added.
     */
    int preStartIndex = 0;
    int nextIndex = 0;
    /**
     * Running sum of widths added by getPreList and getNextList: half the first day's width plus
     * each further day's full width.
     */
    int scrollOffsetTotal = 0;
    /**
     * Adapter position of the part under the centre line, set together with currentTime by
     * snapToRule; updateForNode reads both.
     */
    int currentIndex = 0;
    /**
     * Each pair holds a day key in yyyyMMdd form, which getPartsForDate matches on, and that day's
     * parts, in the order the caller supplies.
     */
    private List<Pair<String, List<TimePart>>> dayGroups = new ArrayList<>();
    TimeChangeListener timeChangeListener;
    TimeScrollListener timeScrollListener;

    public TimelineRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public TimelineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    private void setupLayout() {
        halfWidth = CalveRelUtils.getDisplayWidth(getContext()) / 2;
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (dayGroups != null && unitSeconds == 60) { // 仅支持分段分钟视图
                            loadAdjacentParts();
                        }
                        scrollToCenter(false);
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (timeScrollListener != null) {
                        scrollToCenter(true);
                    }
                }
            }
        });
    }

    /**
     * Returns the node at the first key at or after the date, or null when the date is before the
     * earliest key or after the latest one. Keys compare as yyyyMMdd-HHmmss strings, whose text
     * order is time order. The map must not be empty, since the first key is read before any size
     * check.
     */
    private HisiFileNode findNodeAtTime(Date currentDate, ArrayMap<String, HisiFileNode> hisiFileNodes) {
        List<String> timeList = new ArrayList(hisiFileNodes.keySet());
        Collections.sort(timeList);
        if (timeList.get(0).compareTo(DateUtils.format(currentDate, "yyyyMMdd-HHmmss")) > 0) {
            return null;
        }
        for (int i = 0; i < timeList.size(); i++) {
            if (timeList.get(i).compareTo(DateUtils.format(currentDate, "yyyyMMdd-HHmmss")) >= 0) {
                // An exact key match is the same entry found at index i, so both returns give the
                // node at the first key not earlier than the date.
                HisiFileNode hisiFileNode = hisiFileNodes.get(DateUtils.format(currentDate, "yyyyMMdd-HHmmss"));
                if (hisiFileNode != null) {
                    return hisiFileNode;
                }
                return hisiFileNodes.get(timeList.get(Math.min(i, timeList.size() - 1)));
            }
        }
        return null;
    }

    /**
     * Works out which unit of the rule is under the centre line and moves the selection on to the
     * next part when the centre lies in this rule's trailing gap or its last half unit. Then it
     * either scrolls by the rounding remainder and reports through timeChangeListener or, with
     * onlyShowTime or no change listener, only reports through timeScrollListener. A null view
     * does nothing.
     */
    private void snapToRule(TimeRuleView view, int rulePosition, boolean onlyShowTime) {
        if (view != null) {
            TimePart timePart = view.getTimePart();
            // Distance from the rule's left edge to the centre line, measured from x 0 for a rule
            // with a left gap; with halfWidth 540 and a left edge at 295 it is 245.
            int viewLeftFromHalfWidth = (view.hasLeftGap() ? 0 : halfWidth) - view.getLeft();
            // Rounds to the nearest unit: with unitGap 20, 245 / 20 = 12.25 gives 12, so scoreTo
            // is 240 and the later scrollBy moves by -5.
            int unitPosition = Math.round((float) viewLeftFromHalfWidth / view.getUnitGap());
            int scoreTo = view.getUnitGap() * unitPosition;
            LogUtils.e(TAG, "scoreTo:" + scoreTo + "time part:" + timePart.toString() +
                    "left:" + viewLeftFromHalfWidth + " view.getRuleWidth():" + view.getRuleWidth());
            currentIndex = rulePosition;
            currentTime = view.getTimeAt(unitPosition);
            // fix时间时间轴范围
            if (currentTime.getTime() > view.getTimePart().getEndTime().getTime()) {
                currentTime = view.getTimePart().getEndTime();
            }
            // The centre is inside the gap after the rule: past half the gap it snaps to the start
            // of the next part, otherwise to this part's end.
            if (view.isHasGap() && viewLeftFromHalfWidth > view.getRuleWidth()) {
                boolean isNext = viewLeftFromHalfWidth > view.getRuleWidth() + (view.getGapWidth() >> 1);
                scoreTo = isNext ? view.getRuleWidthAndGap() : view.getRuleWidth();
                currentTime = view.getTimePart().getEndTime();
                if (isNext && rulePosition + 1 < adapter.getItemCount()) {
                    currentTime = adapter.getTimeParts().get(rulePosition + 1).getStartTime();
                    timePart = adapter.getTimeParts().get(rulePosition + 1);
                    currentIndex = rulePosition + 1;
                }
            }
            // A rule exactly one unit wide with the centre past its middle counts as the next
            // part; scoreTo is left unchanged here.
            if (!view.isHasGap() && viewLeftFromHalfWidth > view.getRuleWidth() >> 1
                    && view.getRuleWidth() == view.getUnitGap()) {
                if (rulePosition + 1 < adapter.getItemCount()) {
                    currentTime = adapter.getTimeParts().get(rulePosition + 1).getStartTime();
                    timePart = adapter.getTimeParts().get(rulePosition + 1);
                    currentIndex = rulePosition + 1;
                }
            }
            // Also moves on when less than half a unit of the rule remains right of the centre,
            // e.g. rule width 200, distance 195 and unitGap 20 leave 5, under 10.
            if (!view.isHasGap() && view.getRuleWidth() - viewLeftFromHalfWidth < view.getUnitGap() / 2) {
                if (rulePosition + 1 < adapter.getItemCount()) {
                    currentTime = adapter.getTimeParts().get(rulePosition + 1).getStartTime();
                    timePart = adapter.getTimeParts().get(rulePosition + 1);
                    currentIndex = rulePosition + 1;
                }
            }
            // 限制修改时间轴，
            if (timeChangeListener != null && !onlyShowTime) {
                // The listener gets a new Date, so it cannot change currentTime through the passed
                // object.
                scrollBy(scoreTo - viewLeftFromHalfWidth, 0);
                timeChangeListener.onTimeChanged(new Date(currentTime.getTime()), currentIndex, timePart);
            } else if (timeScrollListener != null) {
                timeScrollListener.onTimeScroll(currentTime, timePart);
            }
        }
    }

    /**
     * Prepends earlier days when the scroll offset is under one screen width (2 × halfWidth) from
     * the start, and appends later days when the distance left to the end is under one screen
     * width. Each side adds to the list returned by adapter.getTimeParts() and then notifies the
     * inserted range.
     */
    void loadAdjacentParts() {
        // load next or pre part
        if (computeHorizontalScrollOffset() < halfWidth * 2 && preStartIndex > 0) {
            // Stepped back first because getPreList loads the day at the new index, and possibly
            // earlier ones.
            preStartIndex--;
            List<TimePart> preParts = getPreList();
            List<TimePart> dataParts = this.adapter.getTimeParts();
            dataParts.addAll(0, preParts);
            this.adapter.notifyItemRangeInserted(0, preParts.size());
        }
        if (computeHorizontalScrollRange() - computeHorizontalScrollExtent()
                - computeHorizontalScrollOffset() < halfWidth * 2 && nextIndex < dayGroups.size()) {
            // Stepped past the last loaded day; getNextList then loads it and every later day, and
            // returns nothing once the index reaches dayGroups.size().
            nextIndex++;
            List<TimePart> nextParts = getNextList();
            List<TimePart> dataParts = this.adapter.getTimeParts();
            dataParts.addAll(nextParts);
            // The appended range starts at the new size minus the number of parts added.
            this.adapter.notifyItemRangeInserted(this.adapter.getTimeParts().size() - nextParts.size(),
                    nextParts.size());
        }
    }

    /**
     * Parts of timeParts from start inclusive to end exclusive, in a new list.
     */
    List<TimePart> subParts(int start, int end) {
        List<TimePart> parts = new ArrayList<>();
        for (int i = start; i < end; i++) {
            parts.add(timeParts.get(i));
        }
        return parts;
    }

    /**
     * Finds the group whose yyyyMMdd key matches the date and returns that group's own list; an
     * unknown date gives a new empty list.
     */
    public List<TimePart> getPartsForDate(Date date) {
        String dateInString = DateUtils.format(date, "yyyyMMdd");
        for (int i = 0; i < dayGroups.size(); i++) {
            if (dayGroups.get(i).first.equals(dateInString)) {
                return dayGroups.get(i).second;
            }
        }
        return new ArrayList<>();
    }

    /**
     * 计算时间片总长度
     */
    public long calcTotalWidth(List<TimePart> timeParts) {
        // Each part adds its whole units times unitGap, plus its gap width when it has one; types
        // accepted by isCodeType5Or9 count 15-minute units instead. With unitSeconds 60 and
        // unitGap 20, a 10-minute part with no gap adds 200, and a 90-second part truncates to 1
        // unit. Null gives 0.
        long totalLength = 0;
        if (timeParts != null) {
            for (int i = 0; i < timeParts.size(); i++) {
                long timeSeconds = (timeParts.get(i).getEndTime().getTime()
                        - timeParts.get(i).getStartTime().getTime())
                        / (unitSeconds * 1000);
                if (CalveRelUtils.isCodeType5Or9(String.valueOf(timeParts.get(i).getType()))) {
                    timeSeconds = (timeParts.get(i).getEndTime().getTime()
                            - timeParts.get(i).getStartTime().getTime())
                            / (15 * 60 * 1000);
                }
                totalLength += timeSeconds * unitGap
                        + (timeParts.get(i).isHasGap() ? TimeRuleView.gapWidthForType(timeParts.get(i).getGapType()) : 0);
            }
        }
        return totalLength;
    }

    public void setDayData(Date date, List<Pair<String, List<TimePart>>> dateTimeParts, int unitSeconds,
                           ArrayMap<String, HisiFileNode> hisiFileNodes) {
        // setTimeParts must build timeParts from this date's group before seekTo searches it; only
        // that day is shown, while dayGroups keeps all days.
        this.dayGroups = dateTimeParts;
        this.unitSeconds = unitSeconds;
        setTimeParts(getPartsForDate(date), this.unitSeconds);
        seekTo(date, true, hisiFileNodes);
    }

    /**
     * Moves one unit while the current part still ends after nextDate; otherwise it crosses the
     * part's gap, adding one unit when more than the node's timelapse duration remains before the
     * part's end. currentTime and timeChangeListener must be set.
     */
    public void updateForNode(Date nextDate, HisiFileNode node) {
        if (adapter.getTimeParts().get(currentIndex).getEndTime().getTime() > nextDate.getTime()) {
            smoothScrollBy(unitGap, 0);
        } else {
            int gap = TimeRuleView.gapWidthForType(adapter.getTimeParts().get(currentIndex).getGapType());
            LogUtils.t(TAG, "nextDate:" + nextDate
                    + " gap:" + gap
                    + " endTime:" + adapter.getTimeParts().get(currentIndex).getEndTime().getTime()
                    + " current time:" + currentTime.getTime()
                    + " node duration :" + node.getDuration());
            if (adapter.getTimeParts().get(currentIndex).getEndTime().getTime() - currentTime.getTime() <= node.getDurationWithTimelapse()) {
                smoothScrollBy(gap, 0);
                // 处理由于gap间隔为零，无法找到正确index的下一个
                if (gap == 0) {
                    // A smoothScrollBy of zero does not move the strip, so the part two positions
                    // ahead is reported directly before scrolling one unit.
                    if (currentIndex + 2 < timeParts.size()) {
                        timeChangeListener.onTimeChanged(nextDate, currentIndex + 2, timeParts.get(currentIndex + 2));
                        smoothScrollBy(unitGap, 0);
                    }
                }
            } else {
                smoothScrollBy(gap + unitGap, 0);
            }
        }
    }

    /**
     * Walks from the first visible item to the first one whose right edge reaches the centre line,
     * the rule under the centre, and snaps to it. Every child must be a TimeRuleView for the
     * casts; if the walk runs past the laid-out views the lookup gives null and snapToRule does
     * nothing.
     */
    public void scrollToCenter(boolean onlyShowTime) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager != null) {
            int position = layoutManager.findFirstVisibleItemPosition();
            TimeRuleView firstItem = (TimeRuleView) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            while (firstItem != null && firstItem.getLeft() + firstItem.getWidth() < halfWidth) {
                firstItem = (TimeRuleView) layoutManager.findViewByPosition(++position);
            }
            snapToRule(firstItem, position, onlyShowTime);
        }
    }

    /**
     * Picks the first part containing the date whose type matches the node found at that time, or
     * any part when there is no node or its type is empty; position 0 is used when none matches.
     * It scrolls that point onto the centre line and reports it to timeChangeListener, which must
     * be set; currentIndex and currentTime are left unchanged.
     */
    public void seekTo(Date date, boolean isNext, ArrayMap<String, HisiFileNode> hisiFileNodes) {
        HisiFileNode hisiFileNode = findNodeAtTime(date, hisiFileNodes);
        String currentType = hisiFileNode == null ? "" : hisiFileNode.getType();
        int position = 0;
        for (int i = 0; i < timeParts.size(); i++) {
            // 时间落在两个片段交界处时取时间较大的那个
            if (date.getTime() >= timeParts.get(i).getStartTime().getTime()
                    && date.getTime() <= timeParts.get(i).getEndTime().getTime()
                    && (currentType.equals(String.valueOf(timeParts.get(i).getType())) || TextUtils.isEmpty(currentType))) {
                position = i;
                if (isNext && i + 1 < timeParts.size()) {
                    if (timeParts.get(i + 1).getStartTime().getTime() == date.getTime()) {
                        position = i + 1;
                    }
                }
                break;
            }
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager != null && getData().get(position) != null) {
            TimePart part = getData().get(position);
            long timeOfSeconds = (date.getTime() - part.getStartTime().getTime()) / (unitSeconds * 1000);
            if (CalveRelUtils.isCodeType5Or9(String.valueOf(part.getType()))) {
                // For these types the divisor depends on isNext: 300000 when true, 1800000 when
                // false.
                timeOfSeconds = (date.getTime() - part.getStartTime().getTime()) / (isNext ? 300000 : 1800000);
            }
            // A positive elapsed time shorter than one unit still counts as 1 unit, so the seek
            // lands past the part's start.
            if (timeOfSeconds <= 0 && date.getTime() - part.getStartTime().getTime() > 0) {
                timeOfSeconds = 1;
            }
            // The part's left edge goes timeWidth left of the centre: with timeWidth 200 and
            // halfWidth 540 the offset is 340, while position 0 uses -200.
            float timeWidth = timeOfSeconds * unitGap;
            // 第一个时间轴特殊处理
            layoutManager.scrollToPositionWithOffset(position,
                    (int) ((position == 0 ? timeWidth : timeWidth - halfWidth) * -1));
            timeChangeListener.onTimeChanged(date, position, part);
        }
    }

    /**
     * 滑动过程中获取下半个时间轴切分数据
     */
    List<TimePart> getNextList() {
        // Takes the day at nextIndex and every later day, leaving nextIndex on the last index.
        // scrollOffsetTotal grows by half the first day's width plus each later day's full width.
        // Returns an empty list when nextIndex is already past the end.
        List<TimePart> halfPartList = new ArrayList<>();
        // 切分下半时间数据
        if (nextIndex < dayGroups.size()) {
            // 下半数据时间轴
            halfPartList.addAll(0, dayGroups.get(nextIndex).second);
            // 下半数据长度
            float nextLength = calcTotalWidth(halfPartList) * 0.5f;
            scrollOffsetTotal += nextLength;
            while (nextIndex < dayGroups.size() - 1) {
                nextIndex++;
                long dayLength = calcTotalWidth(dayGroups.get(nextIndex).second);
                scrollOffsetTotal += dayLength;
                halfPartList.addAll(dayGroups.get(nextIndex).second);
            }
        }
        return halfPartList;
    }

    /**
     * 获取上一半时间轴数据
     */
    List<TimePart> getPreList() {
        // Takes the day at preStartIndex, then prepends earlier days while the width added so far
        // plus half the first day's width is at most halfWidth. The check runs before each add, so
        // the total can pass halfWidth: with a half-width of 200 and halfWidth 540, days of 300
        // and 100 both join (200, then 500), and the loop stops at 600. A negative preStartIndex
        // gives an empty list.
        List<TimePart> halfPartList = new ArrayList<>();
        if (preStartIndex >= 0) {
            // 切分上半时间数据
            halfPartList.addAll(0, dayGroups.get(preStartIndex).second);
            float addLength = calcTotalWidth(halfPartList) * 0.5f;
            scrollOffsetTotal += addLength;
            long totalLength = 0;
            while (totalLength + addLength <= halfWidth) {
                if (preStartIndex < 1) {
                    break;
                }
                preStartIndex--;
                long dayLength = calcTotalWidth(dayGroups.get(preStartIndex).second);
                totalLength += dayLength;
                scrollOffsetTotal += dayLength;
                halfPartList.addAll(0, dayGroups.get(preStartIndex).second);
            }
        }
        return halfPartList;
    }

    /**
     * Loads the day keyed startTime with all later days, plus earlier days from getPreList, into a
     * new adapter. It then puts the left edge of that day's first part on the centre line and
     * reports that part with its start time. startTime must match a key of dateTimeParts.
     */
    public void setPlayData(List<Pair<String, List<TimePart>>> dateTimeParts, int unitSeconds, String startTime) {
        // 初始化当前currentTime
        this.dayGroups = dateTimeParts;
        TimePart currentPart = null;
        nextIndex = -1;
        for (int i = 0; i < dateTimeParts.size(); i++) {
            if (dateTimeParts.get(i).first.equals(startTime)) {
                nextIndex = i;
                currentPart = dateTimeParts.get(i).second.get(0);
                currentTime = currentPart.getStartTime();
                break;
            }
        }
        // Taken before getNextList, which moves nextIndex on to the last day.
        preStartIndex = nextIndex - 1;
        // Copied into a new list so the earlier days can be put in front.
        List<TimePart> addList = new ArrayList<>(getNextList());
        List<TimePart> preFileList = getPreList();
        // Earlier days go in front only if some are not already present, and an empty list counts
        // as present; the test relies on TimePart equals and hashCode.
        if (!new HashSet<>(addList).containsAll(preFileList)) {
            addList.addAll(0, preFileList);
        }
        adapter = new TimeRuleAdapter(addList, unitSeconds);
        adapter.setRectHeight(rectHeight);
        this.unitSeconds = unitSeconds;
        this.timeParts = addList;
        setAdapter(adapter);
        if (getLayoutManager() != null) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(preFileList.size(), halfWidth);
            if (this.timeChangeListener != null) {
                adapter.notifyDataSetChanged();
                this.timeChangeListener.onTimeChanged(new Date(currentTime.getTime()), preFileList.size(),
                        currentPart);
            }
        }
    }

    /**
     * 设置数据
     */
    public void setTimeParts(List<TimePart> timeParts, int unitSeconds) {
        // Holds each part's copy() result, so the gap edits below go to those objects; the list
        // must not be empty, since its first part is read.
        List<TimePart> copyParts = new ArrayList<>();
        for (TimePart timePart : timeParts) {
            copyParts.add(timePart.copy());
        }
        this.timeParts = copyParts;
        TimePart part = this.timeParts.get(0);
        // 调整第一个时间片的gap类型
        if (part.getGapType() == 5) {
            part.setGapType(2);
        }
        if (part.getGapType() == 6) {
            part.setGapType(1);
        }
        if (part.getGapType() == 3) {
            part.setGapType(0);
        }
        // The last part always gets gap type 0; in a one-part list this runs after the first-part
        // changes and overrides them.
        this.timeParts.get(this.timeParts.size() - 1)
                .setGapType(0);

        adapter = new TimeRuleAdapter(this.timeParts, unitSeconds, R.layout.dc_timeline_item_cut_video);
        adapter.setRectHeight(rectHeight);
        this.unitSeconds = unitSeconds;
        // The edge spacing is added only once, so repeated calls do not stack it.
        if (getItemDecorationCount() == 0) {
            addItemDecoration(new EdgeSpacingDecoration(halfWidth));
        }
        setAdapter(adapter);
    }

    public List<TimePart> getData() {
        return this.timeParts;
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }

    /**
     * Called after a snap, a seek, a play load or an updateForNode step with the selected time,
     * the adapter position and its part.
     */
    public interface TimeChangeListener {

        void onTimeChanged(Date date, int index, TimePart part);
    }

    public void setTimeChangeListener(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    /**
     * Called only when time is reported without snapping: during drags, or on idle when no
     * TimeChangeListener is set.
     */
    public interface TimeScrollListener {

        void onTimeScroll(Date date, TimePart part);
    }

    public void setTimeScrollListener(TimeScrollListener listener) {
        this.timeScrollListener = listener;
    }
}
