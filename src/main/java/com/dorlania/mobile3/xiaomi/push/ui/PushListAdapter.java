/*
 * Lists stored push notifications in a RecyclerView and opens one when its row is tapped.
 * onBindViewHolder fills each row with title, description, local date and an unread dot. The click
 * listener marks an unread entry read, saves it through PushDataIntentService, reports the click
 * to the Xiaomi push SDK and then starts the entry's own intent. getItemViewType gives the first
 * row its own type so onCreateViewHolder can pad only that row.
 */
package com.dorlania.mobile3.xiaomi.push.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.DensityUtil;
import com.dorlania.mobile3.util.TextCircleView;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.xiaomi.push.PushInfo;
import com.dorlania.mobile3.xiaomi.push.content.PushDataIntentService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public final class PushListAdapter extends RecyclerView.Adapter {
    Context context;
    // non-null
    List<PushInfo> items;

    /**
     * Copies the entries into a new list, so later changes to the caller's list do not reach the
     * adapter. The PushInfo objects are shared, so marking one read changes it for the caller too.
     * A null list gives an empty adapter.
     */
    PushListAdapter(Context context, List<PushInfo> items) {
        this.context = context;
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.push_list_item, parent, false);
        // Type 0 is returned only for position 0, so only the first row gets 4dp of extra top
        // padding above the layout's own.
        if (viewType == ViewType.TYPE_FIRST - 1) {
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop() + DensityUtil.dpToPx(context, 4f), itemView.getPaddingRight(), itemView.getPaddingBottom());
        }
        return new ViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final PushInfo info = items.get(position);
        viewHolder.titleView.setText(info.title);
        viewHolder.supView.setText(info.description);
        // The timestamp is read as seconds since the epoch and shown in the device's current time
        // zone.
        ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochSecond(info.timestamp), ZoneId.systemDefault());
        viewHolder.dateView.setText(TimeUtils.formatDateTime(date, context));
        // readStatus 0 means unread; INVISIBLE keeps the dot's space, so text lines up the same in
        // read and unread rows.
        viewHolder.indicatorView.setVisibility(info.readStatus == 0 ? View.VISIBLE : View.INVISIBLE);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The position is read again at click time because rows can move after binding.
                // NO_POSITION, for example for a row being removed, drops the click.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                PushInfo info = items.get(viewHolder.getAdapterPosition());
                if (info.readStatus == 0) {
                    // Mark as read.
                    info.readStatus = 1;
                    PushDataIntentService.startUpdate(context, info);

                    // The click is reported with the full parsed message when parsing works,
                    // otherwise with the bare message id.
                    MiPushMessage message = info.parsePushMessage();
                    if (message == null) {
                        MiPushClient.reportMessageClicked(context, info.messageId);
                    } else {
                        MiPushClient.reportMessageClicked(context, message);
                    }
                }
                context.startActivity(info.createIntent(context));
            }
        });
    }

    // View types are numbered from one; the adapter reports them from zero.
    static final class ViewType {
        public static final int TYPE_FIRST = 1;
        public static final int TYPE_NORMAL = 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // For example, position 0 gives 1 - 1 = 0, and any other position gives 2 - 1 = 1.
        return (position == 0 ? ViewType.TYPE_FIRST : ViewType.TYPE_NORMAL) - 1;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView supView;
        TextView dateView;
        TextCircleView indicatorView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.push_list_item_title);
            supView = itemView.findViewById(R.id.push_list_item_sup);
            dateView = itemView.findViewById(R.id.push_list_item_date);
            indicatorView = itemView.findViewById(R.id.push_list_item_indicator);
        }
    }
}
