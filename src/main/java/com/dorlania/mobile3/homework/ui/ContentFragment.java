/*
 * Shows one page of homework, either for a single state or for every state when no status is
 * given. It loads the page through a LoaderManager loader built from HomeworkLoader and restarts
 * that loader on every resume. Load results go into homeworkItems and into a HomeworkAdapter,
 * which is rebuilt only when the items differ from what it already holds. Adapter callbacks index
 * into homeworkItems to change a state, delete rows or open an item, and write changes through
 * HomeworkValuesBuilder. While a load is pending, homeworkItems is null, so status changes are
 * ignored and clicks restart the loader.
 */
package com.dorlania.mobile3.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.adapter.HomeworkAdapter;
import com.dorlania.mobile3.homework.data.HomeworkLoader;
import com.dorlania.mobile3.homework.data.HomeworkValuesBuilder;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.recyclerview.DividerItemDecoration;
import com.dorlania.mobile3.util.GuideBuilder;
import com.dorlania.mobile3.util.LoadingHolder;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.SnackbarHelper;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<HomeworkLoader.LoadResult>, HomeworkAdapter.Listener {

    /**
     * Saved in onAttach; when it is still null in onViewCreated, no layout manager or adapter is
     * installed.
     */
    private Context context;

    @BindView(R.id.homework_list)
    RecyclerView recyclerView;
    /**
     * Created in onViewCreated before the loader starts, because onCreateLoader and onLoaderReset
     * call showLoading on it.
     */
    private LoadingHolder emptyView;
    /**
     * Adapter positions index this list, and it is null from loader creation or reset until the
     * next result arrives.
     */
    private ArrayList<Homework> homeworkItems = new ArrayList<>();
    /**
     * Starts as an empty adapter in onViewCreated and is replaced in onLoadFinished when the
     * loaded items change.
     */
    HomeworkAdapter adapter;
    /**
     * Last snackbar shown by onStatusChanged, kept so the next status change can dismiss it first.
     */
    private Snackbar snackbar;
    /**
     * Change-animation duration of a default DefaultItemAnimator, read once in onCreate.
     */
    long animDuration;

    /**
     * 当前 ContentFragment 对应的作业状态序号，未指定时为 -1
     */
    private int status;

    long requestId = 0;

    /**
     * Limits the help guide in onLoadFinished to one showing per fragment instance.
     */
    private boolean helpShown = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homework_list_fragment, container, false);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance leaves out the "status" key for -1, so a missing key or missing arguments
        // both mean the all-states page.
        status = (getArguments() != null && getArguments().containsKey("status")) ?
                getArguments().getInt("status") : -1;
        animDuration = new DefaultItemAnimator().getChangeDuration();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Must exist before toggleLoader below, since creating the loader calls showLoading.
        emptyView = new LoadingHolder(view, getString(R.string.homeworkcontent_empty_text));

        if (context != null) {
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        // Placeholder adapter with an empty list until the first load result replaces it.
        adapter = new HomeworkAdapter(context, new ArrayList<Homework>(), true, recyclerView, this);
        recyclerView.setAdapter(adapter);
        }

        toggleLoader(true);
    }



    /**
     * 初始化或重新启动当前状态对应的加载器。
     *
     * @param show true 初始化加载器，false 重新启动加载器
     */
    private void toggleLoader(boolean show) {
        // Loader ids: homework_loader_1 for Finished, homework_loader_2 for Overdue, and
        // homework_loader_0 for status -1 or any other state, which has no case in the switch.
        int id = R.id.homework_loader_0;
        if (status != -1) {
            switch (HomeworkState.fromOrdinal(status)) {
                case Finished:
                    id = R.id.homework_loader_1;
                    break;
                case Overdue:
                    id = R.id.homework_loader_2;
                    break;
            }
        }

        // initLoader keeps an existing loader with this id and its last result, while
        // restartLoader discards it and creates a new HomeworkLoader.
        if (show)
            getLoaderManager().initLoader(id, null, this);
        else
            getLoaderManager().restartLoader(id, null, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each onResume() call restarts the loader, so the list is queried again instead of reusing the
        // last result.
        toggleLoader(false);
    }

    @Override
    public final Loader<HomeworkLoader.LoadResult> onCreateLoader(int id, Bundle args) {
        Logger.info(status == -1 ? "null" : HomeworkState.fromOrdinal(status).toString());
        // Clearing the list makes onStatusChanged return early and onItemClick reload until the
        // new result arrives.
        homeworkItems = null;
        emptyView.showLoading();
        return new HomeworkLoader(status, context);
    }

    @Override
    public final void onLoadFinished(Loader<HomeworkLoader.LoadResult> loader, HomeworkLoader.LoadResult result) {
        Logger.info(status == -1 ? "null" : HomeworkState.fromOrdinal(status).toString());
        // result.homeworks may be null; the empty view treats null and an empty list the same.
        homeworkItems = result.homeworks;

        emptyView.setEmpty((result.homeworks == null || result.homeworks.size() == 0));
        emptyView.setEmptyImage("asset:///empty.jpg");//空的图片

        // 由于adapter是不需要每次都创建的，创建需要耗时，所以判断下是不是有必要重新创建
        if (recyclerView.getAdapter() != null) {
            // Compares the new list with the adapter's items. Null and empty count as equal, and
            // lists of equal size are compared element by element with equals. Example: old [a, b]
            // and new [a, b] keep the current adapter, while new [a, c] or [a] builds a new one.
            List<Homework> oldItems = adapter.items;
            boolean unchanged = false;
            if (homeworkItems == null) {
                unchanged = oldItems == null || oldItems.size() == 0;
            } else if (oldItems == null) {
                unchanged = homeworkItems.size() == 0;
            } else if (oldItems.size() == homeworkItems.size()) {
                unchanged = true;
                for (int i = 0; i < homeworkItems.size(); i++) {
                    if (!oldItems.get(i).equals(homeworkItems.get(i))) {
                        unchanged = false;
                        break;
                    }
                }
            }
            if (unchanged)
                return;
        }

        // Passes true as the third argument only on the all-states page (status -1), matching the
        // placeholder adapter built in onViewCreated.
        adapter = new HomeworkAdapter(context, homeworkItems, status == -1, recyclerView, this);
        recyclerView.setAdapter(adapter);

        // 显示帮助信息
        if (homeworkItems != null && !homeworkItems.isEmpty() &&
                homeworkItems.get(0).getState() == HomeworkState.Unfinished && adapter.getItemCount() == 1 && !helpShown) {
            new GuideBuilder(getActivity())
                    .addRecyclerTarget(GuideBuilder.ButtonPosition.POSITION_7, 0, R.string.homework_help_title,
                            R.string.homework_help_content, recyclerView).build();
            helpShown = true;
        }
    }

    @Override
    public final void onLoaderReset(Loader<HomeworkLoader.LoadResult> loader) {
        Logger.info(status == -1 ? "null" : HomeworkState.fromOrdinal(status).toString());
        // Clearing the list here has the same effect as in onCreateLoader: clicks during a reset restart the
        // loader.
        emptyView.showLoading();
        homeworkItems = null;
    }

    private View getAnchorView() {
        // Asks the hosting HomeworkFragment for a view to attach snackbars to.
        View anchorView = HomeworkFragment.Host.findAnchorView();
        // If the host gives no anchor, the page's own view is used and an error is logged.
        if (anchorView == null) {
            Logger.error("can't find suitable view, using default view.");
            anchorView = getView();
        }
        return anchorView;
    }

    /**
     * Reads the item's current state, asks it for the next state given the due time, stores that
     * state by rowId and announces it in a snackbar. The list is not edited here.
     */
    @Override
    public final void onStatusChanged(int position) {
        if (homeworkItems == null)
            return;
        HomeworkState state = homeworkItems.get(position).getState();
        if (context == null || context.getContentResolver() == null)
            return;

        BaseTransientBottomBar bar = snackbar;
        // The previous snackbar is dismissed if still shown or queued before a new one replaces the
        // field.
        if (bar != null && bar.isShownOrQueued())
            bar.dismiss();
        state = state.getStateAt(homeworkItems.get(position).due);
        // The format string receives the label of the new state, not the old one.
        String text = String.format(getString(R.string.homeworkcontent_toast_change_status), getString(state.labelRes));
        HomeworkValuesBuilder.create(context).setState(state).update(homeworkItems.get(position).rowId);

        // A duration of 0 is Snackbar.LENGTH_LONG.
        snackbar = Snackbar.make(getAnchorView(), text, 0);
        snackbar.show();
    }

    @Override
    public final void onSelectionChanged(int itemCount) {
        // Passes the adapter's selected count straight to the host.
        HomeworkFragment.Host.updateSelectedCount(itemCount);
    }

    @Override
    public final void onSelectedItemsDeleted(boolean[] isDeleted) {
        boolean deleteItem = false;
        // isDeleted is indexed like homeworkItems, so its length must not exceed the list size.
        // Each deleted row passes its images, course and due along with rowId to delete.
        for (int i = 0; i < isDeleted.length; i++) {
            if (isDeleted[i]) {
                HomeworkValuesBuilder.create(context).setImages(homeworkItems.get(i).images).setCourse(homeworkItems.get(i).course)
                        .setDue(homeworkItems.get(i).due).delete(homeworkItems.get(i).rowId);
                deleteItem = true;
            }
        }
        if (deleteItem)
            SnackbarHelper.showSnackbar(getAnchorView(), getString(R.string.homeworkcontent_toast_delete));
    }

    /**
     * 获取当前还有多少个项目是被选中的
     *
     * @return 选中的个数
     */
    public final int getItemCount() {
        // Counts selected items, not list items, and gives 0 before an adapter exists.
        return adapter != null ? adapter.countSelected() : 0;
    }

    /**
     * 当MainActivity中的返回键被按下时，通过ContentFragment分发该事件。
     * 目前只有 null 和 selectionMode 两个状态判断。
     *
     * @return 处于选择模式时退出该模式并返回 false，否则返回 true；没有 adapter 时返回 false。
     */
    public final boolean handleBackPress() {
        if (adapter != null) {
            if (adapter.selectionMode) {
                adapter.exitSelectionMode(0);
                return false;
            } else {
                adapter.enterSelectionMode();
                return true;
            }
        } else return false;
    }

    /**
     * 当 ContentFragment 可视状态变化时，退出选择模式
     *
     * @param isVisibleToUser 当前 ContentFragment 可视状态
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // Selection mode is left on any change of visibility, whether the page is shown or hidden.
        super.setUserVisibleHint(isVisibleToUser);
        if (adapter != null) {
            if (adapter.selectionMode)
                adapter.exitSelectionMode(3);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // A null list means a load is pending, and a position beyond the list means the adapter is
        // ahead of homeworkItems; both start a fresh load.
        if (homeworkItems == null || position >= homeworkItems.size()) {
            // 不安全的操作，需要重新加载
            toggleLoader(false);
            return;
        }

        Homework homework = homeworkItems.get(position);
        Intent intent = new Intent(context, ViewHomeworkActivity.class);
        intent.putExtra("homework", homework);

        startActivity(intent);
    }

    /**
     * Index is a HomeworkState ordinal, or -1 for the page that lists every state.
     */
    public static ContentFragment newInstance(int Index) {
        ContentFragment contentFragment = new ContentFragment();
        Bundle bundle = new Bundle();

        if (Index != -1) {
            bundle.putInt("status", Index);
        }

        contentFragment.setArguments(bundle);
        return contentFragment;
    }

}
