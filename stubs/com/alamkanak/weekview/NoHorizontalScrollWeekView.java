// Stand-in for NoHorizontalScrollWeekView of the app's fork of the week-view library
// (com.alamkanak.weekview), which no registry serves. Only the members the app uses: a View that
// lays out one week (7 day columns after a column of hour labels, below a row of day headers),
// scrolls vertically through the 24 hours, draws the events the month listener hands over, and
// reports a tap on an event and a long press on an empty hour slot. There is no horizontal
// scrolling; the page is changed by the hosting ViewPager.
//
// Geometry (pixels): header height = text height + 2 * padding (4dp); hour-label column width =
// widest hour label + 2 * padding; each day column = (width - label column) / 7; one hour = 48dp,
// the top of the grid showing the hour set by goToHour. Events overlapping in a day share the
// column side by side.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class NoHorizontalScrollWeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewLongPressListener {
        /**
         * @param time the start of the hour slot that was pressed
         */
        void onEmptyViewLongPress(Calendar time);
    }

    public interface ScrollListener {
        void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay);
    }

    private static final int DAYS = 7;
    private static final int HOURS = 24;
    private static final long HOUR_MILLIS = 3600000L;
    private static final int DEFAULT_EVENT_COLOR = 0xff3f7fbf;

    private final TextPaint headerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint eventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headerBackgroundPaint = new Paint();
    private final Paint todayBackgroundPaint = new Paint();
    private final float padding;
    private final float hourHeight;
    private final GestureDetector gestureDetector;

    private Calendar firstVisibleDay;
    private float scrollOffset;
    private double pendingHour = -1;
    private boolean refreshEvents = true;
    private final List<WeekViewEvent> events = new ArrayList<>();
    private final List<EventRect> eventRects = new ArrayList<>();

    private EventClickListener eventClickListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;
    private ScrollListener scrollListener;
    private DateTimeInterpreter dateTimeInterpreter;
    private MonthLoader.MonthChangeListener monthChangeListener;

    /** An event's part inside one day column, with where it was last drawn. */
    private static final class EventRect {
        final WeekViewEvent event;
        final int day;
        final long start;
        final long end;
        int column;
        int columns = 1;
        final RectF rect = new RectF();

        EventRect(WeekViewEvent event, int day, long start, long end) {
            this.event = event;
            this.day = day;
            this.start = start;
            this.end = end;
        }
    }

    public NoHorizontalScrollWeekView(Context context) {
        this(context, null);
    }

    public NoHorizontalScrollWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoHorizontalScrollWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        hourHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        headerTextPaint.setTextSize(textSize);
        headerTextPaint.setColor(Color.DKGRAY);
        headerTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(textSize);
        timeTextPaint.setColor(Color.GRAY);
        timeTextPaint.setTextAlign(Paint.Align.RIGHT);
        eventTextPaint.setTextSize(textSize);
        eventTextPaint.setColor(Color.WHITE);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(1);
        headerBackgroundPaint.setColor(0xfff5f5f5);
        todayBackgroundPaint.setColor(0xffe8f0fe);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceY) < Math.abs(distanceX)) {
                    return false;
                }
                scrollOffset = clampScroll(scrollOffset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                EventRect hit = findEventAt(e.getX(), e.getY());
                if (hit != null && eventClickListener != null) {
                    eventClickListener.onEventClick(hit.event, new RectF(hit.rect));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (emptyViewLongPressListener == null || findEventAt(e.getX(), e.getY()) != null) {
                    return;
                }
                Calendar time = timeAt(e.getX(), e.getY());
                if (time != null) {
                    emptyViewLongPressListener.onEmptyViewLongPress(time);
                }
            }
        });
    }

    public void setOnEventClickListener(EventClickListener listener) {
        this.eventClickListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        this.emptyViewLongPressListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        this.dateTimeInterpreter = interpreter;
        invalidate();
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        this.monthChangeListener = listener;
        notifyDatasetChanged();
    }

    /** Asks the month listener for the events again before the next drawing. */
    public void notifyDatasetChanged() {
        refreshEvents = true;
        invalidate();
    }

    /** Scrolls the grid so that the given hour (0 to 24, fractions allowed) is at its top. */
    public void goToHour(double hour) {
        if (getHeight() == 0) {
            pendingHour = hour;
        } else {
            scrollOffset = clampScroll((float) (hour * hourHeight));
            invalidate();
        }
    }

    /** Shows the week that begins on the given day. */
    public void goToDate(Calendar date) {
        Calendar day = startOfDay(date);
        Calendar old = firstVisibleDay;
        firstVisibleDay = day;
        if (old == null || old.getTimeInMillis() != day.getTimeInMillis()) {
            refreshEvents = true;
            if (scrollListener != null) {
                scrollListener.onFirstVisibleDayChanged((Calendar) day.clone(), old);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingHour >= 0) {
            scrollOffset = (float) (pendingHour * hourHeight);
            pendingHour = -1;
        }
        scrollOffset = clampScroll(scrollOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstVisibleDay == null) {
            firstVisibleDay = startOfDay(Calendar.getInstance());
        }
        if (refreshEvents) {
            loadEvents();
        }
        float headerHeight = headerHeight();
        float labelWidth = labelColumnWidth();
        float dayWidth = dayWidth();
        float top = headerHeight - scrollOffset;

        // today's column
        int today = dayIndexOf(System.currentTimeMillis());
        if (today >= 0) {
            float left = labelWidth + today * dayWidth;
            canvas.drawRect(left, headerHeight, left + dayWidth, getHeight(), todayBackgroundPaint);
        }

        // hour lines and labels
        canvas.save();
        canvas.clipRect(0, headerHeight, getWidth(), getHeight());
        for (int hour = 0; hour <= HOURS; hour++) {
            float y = top + hour * hourHeight;
            canvas.drawLine(labelWidth, y, getWidth(), y, linePaint);
            if (hour < HOURS) {
                canvas.drawText(interpretTime(hour), labelWidth - padding, y + padding - timeTextPaint.ascent(), timeTextPaint);
            }
        }
        for (int day = 0; day <= DAYS; day++) {
            float x = labelWidth + day * dayWidth;
            canvas.drawLine(x, headerHeight, x, getHeight(), linePaint);
        }

        // events
        canvas.clipRect(labelWidth, headerHeight, getWidth(), getHeight());
        positionEventRects();
        for (EventRect eventRect : eventRects) {
            int color = eventRect.event.getColor();
            eventPaint.setColor(color == 0 ? DEFAULT_EVENT_COLOR : color);
            canvas.drawRect(eventRect.rect, eventPaint);
            String name = eventRect.event.getName();
            if (name != null) {
                float available = eventRect.rect.width() - padding * 2;
                if (available > 0) {
                    CharSequence text = TextUtils.ellipsize(name, eventTextPaint, available, TextUtils.TruncateAt.END);
                    canvas.save();
                    canvas.clipRect(eventRect.rect);
                    canvas.drawText(text, 0, text.length(), eventRect.rect.left + padding,
                            eventRect.rect.top + padding - eventTextPaint.ascent(), eventTextPaint);
                    canvas.restore();
                }
            }
        }
        canvas.restore();

        // day headers
        canvas.drawRect(0, 0, getWidth(), headerHeight, headerBackgroundPaint);
        for (int day = 0; day < DAYS; day++) {
            headerTextPaint.setTypeface(day == today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = labelWidth + day * dayWidth + dayWidth / 2;
            canvas.drawText(interpretDate(dayStart(day)), x, padding - headerTextPaint.ascent(), headerTextPaint);
        }
        canvas.drawLine(0, headerHeight, getWidth(), headerHeight, linePaint);
    }

    /** Collects the events of every month the week touches and splits them into day columns. */
    private void loadEvents() {
        refreshEvents = false;
        events.clear();
        eventRects.clear();
        long weekStart = firstVisibleDay.getTimeInMillis();
        long weekEnd = dayStart(DAYS).getTimeInMillis();
        if (monthChangeListener != null) {
            Map<WeekViewEvent, Boolean> seen = new IdentityHashMap<>();
            Calendar month = (Calendar) firstVisibleDay.clone();
            month.set(Calendar.DAY_OF_MONTH, 1);
            while (month.getTimeInMillis() < weekEnd) {
                List<? extends WeekViewEvent> monthEvents =
                        monthChangeListener.onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
                if (monthEvents != null) {
                    for (WeekViewEvent event : monthEvents) {
                        if (event.getEndTime() > weekStart && event.getStartTime() < weekEnd && seen.put(event, true) == null) {
                            events.add(event);
                        }
                    }
                }
                month.add(Calendar.MONTH, 1);
            }
        }
        for (int day = 0; day < DAYS; day++) {
            long dayStart = dayStart(day).getTimeInMillis();
            long dayEnd = dayStart(day + 1).getTimeInMillis();
            List<EventRect> ofDay = new ArrayList<>();
            for (WeekViewEvent event : events) {
                if (event.getEndTime() > dayStart && event.getStartTime() < dayEnd) {
                    ofDay.add(new EventRect(event, day, Math.max(event.getStartTime(), dayStart), Math.min(event.getEndTime(), dayEnd)));
                }
            }
            placeSideBySide(ofDay);
            eventRects.addAll(ofDay);
        }
    }

    /** Places every event part at its day, hours and share of the column, as scrolled now. */
    private void positionEventRects() {
        float labelWidth = labelColumnWidth();
        float dayWidth = dayWidth();
        float top = headerHeight() - scrollOffset;
        for (EventRect eventRect : eventRects) {
            long dayStart = dayStart(eventRect.day).getTimeInMillis();
            float columnWidth = dayWidth / eventRect.columns;
            float left = labelWidth + eventRect.day * dayWidth + eventRect.column * columnWidth;
            float eventTop = top + (eventRect.start - dayStart) / (float) HOUR_MILLIS * hourHeight;
            float eventBottom = top + (eventRect.end - dayStart) / (float) HOUR_MILLIS * hourHeight;
            eventRect.rect.set(left + 1, eventTop + 1, left + columnWidth - 1, Math.max(eventBottom - 1, eventTop + padding * 2));
        }
    }

    /** Gives overlapping parts of one day their own share of the column width. */
    private static void placeSideBySide(List<EventRect> ofDay) {
        Collections.sort(ofDay, new Comparator<EventRect>() {
            @Override
            public int compare(EventRect a, EventRect b) {
                return a.start != b.start ? Long.compare(a.start, b.start) : Long.compare(b.end, a.end);
            }
        });
        List<EventRect> group = new ArrayList<>();
        List<Long> columnEnds = new ArrayList<>();
        long groupEnd = Long.MIN_VALUE;
        for (EventRect eventRect : ofDay) {
            if (eventRect.start >= groupEnd) {
                finishGroup(group, columnEnds.size());
                group.clear();
                columnEnds.clear();
            }
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > eventRect.start) {
                column++;
            }
            if (column == columnEnds.size()) {
                columnEnds.add(eventRect.end);
            } else {
                columnEnds.set(column, eventRect.end);
            }
            eventRect.column = column;
            group.add(eventRect);
            groupEnd = Math.max(groupEnd, eventRect.end);
        }
        finishGroup(group, columnEnds.size());
    }

    private static void finishGroup(List<EventRect> group, int columns) {
        for (EventRect eventRect : group) {
            eventRect.columns = columns;
        }
    }

    private EventRect findEventAt(float x, float y) {
        if (firstVisibleDay == null || y < headerHeight() || x < labelColumnWidth()) {
            return null;
        }
        if (refreshEvents) {
            loadEvents();
        }
        positionEventRects();
        for (int i = eventRects.size() - 1; i >= 0; i--) {
            EventRect eventRect = eventRects.get(i);
            if (eventRect.rect.contains(x, y)) {
                return eventRect;
            }
        }
        return null;
    }

    /** The start of the hour slot under the point, or null outside the grid. */
    private Calendar timeAt(float x, float y) {
        float headerHeight = headerHeight();
        float labelWidth = labelColumnWidth();
        if (firstVisibleDay == null || y < headerHeight || x < labelWidth) {
            return null;
        }
        int day = (int) ((x - labelWidth) / dayWidth());
        int hour = (int) ((y - headerHeight + scrollOffset) / hourHeight);
        if (day >= DAYS || hour >= HOURS) {
            return null;
        }
        Calendar time = dayStart(day);
        time.set(Calendar.HOUR_OF_DAY, hour);
        return time;
    }

    private int dayIndexOf(long millis) {
        if (firstVisibleDay == null) {
            return -1;
        }
        for (int day = 0; day < DAYS; day++) {
            if (millis >= dayStart(day).getTimeInMillis() && millis < dayStart(day + 1).getTimeInMillis()) {
                return day;
            }
        }
        return -1;
    }

    private Calendar dayStart(int day) {
        Calendar calendar = (Calendar) firstVisibleDay.clone();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private float headerHeight() {
        return headerTextPaint.descent() - headerTextPaint.ascent() + padding * 2;
    }

    private float labelColumnWidth() {
        float widest = 0;
        for (int hour = 0; hour < HOURS; hour++) {
            widest = Math.max(widest, timeTextPaint.measureText(interpretTime(hour)));
        }
        return widest + padding * 2;
    }

    private float dayWidth() {
        return (getWidth() - labelColumnWidth()) / DAYS;
    }

    private float clampScroll(float offset) {
        float max = Math.max(0, HOURS * hourHeight - (getHeight() - headerHeight()));
        return Math.max(0, Math.min(offset, max));
    }

    private String interpretDate(Calendar date) {
        if (dateTimeInterpreter != null) {
            return dateTimeInterpreter.interpretDate(date);
        }
        return (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DAY_OF_MONTH);
    }

    private String interpretTime(int hour) {
        if (dateTimeInterpreter != null) {
            return dateTimeInterpreter.interpretTime(hour);
        }
        return hour + ":00";
    }
}
