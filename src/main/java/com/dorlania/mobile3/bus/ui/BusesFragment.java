/*
 * Shows bus connections between a chosen departure and arrival campus, using a schedule map that
 * BusScheduleLoader delivers through the LoaderCallbacks methods. The view is set up in
 * onViewCreated, and the loader is started afterwards in onActivityCreated, so the empty and
 * loading holder exists before onCreateLoader uses it. refreshBuses is the single place where the
 * list is rebuilt. It is called from spinner selections, the swap button, the weekend toggle and
 * loader results, and the pendingSkips counter lets it ignore spinner callbacks caused by the code
 * itself. Pull-to-refresh does not reload locally; it asks SyncManager to sync the "buses"
 * resource.
 */
package com.dorlania.mobile3.bus.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.bus.data.BusScheduleLoader;
import com.dorlania.mobile3.bus.model.Campus;
import com.dorlania.mobile3.bus.model.CampusPair;
import com.dorlania.mobile3.bus.model.Connection;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.main.ui.RefreshableMainFragment;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.ui.ConfirmDialog;
import com.dorlania.mobile3.ui.ItemAdapter;
import com.dorlania.mobile3.util.AdapterHelper;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.SnackbarHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusesFragment extends RefreshableMainFragment implements LoaderManager.LoaderCallbacks<BusScheduleLoader.Result>, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.buses)
    RecyclerView busesList;

    @BindView(R.id.bus_route_navigation_view)
    View routeView;

    private FlexibleAdapter<RouteUiItem> adapter;
    @BindView(R.id.bus_departure_spinner)
    Spinner departureSpinner;
    @BindView(R.id.loading_empty_item_layout)
    FrameLayout mEmptyLayout;
    @BindView(R.id.bus_navigation_weekly_hint)
    TextView weeklyHint;
    /**
     * Null until the loader delivers a result, and set back to null on loader reset. refreshBuses
     * then shows no connections.
     */
    private Map<CampusPair, List<Connection>> routesByPair;
    @BindView(R.id.bus_arrival_spinner)
    Spinner arrivalSpinner;
    private ItemAdapter<Campus> locationAdapter;
    /**
     * Counts upcoming spinner callbacks to swallow. Each refreshBuses(true) call consumes one
     * instead of rebuilding the list.
     */
    int pendingSkips = 0; // used for inhibiting initial selection spinner actions
    /**
     * Passed negated to RouteUiItem.fromRoutes. The options-menu toggle flips it.
     */
    private Boolean weekendMode = false;
    private SmoothScrollLinearLayoutManager layoutManager;
    private LoadingHolder emptyState;
    private ConfirmDialog infoDialog;
    /**
     * True from loader creation until a result arrives, and again after a reset. While it is true,
     * refreshBuses shows the loading indicator instead of the empty message.
     */
    private boolean loading = true;

    private void hideRouteView() {
        routeView.setVisibility(View.GONE);
    }

    /**
     * With dependent true, a pending skip is consumed and nothing else happens. Loader callbacks
     * pass false so their results are never swallowed.
     */
    private void refreshBuses(boolean dependent) {
        if (dependent && pendingSkips > 0) {
            pendingSkips--;
            return;
        }
        Logger.info("");
        List<Connection> connections = null;
        if (routesByPair != null) {
            // The map key is built from the two current spinner items. An unloaded map or a pair
            // with no entry leaves connections null.
            connections = routesByPair.get(new CampusPair((Campus) departureSpinner.getSelectedItem(), (Campus) arrivalSpinner.getSelectedItem()));
        }
        adapter.updateDataSet(RouteUiItem.fromRoutes(connections, !weekendMode));
        // Scroll only when there are rows, so scrollToPosition(0) is never given a position in an
        // empty list.
        if (adapter.getItemCount() > 0)
            layoutManager.scrollToPosition(0);
        if (loading) {
            emptyState.showLoading();
        } else {
            emptyState.setEmpty(adapter.getItemCount() == 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buses_fragment, container, false);
    }

    @Override
    public final void onLoadFinished(Loader<BusScheduleLoader.Result> loader, BusScheduleLoader.Result data) {
        Logger.info("");
        // A null schedules map hides the route selector, while loading is still marked as
        // finished, so the empty message appears.
        routesByPair = data.schedules;
        this.loading = false;
        if (routesByPair == null) {
            hideRouteView();
        } else {
            routeView.setVisibility(View.VISIBLE);
        }
        refreshBuses(false);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.buses, menu);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        emptyState = new LoadingHolder(mEmptyLayout, getString(R.string.bus_empty_text));
        adapter = new FlexibleAdapter<>(new ArrayList<>());
        AdapterHelper.setupAdapter(adapter);
        adapter.setAutoCollapseOnExpand(true);
        layoutManager = new SmoothScrollLinearLayoutManager(getContext());
        busesList.setLayoutManager(layoutManager);
        busesList.addItemDecoration(new FlexibleItemDecoration(getContext()).withDefaultDivider());
        busesList.setHasFixedSize(true);
        busesList.setAdapter(adapter);
        FragmentActivity toolbarContext = getActivity();

        infoDialog = ConfirmDialog.create(toolbarContext);
        // The two spinners each report their first selection once laid out. Two skips make those
        // initial callbacks do nothing, since the loader result refreshes the list anyway.
        pendingSkips = 2;
        locationAdapter = new ItemAdapter<>(Campus.values(), toolbarContext);
        locationAdapter.dropDownResource = R.layout.actionbar_spinner_dropdown_item;
        departureSpinner.setAdapter(locationAdapter);

        departureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshBuses(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImageButton buttonSwap = ButterKnife.findById(routeView, R.id.bus_swap_button);
        buttonSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping makes two setSelection calls, and each one fires a selection callback.
                // One extra skip drops the first callback, so the list is rebuilt once, after both
                // spinners hold their new values.
                int depPosition = departureSpinner.getSelectedItemPosition();
                int arrPosition = arrivalSpinner.getSelectedItemPosition();
                // With equal positions setSelection changes nothing and no callback would consume
                // the added skip, so the swap is skipped entirely.
                if (depPosition == arrPosition) return;
                pendingSkips++;
                departureSpinner.setSelection(arrPosition);
                arrivalSpinner.setSelection(depPosition);
            }
        });

        arrivalSpinner.setAdapter(locationAdapter);
        // Departure starts at index 0 and arrival at index 1, so the initial pair names two
        // different campuses.
        arrivalSpinner.setSelection(1);
        arrivalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshBuses(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_buses_info) {
            infoDialog.show(getString(R.string.buses_info));
            return true;
        } else if (item.getItemId() == R.id.action_buses_weekend) {
            weekendMode = !weekendMode;
            if (weekendMode) {
                SnackbarHelper.showSnackbarRes(getRootView(), R.string.buses_weekend_notification);
                weeklyHint.setText(R.string.buses_weekend_switch_hint);
            } else {
                SnackbarHelper.showSnackbarRes(getRootView(), R.string.buses_weekday_notification);
                weeklyHint.setText(R.string.buses_weekday_switch_hint);
            }
            // Passed as dependent, so this refresh is dropped if a spinner skip is still pending.
            refreshBuses(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onLoaderReset(Loader<BusScheduleLoader.Result> loader) {
        Logger.info("");
        // Loader data is gone, so the fragment returns to the loading state and rebuilds an empty
        // list.
        this.loading = true;
        routesByPair = null;
        hideRouteView();
        refreshBuses(false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarOptions(22);
        setHasOptionsMenu(true);
        setToolbarTitleRes(R.string.buses_title);
        // Runs after onViewCreated in the fragment lifecycle, so emptyState is already set when
        // onCreateLoader calls showLoading.
        getLoaderManager().initLoader(R.id.buses_loader, null, this);
    }

    @Override
    public final Loader<BusScheduleLoader.Result> onCreateLoader(int id, Bundle args) {
        Logger.info("");
        emptyState.showLoading();
        this.loading = true;
        return new BusScheduleLoader(getActivity());
    }

    @Override
    public final void onRefresh() {
        // The running sync is cancelled before a new sync of the bus resource is requested.
        mRefreshLayout.setRefreshing(true);
        MainActivity activity = ((MainActivity) getActivity());
        activity.cancelSync();
        SyncManager.syncResource("buses", activity.getApplicationContext());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the weekend switch triggers a refresh. Other buttons that share this listener are
        // ignored.
        if (buttonView.getId() == R.id.bus_navigation_weekend_switch) {
            refreshBuses(true);
        }
    }

    @Override
    public final void attachToolbar() {
        super.attachToolbar();
        SnackbarHelper.showSnackbarRes(getRootView(), R.string.buses_warning);
        // The hint is reset to the weekday text whenever the toolbar is attached.
        weeklyHint.setText(R.string.buses_weekday_switch_hint);
    }
}
