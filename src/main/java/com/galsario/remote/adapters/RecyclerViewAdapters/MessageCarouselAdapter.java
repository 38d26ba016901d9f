/*
 * Shows the sub-pages of one message as a horizontal carousel. With more than one page, the item
 * count is multiplied and every position wraps back to a page by modulo, so scrolling seems to
 * loop. Each bound page shows a title, a text and an optional image loaded by Glide. Taps on the
 * close icon and on the page go to the listener set with setListener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galsario.remote.service.message.Message2;

import app.ui.binding.MessageDialogBinding;

public class MessageCarouselAdapter extends RecyclerView.Adapter<MessageCarouselAdapter.MessageCarouselViewHolder> {

    public interface MessageCarouselListener {
        void onClose();
        void onMessageClick(Message2.PageNode message);
    }

    private final Context context;
    private final Message2 messages;
    /**
     * Read when a click happens, not when the row is bound, so a listener set after binding still
     * gets clicks.
     */
    private MessageCarouselListener listener;
    // Item count multiplier so the carousel can be scrolled as if endless
    private final int virtualScale = 500;

    public MessageCarouselAdapter(Context context, @NonNull Message2 messages) {
        this.messages = messages;
        this.context = context;
    }

    public int getMessageCount() {
        return messages.getSubPages().size();
    }

    public Message2.PageNode getMessage(int index) {
        // Wraps the index the same way binding does: with 3 pages, index 7 gives page 1.
        return messages.getSubPages().get(index % messages.getSubPages().size());
    }

    @NonNull
    @Override
    public MessageCarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageDialogBinding binding = MessageDialogBinding.inflate(LayoutInflater.from(context), parent, false);
        return new MessageCarouselViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageCarouselViewHolder holder, int position) {
        // Maps the virtual position back to a real page: with 3 pages, position 1000 gives page 1
        // (1000 % 3).
        int offset = position % messages.getSubPages().size();
        Message2.PageNode pageNode = messages.getSubPages().get(offset);

        holder.binding.titleText.setText(pageNode.title);
        holder.binding.bodyText.setText(pageNode.text);

        boolean hasImage = !TextUtils.isEmpty(pageNode.imageUrl);
        // The image view is hidden when there is no URL and shown again on a later bind that has
        // one.
        holder.binding.messageIcon.setVisibility(hasImage ? View.VISIBLE : View.GONE);

        if (hasImage) {
            Glide.with(holder.binding.messageIcon.getContext())
                    .load(pageNode.imageUrl)
                    .into(holder.binding.messageIcon);
        }

        holder.binding.closeIcon.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // Reports the page bound to this row, not the virtual position.
                listener.onMessageClick(pageNode);
            }
        });
    }

    public void setListener(MessageCarouselListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero or one page gives exactly that count, so a single page does not loop. Four pages
        // give 4 × 500 = 2000 positions.
        return messages.getSubPages().size() <= 1 ? messages.getSubPages().size() : messages.getSubPages().size() * virtualScale;
    }

    public static class MessageCarouselViewHolder extends RecyclerView.ViewHolder {

        private MessageDialogBinding binding;

        public MessageCarouselViewHolder(@NonNull MessageDialogBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }
}
