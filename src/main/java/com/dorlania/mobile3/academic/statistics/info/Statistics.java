/*
 * Bundles the semester list with one of two overview shapes. The first constructor fills
 * overviewGrs and leaves overview and nativeOverview null. The second fills overview and
 * nativeOverview and leaves overviewGrs null. Readers therefore have to check which overview
 * getter returns non-null.
 */
package com.dorlania.mobile3.academic.statistics.info;

import java.util.List;

public class Statistics {
    private OverviewGrsStatistics overviewGrs;
    private List<SemesterStatistics> semesters;
    private OverviewStatistics overview;
    private NativeOverviewStatistics nativeOverview;

    public Statistics(OverviewGrsStatistics overviewGrs, List<SemesterStatistics> semesters) {
        this.overviewGrs = overviewGrs;
        this.semesters = semesters;
    }

    public Statistics(OverviewStatistics overview, List<SemesterStatistics> semesters, NativeOverviewStatistics nativeOverview) {
        this.overview = overview;
        this.semesters = semesters;
        this.nativeOverview = nativeOverview;
    }

    public NativeOverviewStatistics getNativeOverview() {
        return nativeOverview;
    }

    public OverviewStatistics getOverview() {
        return overview;
    }

    public OverviewGrsStatistics getOverviewGrs() {
        return overviewGrs;
    }

    /**
     * Returns the stored list itself, so changes to it show through this object.
     */
    public List<SemesterStatistics> getSemesters() {
        return semesters;
    }

    public void setNativeOverview(NativeOverviewStatistics nativeOverview) {
        this.nativeOverview = nativeOverview;
    }

    public void setOverview(OverviewStatistics overview) {
        this.overview = overview;
    }

    public void setOverviewGrs(OverviewGrsStatistics overviewGrs) {
        this.overviewGrs = overviewGrs;
    }

    public void setSemesters(List<SemesterStatistics> semesters) {
        this.semesters = semesters;
    }
}
