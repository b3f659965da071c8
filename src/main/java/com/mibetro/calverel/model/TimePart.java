/*
 * Models a span of recorded video as start and end Dates, a numeric type code and a gap type that
 * sets how a timeline list draws separators. transHisiFileNodeMapToTimeParts runs first: it groups
 * nodes by the first eight characters of their sorted keys and merges back-to-back nodes of one
 * type into a single part, marking breaks with TIME_GAP. transMapToTimePartsPair then takes that
 * map, rewrites the gap codes of each group's first and last parts to boundary values, and stores
 * the groups in a pair list in ascending key order.
 */
package com.mibetro.calverel.model;

import android.util.ArrayMap;
import android.util.Pair;

import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TimePart {

    private static final String TAG = "TimePart";

    public static final int NONE_GAP = 0;//没有间距

    public static final int TIME_GAP = 1;//时间间距 至少视频有时间间距

    public static final int DATE_GAP = 2;//日期间距  有日期间距


    public static final int POS_EVENT = 1;
    public static final int POS_PARK = 2;
    public static final int POS_NORMAL = 4;
    public static final int POS_TIME_LAPSE = 5;
    public static final int POS_VLOG = 12;

    public static final int RV_START_GAP = 3;//RecyclerView开头

    public static final int RV_END_GAP = 4;//RecyclerView结尾

    public static final int RV_START_AND_END_DATE_GAP = 5;//RecyclerView开头 当天只有一个片段且不止一天

    public static final int RV_START_AND_TIME_GAP = 6;//RecyclerView开头 且有时间间距

    public static final int RV_START_AND_END_GAP = 7;//RecyclerView开头和结尾且是同一天 只有一个片段


    /**
     * Both Dates are stored by reference, so a copy() and its source share the same mutable Date
     * instances.
     */
    Date startTime;
    Date endTime;

    int type;

    public TimePart(Date startTime, Date endTime, int type, int gapType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.gapType = gapType;
    }

    /**
     * Durations are in milliseconds. With the new unit a part stays short unless it is strictly
     * longer than getVideoCutUnit(), so exactly 10000 ms is still short for a normal part. With
     * the old rule a part is short only below one minute, so 60000 ms is not short.
     */
    public boolean isShortTimePart(boolean isUseNewCutUnit) {
        boolean shortTimePart = true;
        if (isUseNewCutUnit) {
            if ((getEndTime().getTime() - getStartTime().getTime()) > getVideoCutUnit()) {
                shortTimePart = false;
            }
        } else {
            if ((getEndTime().getTime() - getStartTime().getTime()) >= 60 * 1000L) {
                shortTimePart = false;
            }
        }

        return shortTimePart;
    }

    //0 无  1断  2有
    int gapType;


    public TimePart() {
    }

    public TimePart copy() {
        return new TimePart(getStartTime(), getEndTime(), getType(), getGapType());
    }

    public Date getEndTime() {
        return this.endTime;
    }

    //0 无  1断  2有
    public int getGapType() {
        return this.gapType;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public int getType() {
        return this.type;
    }

    public int getVideoCutUnit() {
        return isTimelapse() ? 300000 : 10000;
    }

    public boolean isEvent() {
        return CalveRelUtils.isCodeType1Or6(String.valueOf(getType()));
    }

    /**
     * True for the basic time and date gaps and for the three boundary codes that carry a gap.
     * NONE_GAP, RV_START_GAP and RV_END_GAP report no gap.
     */
    public boolean isHasGap() {
        return gapType == DATE_GAP || gapType == TIME_GAP
                || gapType == RV_START_AND_TIME_GAP
                || gapType == RV_START_AND_END_DATE_GAP
                || gapType == RV_START_AND_END_GAP;
    }

    public boolean isTimelapse() {
        return CalveRelUtils.isCodeType5Or9(String.valueOf(getType()));
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setGapType(int gapType) {
        this.gapType = gapType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TimePart{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", gapType=" + gapType +
                '}';
    }

    /**
     * Builds an ungapped part from one node. The start is parsed from the node time with pattern
     * yyyyMMdd-HHmmss, and the end adds the node duration in ms, so a node at t lasting 5000 ends
     * at t+5000. The type string must parse as an int, or Integer.parseInt throws.
     */
    public static TimePart getNewTimePart(HisiFileNode node) {
        TimePart childPart = new TimePart();
        Date childDate = DateUtils.parseDate(node.getTime(), "yyyyMMdd-HHmmss");
        childPart.setGapType(NONE_GAP);
        childPart.setStartTime(childDate);
        childPart.setEndTime(new Date(childDate.getTime() + node.getDurationWithTimelapse()));
        childPart.setType(Integer.parseInt(node.getType()));
        return childPart;
    }

    /**
     * Returns a map keyed by the first eight characters of each key, which need at least eight
     * characters or substring throws. Keys are sorted first, so each list holds its parts in
     * ascending key order.
     */
    public static ArrayMap<String, List<TimePart>> transHisiFileNodeMapToTimeParts(ArrayMap<String, HisiFileNode> videoFileNodeMap) {
        List<String> videoFiles = new ArrayList<>(videoFileNodeMap.keySet());

        Collections.sort(videoFiles);


        ArrayMap<String, List<TimePart>> map = new ArrayMap<>();

        //生成文件Map
        for (int i = 0; i < videoFiles.size(); i++) {
            String s = videoFiles.get(i).substring(0, 8);
            if (map.containsKey(s)) {
                List<TimePart> timeParts = map.get(s);
                HisiFileNode hisiFileNode = videoFileNodeMap.get(videoFiles.get(i));
                if (timeParts == null || hisiFileNode == null) {
                    continue;
                }
                TimePart lp = timeParts.get(timeParts.size() - 1);

                Date date = DateUtils.parseDate(hisiFileNode.getTime(), "yyyyMMdd-HHmmss");
                // This is the allowed distance in ms from the previous part's end to this node's
                // start: 2000 normally, 60000 when both are time-lapse. A previous end at t and a
                // start at t+1500 join, while t+3000 starts a new part unless both are time-lapse.
                int difftime = 2000;
                if (lp.isTimelapse() && hisiFileNode.isTimeLapse()) {
                    difftime = 60000;
                }
                //处理时间差不连续的情况
                if (lp.getEndTime() == null || Math.abs(lp.getEndTime().getTime() - date.getTime()) > difftime) {
                    lp.setGapType(TIME_GAP);
                    // An event part followed within 10000 ms by a non-event node is left without a
                    // gap marker.
                    if (lp.isEvent() && Math.abs(lp.getEndTime().getTime() - date.getTime()) <= 10000L && !hisiFileNode.isEvent()) {
                        lp.setGapType(NONE_GAP);
                    }

                    timeParts.add(getNewTimePart(hisiFileNode));
                } else {
                    // Contiguous nodes of the same type extend the previous part to this node's
                    // end instead of adding a new part.
                    if (String.valueOf(lp.getType()).equals(hisiFileNode.getType())) {
                        lp.setEndTime(new Date(date.getTime() + hisiFileNode.getDurationWithTimelapse()));
                    } else {
                        // A type change starts a new part. The event check runs last, so an event
                        // part ends with NONE_GAP even when a time-lapse node follows it.
                        if (hisiFileNode.isTimeLapse()) {
                            lp.setGapType(TIME_GAP);
                        }
                        if (lp.isEvent()) {
                            lp.setGapType(NONE_GAP);
                        }
                        timeParts.add(getNewTimePart(hisiFileNode));
                    }
                }
            } else {
                List<TimePart> timeParts = new ArrayList<>();
                HisiFileNode timePartFileNode = videoFileNodeMap.get(videoFiles.get(i));
                // The first node of a group must be present; requireNonNull throws here, while
                // later missing nodes are skipped.
                Objects.requireNonNull(timePartFileNode);
                timeParts.add(getNewTimePart(timePartFileNode));
                map.put(s, timeParts);
            }
        }
        return map;
    }

    /**
     * Keys are walked from largest to smallest, and new pairs go in at index 0, so the list ends
     * up ascending: keys k2 > k1 give [k2], then [k1, k2]. The smallest key is therefore the
     * list's start and the largest its end.
     */
    public static void transMapToTimePartsPair(ArrayMap<String, List<TimePart>> map, List<Pair<String, List<TimePart>>> timePartsPairs) {
        final List<String> newKeysList = new ArrayList<>(map.keySet());

        Collections.sort(newKeysList, (o1, o2) -> {
            return o2.compareTo(o1);
        });

        //遍历,根据预想效果作时间片段页缝修改

        for (int i = 0; i < newKeysList.size(); i++) {
            String key = newKeysList.get(i);
            List<TimePart> timeParts = map.get(newKeysList.get(i));
            if (timeParts == null) {
                continue;
            }
            //开头处理
            TimePart timePart = timeParts.get(0);
            // This is the smallest key, shown first. Later checks overwrite earlier ones. With one
            // group and one part, that part ends as RV_START_AND_END_GAP. With one part among
            // several groups, it gets RV_START_AND_END_DATE_GAP. With several parts, the first
            // keeps a start code and the last gets RV_END_GAP or DATE_GAP.
            if (i == newKeysList.size() - 1) {
                if (timePart.getGapType() == TIME_GAP) {
                    timePart.setGapType(RV_START_AND_TIME_GAP);
                } else {
                    timePart.setGapType(RV_START_GAP);
                }
                if (timeParts.size() == 1 && newKeysList.size() > 1) {
                    timePart.setGapType(RV_START_AND_END_DATE_GAP);
                }
                if (newKeysList.size() == 1) {
                    timeParts.get(timeParts.size() - 1).setGapType(RV_END_GAP);
                }

                if (timeParts.size() == 1 && newKeysList.size() == 1) {
                    timePart.setGapType(RV_START_AND_END_GAP);
                }

                if (timeParts.size() > 1 && newKeysList.size() > 1) {
                    timeParts.get(timeParts.size() - 1).setGapType(DATE_GAP);
                }
            } else if (i == 0) {
                timeParts.get(timeParts.size() - 1).setGapType(RV_END_GAP);
            } else {
                timeParts.get(timeParts.size() - 1).setGapType(DATE_GAP);
            }

            // A pair with the same key has its list contents replaced in place and keeps its
            // position; otherwise the group is inserted at the front.
            boolean find = false;
            for (int j = 0; j < timePartsPairs.size(); j++) {
                if (timePartsPairs.get(j).first.equals(key)) {
                    timePartsPairs.get(j).second.clear();
                    timePartsPairs.get(j).second.addAll(timeParts);
                    find = true;
                    break;
                }
            }

            if (!find) {
                timePartsPairs.add(0, new Pair<>(key, timeParts));
            }
        }

    }
}
