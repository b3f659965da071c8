/*
 * Draws a horizontal time ruler for one TimePart: a translucent bar with a gradient strip under
 * it, tick marks with HH:mm labels, an optional gap marker at the right end, and "no data"
 * captions in half-screen areas on either side. setTimePart must be called before layout, because
 * onMeasure reads the part without a null check to compute the tick count, widths, the gradient
 * pair and scaleTop, and onDraw relies on those values. Each tick covers getUnit() milliseconds
 * and unitGap pixels, so time maps linearly to x from the bar's left edge. One Paint and one
 * TextPaint are shared by all drawing steps, so several steps reset or recolour them first.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.TimePart;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间尺
 */
public class TimeRuleView extends View {

    /**
     * Start and end times, type and gap type drive every size, tick and colour; onMeasure and the
     * gap and mode helpers dereference it without null checks.
     */
    private TimePart timePart;

    /**
     * Built in onMeasure from the part's type once ruleWidth is known; first is the horizontal
     * shader for the strip, second a "#RRGGBB" colour that drawRuleBar parses and draws at 20%
     * alpha as the background bar.
     */
    private Pair<LinearGradient, String> gradientPair;
    /**
     * 中间尺度大刻度高度
     */
    private float midScaleHeight;
    /**
     * 中间尺度第一层内层部分钟高度
     */
    private float smallScaleHeight;
    /**
     * 刻度颜色
     */
    private int tickColor;
    /**
     * 中间尺度刻度线宽度
     */
    private int tickWidth;
    /**
     * 背景矩形高度
     */
    private int rectHeight;
    /**
     * 内容视图的初始高度
     */
    private final int baseHeight;
    /**
     * 渐变外圆角半径
     */
    float cornerRadius;
    /**
     * 刻度绘制的顶部Y坐标
     */
    private float scaleTop;
    /**
     * 空数据提示文字
     */
    String emptyText;
    /**
     * 刻度时间文字宽度的一半
     */
    private final float labelHalfWidth;
    /**
     * 多行文本数据
     */
    String[] textLines;
    /**
     * 渐变条底部延伸的线宽
     */
    private final float lineWidth;

    /**
     * 数据空档区域的宽度
     */
    private int gapWidth;
    /**
     * 是否有间隙要绘制
     */
    private boolean hasGap;
    /**
     * 时间刻度尺宽度
     */
    private int ruleWidth;
    /**
     * 单个刻度单位的宽度
     */
    private int unitGap;
    /**
     * 绘制刻度颜色
     */
    private final int scaleColor;
    /**
     * 绘制文字颜色
     */
    private int gradationColor;
    /**
     * 绘制文字大小
     */
    private float gradationTextSize;
    /**
     * 刻度与文字的间距
     */
    private float gradationTextGap;

    private Paint paint;
    /**
     * drawLabel switches this to 14sp grey, so drawTicks must restore the gradation colour and
     * size before drawing time labels.
     */
    private TextPaint textPaint;
    /**
     * 数据空档的颜色
     */
    private int gapColor;
    /**
     * 屏幕宽度的一半
     */
    int halfScreenWidth;
    /**
     * 数据空档绘制的图片
     */
    private Drawable gapDrawable;

    /**
     * Computed in onMeasure and also used as the drawing bounds for the caption and gap areas.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Seconds per tick normally, but in minute mode getUnit multiplies it by MINUTE_MILLIS, so it
     * then counts minutes; setTimePart overwrites it.
     */
    private int unitSeconds = 60;

    public static final int MINUTE_MILLIS = 60 * 1000;

    public static final int SECOND_MILLIS = 1000;
    //空数据文字左右预留宽度
    public static final int LABEL_MARGIN = 30;
    //非分钟模式下每隔5分钟展示中层刻度
    public static final int MID_TICK_MINUTES = 5;
    /**
     * Labels are formatted with Locale.ENGLISH; labelHalfWidth is measured from "00:00" so they
     * can be centred on their tick.
     */
    public static final String TIME_PATTERN = "HH:mm";
    /**
     * 较大时间间隔
     */
    private int majorIntervalMillis;

    /**
     * 最小时间间隔精度
     */
    private int minorIntervalMillis;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        hasGap = false;
        ruleWidth = 0;
        gapWidth = CalveRelUtils.dpToPx(20);
        scaleColor = Color.parseColor("#999999");
        baseHeight = CalveRelUtils.dpToPx(35);
        lineWidth = CalveRelUtils.dpToPx(1);
        gapColor = Color.parseColor("#888888");
        textLines = new String[2];

        cornerRadius = 8;
        unitSeconds = 60;
        tickColor = Color.parseColor("#444444");

        // Must follow the defaults above: it falls back to tickColor, gapColor and gapWidth, and
        // adds cornerRadius * 1.5 to rectHeight, so cornerRadius must already be 8.
        readAttributes(context, attrs);
        initPaints();
        // Needs textPaint from initPaints with the attribute text size, so it stays last; every
        // HH:mm label is shifted left by this amount to centre it on its tick.
        labelHalfWidth = textPaint.measureText("00:00") * 0.5f;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TimeRuleView);
        tickColor = array.getColor(R.styleable.TimeRuleView_bgColor, tickColor);
        tickWidth = CalveRelUtils.dpToPx(1);
        smallScaleHeight = array.getDimension(R.styleable.TimeRuleView_smallScaleHeight, CalveRelUtils.dpToPx(7));
        midScaleHeight = array.getDimension(R.styleable.TimeRuleView_midScaleHeight, CalveRelUtils.dpToPx(9));
        gradationColor = array.getColor(R.styleable.TimeRuleView_gradationColor, Color.GRAY);
        gradationTextSize = array.getDimension(R.styleable.TimeRuleView_gradationTextSize, CalveRelUtils.spToPx(12));
        gradationTextGap = array.getDimension(R.styleable.TimeRuleView_gradationTextGap, CalveRelUtils.dpToPx(2));
        gapColor = array.getColor(R.styleable.TimeRuleView_gapColor, gapColor);
        unitGap = (int) array.getDimension(R.styleable.TimeRuleView_unitGap, getResources().getDimension(R.dimen.dc_timeline_unit_gap));
        gapWidth = (int) array.getDimension(R.styleable.TimeRuleView_gapWidth, gapWidth);
        // rectHeight is still 0 during construction, so the attribute or the 46dp default is read
        // here.
        if (rectHeight == 0) {
            rectHeight = (int) array.getDimension(R.styleable.TimeRuleView_rectHeight, CalveRelUtils.dpToPx(46));
        }
        minorIntervalMillis = 5 * MINUTE_MILLIS;
        majorIntervalMillis = minorIntervalMillis * 2;
        emptyText = context.getString(R.string.dc_timeline_no_more_data);
        // Adds room for the rounded strip: with cornerRadius 8 this adds 12 px, e.g. 138 + 12 =
        // 150 px for 46dp at 3x density; drawRuleBar ends the background cornerRadius above this
        // and the strip fills the rest.
        rectHeight += (int) (cornerRadius * 1.5f);
        array.recycle();
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(gradationTextSize);
        textPaint.setColor(gradationColor);

        // Half the display width, not the view width; it sizes each caption area, and onMeasure
        // adds it once for each side that has a caption.
        halfScreenWidth = CalveRelUtils.getDisplayWidth(getContext()) / 2;
        gapDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_timeline_gap_date_line, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a left caption, bar and ticks are shifted right by half a screen so they start
        // after it; the right caption is drawn last, after the gap.
        int gapX = 0;
        if (hasLeftGap()) {
            drawLabel(canvas);
            gapX = halfScreenWidth;
        }
        drawRuleBar(canvas, gapX);
        drawTicks(canvas, gapX);
        drawGap(canvas);
        if (hasRightGap()) {
            drawLabel(canvas);
        }

    }

    /**
     * 绘制两端文案
     *
     * @param canvas
     */
    private void drawLabel(Canvas canvas) {
        // The caption background rectangles and the divider line below are drawn with this
        // transparent colour.
        paint.reset();
        paint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(CalveRelUtils.spToPx(14));
        Rect rect = new Rect();
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        textPaint.getTextBounds(emptyText, 0, emptyText.length(), rect);
        // Text wider than half a screen less LABEL_MARGIN is split at half its character count,
        // e.g. 9 characters become 4 and 5; afterwards a non-zero rect1 width marks two-line mode
        // for both sides.
        if (rect.width() > (halfScreenWidth - LABEL_MARGIN)) {
            //显示不下的情况折叠两行展示
            String text1 = emptyText.substring(0, emptyText.length() / 2);
            String text2 = emptyText.substring(emptyText.length() / 2);
            textPaint.getTextBounds(text1, 0, text1.length(), rect1);
            textPaint.getTextBounds(text2, 0, text2.length(), rect2);
            textLines[0] = text1;
            textLines[1] = text2;
        }
        if (hasRightGap()) {
            canvas.drawRect(viewWidth - halfScreenWidth, rectHeight, viewWidth, viewHeight, paint);
            // Two-line mode: a line runs at mid-height from where the centred first line would
            // start to the right edge, then the lines are drawn around the area's midpoint.
            if (rect1.width() > 0) {
                //画居中直线,没有渐变
                canvas.drawLine(viewWidth - halfScreenWidth + (halfScreenWidth - rect1.width()) / 2f,
                        viewHeight / 2, viewWidth, viewHeight / 2, paint);
                //画两行文字
                canvas.save();
                //文字的X坐标为中线位置
                canvas.translate(viewWidth - halfScreenWidth / 2, (viewHeight / 2 + 20) / 2);
                // The canvas was moved to the right area's centre x and y = (viewHeight / 2 + 20)
                // / 2 in integer maths (viewHeight 255 gives 73); drawMultiLineText stacks lines
                // around that origin and restore undoes the move.
                drawMultiLineText(canvas, textLines, textPaint);
                canvas.restore();
            } else {
                // Single line: x centres the text bounds in the right area and the baseline is at
                // half of viewHeight minus the text height.
                canvas.drawText(emptyText, viewWidth - halfScreenWidth + (halfScreenWidth - rect.width()) / 2f,
                        (viewHeight - rect.height()) * 0.5f, textPaint);
            }
        }
        if (hasLeftGap()) {
            // Left area spans x 0 to halfScreenWidth below the bar; same layout as the right side
            // but centred at halfScreenWidth / 2 and with no divider line.
            canvas.drawRect(0, rectHeight, halfScreenWidth, viewHeight, paint);
            if (rect1.width() > 0) {
                //画两行文字
                canvas.save();
                //文字的X坐标为中线位置
                canvas.translate(halfScreenWidth / 2, (viewHeight / 2 + 20) / 2);
                drawMultiLineText(canvas, textLines, textPaint);
                canvas.restore();
            } else {
                canvas.drawText(emptyText, (halfScreenWidth - rect.width()) / 2f,
                        (viewHeight - rect.height()) * 0.5f, textPaint);
            }
        }
    }

    /**
     * 绘制底部刻度
     *
     * @param canvas
     * @param startX
     */
    private void drawTicks(Canvas canvas, int startX) {
        // Nothing to draw until setTimePart has been called.
        if (timePart == null) {
            return;
        }
        canvas.save();
        paint.reset();
        textPaint.setColor(gradationColor);
        textPaint.setTextSize(gradationTextSize);
        // Offsets the first tick by half the stroke width (3 px stroke gives +1) so its whole
        // stroke lies right of startX.
        int actualX = startX + tickWidth / 2;
        paint.setColor(tickColor);
        paint.setStrokeWidth(tickWidth);
        // Ticks step from the start rounded down to ten seconds, so they land on whole-ten-second
        // times that the label and mid tests can match.
        long timestamp = roundToTenSeconds(timePart.getStartTime()).getTime();
        // ruleCount + 1 ticks put a tick at both ends of the bar: 30 units give 31 ticks, the last
        // at startX + 30 * unitGap.
        for (long i = getRuleCount() + 1; i > 0; i--) {
            // The label test must come first; label and mid ticks share the full mid height, all
            // others are shorter.
            if (isLabelTick(timestamp)) {
                String timeLabel = DateUtils.formatMillis(timestamp, new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH));
                // Baseline sits below the mid tick by the text gap plus the text size.
                canvas.drawText(timeLabel, actualX - labelHalfWidth, scaleTop + midScaleHeight + gradationTextGap + gradationTextSize, textPaint);
                paint.setColor(scaleColor);
                canvas.drawLine(actualX, scaleTop, actualX, scaleTop + midScaleHeight, paint);
            } else if (isMidTick(timestamp)) {
                paint.setColor(scaleColor);
                canvas.drawLine(actualX, scaleTop, actualX, scaleTop + midScaleHeight, paint);
            } else {
                //小刻度相对中刻度的垂直偏移，使其居中
                float gapHeight = (midScaleHeight - smallScaleHeight) / 2f;
                // The offset centres the short tick in the mid-tick band: 9dp and 7dp give a 1dp
                // offset at top and bottom.
                paint.setColor(tickColor);
                canvas.drawLine(actualX, scaleTop + gapHeight, actualX, scaleTop + smallScaleHeight + gapHeight, paint);
            }
            // Time and x advance together, keeping the time-to-pixel mapping linear.
            timestamp += getUnit();
            actualX += unitGap;
        }
        canvas.restore();
    }

    /**
     * Replaces the last character of the formatted text with 0 and parses it back with "yyyy-MM-dd
     * HH:mm:ss"; if the text ends in seconds, 12:04:37 becomes 12:04:30, dropping milliseconds.
     */
    private Date roundToTenSeconds(Date date) {
        String text = DateUtils.formatDateTime(date);
        text = text.substring(0, text.length() - 1) + "0";
        return DateUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss");
    }

    private boolean isLabelTick(long timestamp) {
        if (isMinuteMode()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // A label falls on each whole minute with 10-second units, otherwise on minutes divisible
        // by 10.
        boolean label = !(unitSeconds == 10 ? calendar.get(Calendar.SECOND) != 0 : calendar.get(Calendar.MINUTE) % (MID_TICK_MINUTES * 2) != 0);
        // Only ticks at least two units from both ends get labels: for 10:00 to 10:30 with
        // 60-second units the window is 10:02 to 10:28, so only 10:10 and 10:20 are labelled,
        // keeping text inside the bar.
        if (label && timestamp >= timePart.getStartTime().getTime() + 2L * unitSeconds * SECOND_MILLIS
                && timestamp <= timePart.getEndTime().getTime() - 2L * unitSeconds * SECOND_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * Mid ticks fall every 5 minutes, or every whole minute with 10-second units, inside the same
     * window; with 10-second units both tests match the same ticks, so these always take the label
     * branch. Minute mode draws only short ticks.
     */
    private boolean isMidTick(long timestamp) {
        if (isMinuteMode()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        boolean isMid = unitSeconds == 10 ? calendar.get(Calendar.SECOND) == 0 : calendar.get(Calendar.MINUTE) % MID_TICK_MINUTES == 0;
        if (isMid && timestamp >= timePart.getStartTime().getTime() + 2L * unitSeconds * SECOND_MILLIS
                && timestamp <= timePart.getEndTime().getTime() - 2L * unitSeconds * SECOND_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * Maps a gap type to its gap width: 1 and 6 give 10dp, 2 and 5 give 40dp, anything else 0.
     */
    public static int gapWidthForType(int type) {
        switch (type) {
            case 6:
            case 1:
                return CalveRelUtils.dpToPx(10);
            case 5:
            case 2:
                return CalveRelUtils.dpToPx(40);
        }
        return 0;
    }

    /**
     * 多行文字的绘制方法
     *
     * @param canvas
     * @param textArr
     * @param paint
     */
    private void drawMultiLineText(Canvas canvas, String[] textArr, TextPaint paint) {
        // Draws the lines centred on x = 0 and as one block centred on y = 0 of the canvas the
        // caller has translated.
        Paint.FontMetrics fm = paint.getFontMetrics();
        float toTopHeight = Math.abs(fm.top);
        float toAscentHeight = Math.abs(fm.ascent);
        float toDescentHeight = fm.descent;
        float toBottomHeight = fm.bottom;
        //获取行数
        int lineCount = textArr.length;
        //计算每行行高
        float lineHeight = toTopHeight + toBottomHeight;
        //总高度
        float height = lineHeight * lineCount;
        //中线位置,确定文字处于第几行
        float middleLine = ((float) lineCount - 1) / 2;
        //逐行绘制
        for (int i = 0; i < lineCount; i++) {
            float width = paint.measureText(textArr[i]);
            float drawY;
            if (i < middleLine) {
                drawY = -(height / 2 - i * lineHeight - toTopHeight);
            } else if (i > middleLine) {
                drawY = height / 2 - (lineCount - i - 1) * lineHeight - toBottomHeight;
            } else {
                // A middle line of an odd count gets baseline (ascent - descent) / 2, centring its
                // glyphs on y = 0.
                drawY = (toAscentHeight - toDescentHeight) / 2;
            }
            //文字的X坐标为-(width / 2)
            canvas.drawText(textArr[i], -(width / 2), drawY, paint);
        }
    }

    /**
     * 绘制背景刻度尺
     *
     * @param canvas
     */
    private void drawRuleBar(Canvas canvas, float gapX) {
        if (timePart == null) {
            return;
        }
        // Same as ruleWidth from onMeasure, so bar and gradient span match.
        long barWidth = getRuleCount() * unitGap;
        // 255 * 0.2 gives alpha 51 over the type's main colour.
        paint.setColor(ColorUtils.setAlphaComponent(Color.parseColor(gradientPair.second), (int) (255f * 0.2f)));
        canvas.save();
        //背景条裁剪掉底部圆角部分
        canvas.clipRect(gapX, 0, gapX + barWidth, rectHeight - cornerRadius);
        // The clip cuts the bar at rectHeight - cornerRadius, so only the top corners are round
        // and the square bottom meets the strip.
        canvas.drawRoundRect(gapX, 0, gapX + barWidth, rectHeight, cornerRadius, cornerRadius, paint);
        canvas.restore();
        paint.reset();
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setTranslate(gapX, 0);
        // The shader runs from 0 to ruleWidth in its own coordinates; translating by gapX keeps it
        // aligned when a left caption shifts the bar.
        gradientPair.first.setLocalMatrix(shaderMatrix);
        paint.setShader(gradientPair.first);
        //渐变刻度尺
        canvas.save();
        canvas.clipRect(gapX, rectHeight - cornerRadius, gapX + barWidth, rectHeight + lineWidth);
        // The round rect starts 2 * cornerRadius up, so its top corners fall outside the clip and
        // only bottom corners of radius 4 px show; the visible strip is 8 px plus 1dp tall.
        canvas.drawRoundRect(gapX, rectHeight - cornerRadius * 2, gapX + barWidth, rectHeight + lineWidth, cornerRadius * 0.5f, cornerRadius * 0.5f, paint);
        canvas.restore();
    }

    /**
     * 根据片段类型返回对应的渐变样式及主色
     *
     * @param type
     * @return
     */
    public Pair<LinearGradient, String> createGradient(String type) {
        // Both stops are spread evenly from 0 to ruleWidth and clamped beyond, so this must run
        // after ruleWidth is set; types "12" and "13" use two equal stops, giving a flat fill, and
        // unmatched types take the default.
        int[] colorArr = null;
        Pair<LinearGradient, String> pair;
        switch (type) {
            case "1":
            case "6":
                colorArr = new int[]{-115909, -44421};
                pair = new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, colorArr, null, Shader.TileMode.CLAMP), "#FF485F");
                break;
            case "2":
            case "7":
                colorArr = new int[]{-10901, -13784};
                pair = new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, colorArr, null, Shader.TileMode.CLAMP), "#FFCB31");
                break;
            case "13":
            case "12":
                colorArr = new int[]{-27826, -27826};
                pair = new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, colorArr, null, Shader.TileMode.CLAMP), "#FF934E");
                break;
            case "5":
            case "9":
                colorArr = new int[]{-7575043, -8684547};
                pair = new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, colorArr, null, Shader.TileMode.CLAMP), "#866FFD");
                break;
            default:
                colorArr = new int[]{-15278195, -12591536};
                pair = new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, colorArr, null, Shader.TileMode.CLAMP), "#3CDE55");
                break;
        }
        return pair;
    }

    /**
     * 绘制空档画面
     *
     * @param canvas
     */
    private void drawGap(Canvas canvas) {
        // The gap occupies the last gapWidth pixels of the view.
        if (hasGap) {
            canvas.save();
            if (timePart.getGapType() == 2 || timePart.getGapType() == 5) {
                // A 1dp line ending at the gap's midpoint: viewWidth 1000, gapWidth 120 and 1dp =
                // 3 px give x 937 to 940, from the top down to the tick bottoms.
                int startX = viewWidth - (int) (0.5f * gapWidth) - CalveRelUtils.dpToPx(1);
                gapDrawable.setBounds(startX, 0, startX + CalveRelUtils.dpToPx(1), (int) (scaleTop + midScaleHeight));
                gapDrawable.draw(canvas);
            }
            paint.reset();
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(viewWidth - gapWidth, 0, viewWidth, viewHeight, paint);
            canvas.restore();
        }
    }

    /**
     * 返回视图宽度，有左侧空档时减去左侧空档区域的宽度
     *
     * @return
     */
    public int getRuleWidthAndGap() {
        // Width after the left caption area, i.e. the bar, gap and any right caption.
        return hasLeftGap() ? viewWidth - halfScreenWidth : viewWidth;
    }

    /**
     * 返回指定刻度下标对应的时间
     *
     * @param index
     * @return
     */
    public Date getTimeAt(int index) {
        // Counts from the exact start time, not the ten-second rounding drawTicks uses; index 3
        // with 60-second units gives start plus 3 minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timePart.getStartTime());
        calendar.add(Calendar.MILLISECOND, getUnit() * index);
        return calendar.getTime();
    }

    /**
     * 时间尺所有片段的个数
     */
    public long getRuleCount() {
        // Rounds up so a partial unit still gets a slot: 25 minutes at 60 s give 25, 25.5 minutes
        // give 26; zero or negative spans give 1.
        long ruleCount = (long) Math.ceil((float) (timePart.getEndTime().getTime() - timePart.getStartTime().getTime()) / getUnit());
        ruleCount = ruleCount < 1 ? 1 : ruleCount;
        return ruleCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size always comes from the time part.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //最小创建分钟数组,如果为0刻度,则初始化为1份
        int minutes = (int) getRuleCount();
        minutes = minutes == 0 ? 1 : minutes;
        ruleWidth = minutes * unitGap;
        // Created here because the gradient needs the ruleWidth just computed.
        gradientPair = createGradient(String.valueOf(timePart.getType()));
        // E.g. ruleWidth 600, gap type 5 with a 120 px gap and halfScreenWidth 540 give 600 + 120
        // + 540 = 1260; type 7 adds half a screen for each side.
        viewWidth = ruleWidth + (hasGap ? gapWidth : 0);
        if (hasLeftGap() || hasRightGap()) {
            viewWidth += halfScreenWidth;
        }
        if (hasLeftGap() && hasRightGap()) {
            viewWidth += halfScreenWidth;
        }
        viewHeight = baseHeight + rectHeight;
        // Ticks start 10 px below the gradient strip.
        scaleTop = rectHeight + lineWidth + 10;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 每个刻度单位对应的毫秒数
     *
     * @return
     */
    public int getUnit() {
        // Minute mode with unit 5 gives 300000 ms per tick; otherwise unit 60 gives 60000 ms.
        return isMinuteMode() ? unitSeconds * MINUTE_MILLIS : unitSeconds * SECOND_MILLIS;
    }

    /**
     * @return 视频间隙的宽度
     */
    public int getGapWidthPx() {
        return gapWidth;
    }

    /**
     * @return 视频间隙的宽度
     */
    public int getGapWidth() {
        return gapWidth;
    }

    /**
     * @return 时间刻度尺的宽度
     */
    public int getRuleWidth() {
        return ruleWidth;
    }

    /**
     * @return 当前选中的时间片段
     */
    public TimePart getTimePart() {
        return timePart;
    }

    public int getUnitGap() {
        return unitGap;
    }

    /**
     * @return hasGap 是否有间隙
     */
    public boolean isHasGap() {
        return hasGap;
    }


    /**
     * @return 有左间隙视频
     */
    public boolean hasLeftGap() {
        // Types 3, 5, 6 and 7 put a caption area on the left; 7 also has one on the right.
        return 3 == timePart.getGapType() || 5 == timePart.getGapType() || 6 == timePart.getGapType() || 7 == timePart.getGapType();
    }

    /**
     * @return 有右间隙视频
     */
    public boolean hasRightGap() {
        return 4 == timePart.getGapType() || 7 == timePart.getGapType();
    }

    /**
     * @return 是否为分钟模式
     */
    public boolean isMinuteMode() {
        // Depends only on the part's type, so it needs timePart set.
        return CalveRelUtils.isCodeType5Or9(String.valueOf(timePart.getType()));
    }


    /**
     * 设置显示片段，即设置startTime和endTime
     *
     * @param timePart
     * @param minWithUnit
     */
    public void setTimePart(TimePart timePart, int minWithUnit) {
        // Assigned first because isMinuteMode below reads it.
        this.timePart = timePart;
        this.hasGap = timePart.isHasGap();
        // Replaces any gapWidth from attributes; types other than 1, 2, 5 and 6 give 0 even when
        // the part has a gap.
        this.gapWidth = gapWidthForType(timePart.getGapType());
        // Only a unit of 10 changes the intervals; other values keep the previous ones.
        switch (minWithUnit) {
            case 10:
                minorIntervalMillis = SECOND_MILLIS * 30;
                majorIntervalMillis = 1 * MINUTE_MILLIS;
                break;
        }
        //分钟模式下，10模式的刻度单位为5，其余为30
        unitSeconds = minWithUnit != 10 ? (isMinuteMode() ? 30 : minWithUnit) : (isMinuteMode() ? 5 : minWithUnit);
        // Only redraws; widths, gradient and scaleTop change only when onMeasure runs again.
        invalidate();
    }

    public void setRectHeight(int height) {
        // Replaces the whole value, including the corner allowance readAttributes added, and
        // affects viewHeight and scaleTop from the next measure.
        rectHeight = height;
    }

    /**
     * 分钟选择回调
     */
    public interface OnValueChangeListener {
        /**
         * 当前选中的分钟
         *
         * @param minute
         */
        void onValueChanged(int minute);
    }

}
