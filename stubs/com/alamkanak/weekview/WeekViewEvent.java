// Stand-in for the week-view library's com.alamkanak.weekview.WeekViewEvent, in the form of the
// fork the app was built with (start and end kept as epoch milliseconds); the fork is not served.
// Only the members the app and NoHorizontalScrollWeekView use.
package com.alamkanak.weekview;

/**
 * One event shown by {@link NoHorizontalScrollWeekView}: an id, a name, a colour and a time span
 * [start, end) in epoch milliseconds.
 */
public class WeekViewEvent {
    private long mId;
    private long mStartTime;
    private long mEndTime;
    private String mName;
    private int mColor;

    public WeekViewEvent() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }
}
