/*
 * Lists messages as notification rows built from a view binding, using the adapter's own copy of
 * the list. setMessages replaces that copy and redraws. Each row shows title, content, an unread
 * dot, and either an expired label or the receive date. A row tap reads the row index from the
 * view's tag and passes the index and message to the optional listener. Category 1 messages that
 * have not expired get the highlight background and dot.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.service.message.Message2;

import app.ui.binding.NotificationItemBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger("ST-MC");
    /**
     * Shared across binds and shows only the day, not the time.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private final Context context;
    /**
     * Owned by the adapter. setMessages copies into it, so the caller's list can change without
     * affecting rows until the next call.
     */
    private final List<Message2> messages;
    private OnMessageClickListener listener;

    public MessageListAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Message2 msg = this.messages.get(position);
        boolean expired = msg.isExpired();
        holder.binding.title.setText(msg.getTitle());
        holder.binding.content.setText(msg.getContent());
        // Expired messages show a fixed label in place of the date. The receive time is passed to
        // Date as epoch milliseconds.
        holder.binding.time.setText(expired ? this.context.getString(AppResources.StringIds.message_expired) : this.dateFormat.format(new Date(msg.getReceiveTime())));
        // The tag holds the bind-time position, which onClick uses as the index into messages.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        // INVISIBLE keeps the dot's space in the layout, while GONE would remove it.
        holder.binding.point.setVisibility(msg.isRead() ? View.INVISIBLE : View.VISIBLE);
        // For example, category 1 and not expired gets highlight colors. Category 1 but expired,
        // or any other category, gets the normal ones.
        boolean highlight = 1 == msg.getCategory() && !expired;
        int bgcId = highlight ? AppResources.ColorIds.message_highlight_background : AppResources.ColorIds.message_normal_background;
        int pointId = highlight ? AppResources.DrawableIds.point_highlight : AppResources.DrawableIds.point_normal;
        holder.binding.getRoot().setBackgroundColor(this.context.getResources().getColor(bgcId));
        holder.binding.point.setBackgroundResource(pointId);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NotificationItemBinding binding = NotificationItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new MessageViewHolder(binding);
    }

    public void setOnMessageClickListener(OnMessageClickListener l) {
        this.listener = l;
    }

    public void setMessages(List<Message2> ms) {
        log.trace("");

        this.messages.clear();
        // A null argument just leaves the list empty.
        if (ms != null) {
            this.messages.addAll(ms);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        log.trace("");

        // The message is looked up before the listener is checked, so the tag must be a valid
        // index even when no listener is set.
        int position = (int) v.getTag();
        Message2 msg = this.messages.get(position);
        if (this.listener != null) {
            this.listener.onMessageClick(position, msg);
        }
    }

    @Override
    public int getItemCount() {
        return this.messages == null ? 0 : this.messages.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        private NotificationItemBinding binding;

        public MessageViewHolder(NotificationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnMessageClickListener {
        void onMessageClick(int position, Message2 msg);
    }
}
