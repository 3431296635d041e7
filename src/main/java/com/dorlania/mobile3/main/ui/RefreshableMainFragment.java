package com.dorlania.mobile3.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.sync.SyncManager;
import com.dorlania.mobile3.util.AppUtils;

/**
 * Base for main fragments with pull-to-refresh. The spinner is turned on by startSync or syncAll
 * and turned off by the sync result broadcast.
 */
public abstract class RefreshableMainFragment extends MainFragment
    implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.refresh_layout) protected SwipeRefreshLayout mRefreshLayout;

    /**
     * Sync results arriving while mRefreshLayout is not refreshing are dropped, so no error is shown for
     * a sync this fragment did not start.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            SyncManager.SyncStatus syncResult =
                    SyncManager.getSyncResultFromIntent(intent);
            String errorMessage = SyncManager.getSyncMessage(intent);
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
                SyncManager.showSyncError(syncResult, errorMessage, getRootView(), (MainActivity) getActivity());
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize refresh layout
        mRefreshLayout = mRefreshLayout;
        mRefreshLayout.setOnRefreshListener(this);
        AppUtils.applySwipeRefreshStyle(mRefreshLayout);
    }

    /**
     * The spinner is set before the request so the result broadcast finds it running. Any sync
     * already running is cancelled first.
     */
    protected final void startSync(String[] syncContentAuthorities) {
        mRefreshLayout.setRefreshing(true);
        MainActivity activity = (MainActivity) getActivity();
        activity.cancelSync();
        // The application context is passed rather than the activity, the same context the
        // receiver is registered with.
        SyncManager.requestSync(syncContentAuthorities, activity.getApplicationContext());
    }

    protected final void syncAll() {
        mRefreshLayout.setRefreshing(true);
        MainActivity activity = (MainActivity) getActivity();
        activity.cancelSync();
        SyncManager.syncAll(activity.getApplicationContext());
    }

    /**
     * Registers the sync receiver. It must stay paired with the unregister in onDetach, using the same
     * application context.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SyncManager.unregisterResultReceiver(syncReceiver,
                getActivity().getApplicationContext());
        SyncManager.registerResultReceiver(syncReceiver,
                getActivity().getApplicationContext());
    }

    public final void setRefreshEnabled(boolean refreshEnabled) {
        mRefreshLayout.setEnabled(refreshEnabled);
    }

    /**
     * Unregisters the receiver registered in onActivityCreated. super.onDetach runs first;
     * getActivity() must still return the MainActivity here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        SyncManager.unregisterResultReceiver(syncReceiver,
                getActivity().getApplicationContext());
    }
}
