/*
 * Turns bus connections into expandable rows for a FlexibleAdapter list. fromRoutes filters the
 * connections by weekday or weekend service and wraps each one in a RouteUiItem. Each
 * RouteUiItem's only sub-item is a ContentUiItem for the same connection. The title row shows
 * departure, arrival, name and service days, and it has a button that opens the calendar event
 * screen. Tapping the row opens a bottom sheet with the stops instead of expanding it. The time
 * formatter and not-available text are cached in static fields on the first title bind, and the
 * bottom sheet reuses them.
 */
package com.dorlania.mobile3.bus.ui;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.bus.model.Connection;
import com.dorlania.mobile3.bus.model.Stop;
import com.dorlania.mobile3.calendar.ui.AddEventActivity;
import com.dorlania.mobile3.util.ThemeHelper;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.ScreenUtil;

import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Expandable list item for one bus route; its single content item lists the stops.
 */
public final class RouteUiItem extends AbstractExpandableItem {
    /**
     * The connection this row shows. equals and hashCode rest only on it, and the content sub-item
     * holds the same instance.
     */
    Connection route;
    /**
     * Shared by every RouteUiItem and by TitleViewHolder.onClick. It is built from the
     * time_pattern string on the first title bind and never reset afterwards, so later resource
     * changes don't reach it.
     */
    static DateTimeFormatter timeFormatter;
    /**
     * Cached the same way as the formatter. It is shown wherever a title time or stop time is
     * null.
     */
    static String notAvailableText;

    private RouteUiItem(Connection route) {
        super();
        this.route = route;
        // The sub-item list is an immutable one-element list, so expansion reveals exactly one
        // ContentUiItem. Adding to or removing from this list throws
        // UnsupportedOperationException.
        mSubItems = Collections.singletonList(new ContentUiItem(route));
    }

    private static RouteUiItem create(Connection route) {
        return new RouteUiItem(route);
    }

    /**
     * Keeps the routes that run on every weekday, or with weekday false on both weekend days. A
     * null list gives an empty result. Surviving routes keep their input order.
     */
    public static List<RouteUiItem> fromRoutes(List<Connection> routes, boolean weekday) {
        List<RouteUiItem> items = new ArrayList<>();
        if (routes != null) {
            for (Connection route : routes) {
                // With weekday true, a connection whose missesWeekday() returns true is skipped.
                // With weekday false, the test switches to missesWeekend(). A null element in the
                // list throws NullPointerException here.
                if (weekday ? route.missesWeekday() : route.missesWeekend()) continue;
                items.add(RouteUiItem.create(route));
            }
        }
        return items;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.buses_item_title;
    }

    /**
     * Creates the {@link TitleViewHolder} for this item.
     *
     * @param view    the view inflated from layout res file by the LayoutManager.
     * @param adapter the adapter that manages this ViewHolder
     * @return A new {@link TitleViewHolder}
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new TitleViewHolder(view, adapter);
    }

    /**
     * This method binds the butterKnifed view(s) for this title item.
     *
     * @param holder the view for this item
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        final TitleViewHolder titleHolder = (TitleViewHolder) holder;
        final Context context = titleHolder.context;
        // Lazy setup here, before any formatting, also serves the bottom sheet built in
        // TitleViewHolder.onClick. That sheet reads these same static fields and has no other
        // source for them.
        if (timeFormatter == null)
            timeFormatter = DateTimeFormatter
                    .ofPattern(context.getString(R.string.time_pattern));
        if (notAvailableText == null) notAvailableText = context.getString(R.string.not_available);

        // fromStop() supplies both the departure place, from its note, and the departure time.
        // toStop() supplies only the arrival time.
        final String departureLocation = route.fromStop().note;
        titleHolder.departureLocationText.setText(departureLocation);

        final LocalTime departureTime = route.fromStop().time;
        String departureTimeString;
        if (departureTime != null) {
            String timeString = timeFormatter.format(departureTime);
            // Only the departure time is wrapped in the buses_departure_time string; arrival shows
            // the bare formatted time. A missing time shows the not-available text unwrapped.
            departureTimeString = context.getString(R.string.buses_departure_time, timeString);
        } else departureTimeString = notAvailableText;
        titleHolder.departureTimeText.setText(departureTimeString);

        String name = route.schedule.name;
        // The asterisk marks a schedule note. The content row shows that note with a matching "* "
        // prefix.
        String nameString = route.schedule.hasNote() ? name + "*" : name;
        titleHolder.nameText.setText(nameString);

        final LocalTime arrivalTime = route.toStop().time;
        String arrivalTimeString;
        if (arrivalTime != null) {
            arrivalTimeString = timeFormatter.format(arrivalTime);
        } else arrivalTimeString = notAvailableText;
        titleHolder.arrivalTimeText.setText(arrivalTimeString);

        titleHolder.serviceDaysText.setText(route.schedule.serviceDays.describe(context));

        // A new listener replaces the old one on every bind, so a recycled holder opens the event
        // screen for the connection it was bound to last. The location and times are captured as
        // they were at bind time.
        titleHolder.busFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (route == null) return;
                Intent intent = new Intent(context, AddEventActivity.class)
                        .putExtra("name", route.schedule.name)
                        .putExtra("location", departureLocation)
                        .putExtra("description", route.schedule.note);
                // A time extra is left out, not set to null, when its stop has no time. LocalTime
                // goes in as a Serializable extra.
                if (departureTime != null) intent.putExtra("time", departureTime);
                if (arrivalTime != null) intent.putExtra("time_end", arrivalTime);
                AppUtils.startActivitySafely(intent, context);
            }
        });
    }

    @Override
    public boolean equals(Object o_) {
        if (o_ == null) return false;
        if (o_ == this) return true;
        if (!(o_ instanceof RouteUiItem)) return false;
        RouteUiItem item = (RouteUiItem) o_;
        // Only the connection decides equality, which keeps equals consistent with hashCode.
        return this.route.equals(item.route);
    }

    @Override
    public int hashCode() {
        // Example: a route hash of 5 gives 155. Equal connections therefore always hash equally.
        int result = route.hashCode();
        result = 31 * result;
        return result;
    }

    /**
     * The expanded body of a route row. It keeps its own formatter and not-available fields,
     * filled on its first bind and separate from the outer class's static ones.
     */
    static final class ContentUiItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {
        private Connection route;
        private DateTimeFormatter timeFormatter;
        private String notAvailableText;

        ContentUiItem(Connection route) {
            super();
            this.route = route;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.buses_item_content;
        }

        /**
         * Creates the {@link ContentViewHolder} for this item.
         *
         * @param view    the view inflated from layout res file by the LayoutManager.
         * @param adapter the adapter that manages this ViewHolder
         * @return A new {@link ContentViewHolder}
         */
        @Override
        public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ContentViewHolder(view, adapter);
        }

        /**
         * This method binds the butterKnifed view(s) for this content item.
         *
         * @param holder          the view for this item
         */
        @Override
        public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            Context context = contentHolder.context;
            if (timeFormatter == null)
                timeFormatter = DateTimeFormatter
                        .ofPattern(context.getString(R.string.time_pattern));
            if (notAvailableText == null) notAvailableText = context.getString(R.string.not_available);

            // Bind stop views and notes
            contentHolder.stopsLayout.removeAllViews();
            // The container is emptied first because a recycled holder still holds the previous
            // connection's stop rows; without that, rows would pile up. Stops are added in
            // schedule order, one inflated row each.
            for (Stop stop : route.schedule.stops) {
                // Inflating with attachToRoot false returns the stop view itself, with layout
                // params from the container. The view is then added explicitly at the end of the
                // loop.
                View stopView = LayoutInflater.from(context)
                        .inflate(R.layout.buses_item_content_stop, contentHolder.stopsLayout, false);

                TextView name = (TextView) stopView.findViewById(R.id.buses_item_content_stop_name);
                name.setText(stop.campus.toString());

                TextView time = (TextView) stopView.findViewById(R.id.buses_item_content_stop_time);
                String timeString;
                if (stop.time != null) {
                    timeString = timeFormatter.format(stop.time);
                } else timeString = notAvailableText;
                time.setText(timeString);

                contentHolder.stopsLayout.addView(stopView);
            }
            // Visibility is set in both branches, since a recycled holder may carry the other
            // state from its last bind.
            if (route.schedule.hasNote()) {
                contentHolder.notesText.setText("* " + route.schedule.note);
                contentHolder.notesText.setVisibility(View.VISIBLE);
            } else contentHolder.notesText.setVisibility(View.GONE);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ContentUiItem)) return false;

            ContentUiItem that = (ContentUiItem) o;

            // Equality also covers the two cached values, which stay null until this item's first
            // bind.
            return this.route.equals(that.route)
                    && !(timeFormatter != null ? !timeFormatter.equals(that.timeFormatter) : that.timeFormatter != null)
                    && !(notAvailableText != null ? !notAvailableText.equals(that.notAvailableText) : that.notAvailableText != null);

        }

        @Override
        public int hashCode() {
            int result = route.hashCode();
            // hashCode follows equals, and a null field adds 0. Example: with a route hash of 1
            // and both fields null, 1 becomes 31 and then 961.
            result = 31 * result + (timeFormatter != null ? timeFormatter.hashCode() : 0);
            result = 31 * result + (notAvailableText != null ? notAvailableText.hashCode() : 0);
            return result;
        }

        /**
         * ButterKnife.bind fills the annotated fields through the matching binding class. The
         * context comes from the inflated view and is used to read strings and inflate stop rows.
         */
        static class ContentViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
            public Context context;
            @BindView(R.id.buses_item_content_stops)
            public LinearLayout stopsLayout;
            @BindView(R.id.buses_item_content_notes)
            public TextView notesText;

            public ContentViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);
                ButterKnife.bind(this, view);
                context = view.getContext();
            }
        }
    }

    static class TitleViewHolder extends eu.davidea.viewholders.ExpandableViewHolder {
        @BindView(R.id.buses_item_title_departure_time)
        public TextView departureTimeText;
        @BindView(R.id.buses_item_title_name)
        public TextView nameText;
        @BindView(R.id.buses_item_title_departure_location)
        public TextView departureLocationText;
        @BindView(R.id.buses_item_title_arrival_time)
        public TextView arrivalTimeText;
        @BindView(R.id.buses_item_title_service_days)
        public TextView serviceDaysText;
        @BindView(R.id.buses_item_follow)
        public Button busFollowButton;
        public Context context;

        public TitleViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            context = view.getContext();
        }

        @Override
        public boolean isViewExpandableOnClick() {
            return false;
        }

        @Override
        public void onClick(View view) {
            // super.onClick runs first so the adapter's own click handling still happens before
            // the sheet is built.
            super.onClick(view);
            final View sheetView = View.inflate(context, R.layout.buses_item_content_bottom_sheet, null);
            // The item is looked up by its current adapter position. If none is found, the
            // inflated sheet is dropped and nothing is shown.
            RouteUiItem item = (RouteUiItem) mAdapter.getItem(getFlexibleAdapterPosition());
            if (item == null) return;
            // Build the bottom sheet
            final LinearLayout mainLayout = (LinearLayout) sheetView.findViewById(R.id.bus_bottom_sheet_layout);
            final TableLayout stopsLayout = (TableLayout) sheetView.findViewById(R.id.buses_item_content_stop_view);
            TextView name = (TextView) sheetView.findViewById(R.id.bus_content_name);
            View infoLayout = sheetView.findViewById(R.id.bus_info_layout);
            TextView locationDetail = (TextView) sheetView.findViewById(R.id.bus_location_detail);
            final Toolbar toolbar = (Toolbar) sheetView.findViewById(R.id.toolbar);
            Connection route = item.route;
            final Context context = sheetView.getContext();
            // All stops go into this one centered TableRow, which becomes the table's only row, so
            // they appear side by side.
            TableRow stopRow = new TableRow(context);
            stopRow.setGravity(Gravity.CENTER);
            // Bind name, stop views and notes to the sheet
            name.setText(route.schedule.name);
            toolbar.setTitle(route.schedule.name);
            locationDetail.setText(route.fromStop().note);
            for (Stop stop : route.schedule.stops) {
                View stopView = LayoutInflater.from(context)
                        .inflate(R.layout.buses_item_content_stop, stopRow, false);

                TextView stopName = (TextView) stopView.findViewById(R.id.buses_item_content_stop_name);
                stopName.setText(stop.campus.toString());

                TextView stopTime = (TextView) stopView.findViewById(R.id.buses_item_content_stop_time);
                String timeString;
                if (stop.time != null) {
                    // This reads the outer class's static formatter and not-available text. Both
                    // are set only by RouteUiItem.bindViewHolder, so a title must have been bound
                    // before any sheet opens.
                    timeString = timeFormatter.format(stop.time);
                } else timeString = notAvailableText;
                stopTime.setText(timeString);

                stopRow.addView(stopView);
            }
            stopsLayout.addView(stopRow);
            // In the sheet the note is shown without the "*" prefix that the content row uses.
            if (route.schedule.hasNote()) {
                TextView notesText = (TextView) infoLayout.findViewById(R.id.bus_info_detail);
                notesText.setText(route.schedule.note);
                infoLayout.setVisibility(View.VISIBLE);
            } else infoLayout.setVisibility(View.GONE);
            // Show dialog
            if (!ThemeHelper.isWallpaperThemeActive(context)) {
                final BottomSheetDialog dialog = new BottomSheetDialog(context);
                dialog.setContentView(sheetView);
                dialog.show();
                // Each click builds a new dialog, so the toolbar's navigation icon is wired to
                // dismiss that particular dialog.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else new ThemeHelper.ViewBackgroundTask(mainLayout, true, false, ScreenUtil.getScreenWidth(context), new Runnable() {
                @Override
                public void run() {
                    final BottomSheetDialog dialog = new BottomSheetDialog(context);
                    dialog.setContentView(sheetView);
                    dialog.show();
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }).execute();
        }
    }

}
