/*
 * Shows service desk channels in a RecyclerView, one SessionItemBinding row per channel, with its
 * name, session count, a queue marker and a public or private icon. setItems replaces the whole
 * list, dropping home channels, and redraws. Taps go to an optional OnDeskClickListener along with
 * the tapped channel.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

import app.ui.binding.SessionItemBinding;

import com.galsario.remote.servicedesk.ServiceDeskChannel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeskListAdapter extends RecyclerView.Adapter<DeskListAdapter.DeskViewHolder> {
    private final Context context;
    private final List<ServiceDeskChannel> items;
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * Optional and read at tap time, so setting it after binding still takes effect; null makes
     * taps do nothing.
     */
    private OnDeskClickListener listener;

    public DeskListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public DeskListAdapter.DeskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        SessionItemBinding binding = SessionItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new DeskViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull DeskListAdapter.DeskViewHolder holder, int i) {
        final ServiceDeskChannel desk = items.get(i);

        holder.binding.itemName.setText(desk.getName());
        holder.binding.itemSessionNumber.setVisibility(View.VISIBLE);
        holder.binding.itemSessionNumber.setText(String.valueOf(desk.getSupportSessionNumber()));
        // INVISIBLE keeps the marker's layout space, unlike GONE.
        holder.binding.itemPoint.setVisibility(desk.hasInQueue() ? View.VISIBLE : View.INVISIBLE);
        if (desk.isPublic()) {
            holder.binding.itemIcon.setImageResource(AppResources.DrawableIds.ic_desk_public);
        } else {
            holder.binding.itemIcon.setImageResource(AppResources.DrawableIds.ic_desk_private);
        }

        // The lambda captures the channel bound at this position; a recycled holder gets a new
        // listener on each bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, desk);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnDeskClickListener(OnDeskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given channels into the adapter's own list instead of keeping the caller's list,
     * and null just clears it. Example: channels home, A, B leave A, B, so position 0 shows A.
     */
    public void setItems(List<ServiceDeskChannel> items) {
        this.items.clear();

        if (null != items) {
            for (ServiceDeskChannel item : items) {
                if (item.isHome()) {
                    continue;
                }
                this.items.add(item);
            }
        }
        // Redraws every row, since skipping home channels makes positions differ from the input
        // list.
        notifyDataSetChanged();
    }

    public interface OnDeskClickListener {
        void onItemClick(View v, ServiceDeskChannel desk);
    }

    public static class DeskViewHolder extends RecyclerView.ViewHolder {
        private final SessionItemBinding binding;

        public DeskViewHolder(SessionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
