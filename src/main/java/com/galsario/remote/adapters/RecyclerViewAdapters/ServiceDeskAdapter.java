/*
 * Lists support sessions with icons and a status pill. setItems copies the given sessions into a
 * list the adapter owns. Each bind shows the name, icons chosen by session flags, and the channel
 * name only on the home screen. It also shows a dot for unsolved events, an icon from
 * RemoteSessionConfig, a colored status pill from bindStatus and search highlighting. Row and
 * more-button taps both go to one listener. removeItem drops one session by id with a removal
 * notice instead of a full refresh.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.utils.RemoteSessionConfig;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.ItemSessionBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskAdapter extends RecyclerView.Adapter<ServiceDeskAdapter.ServiceDeskViewHolder> {

    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    /**
     * Owned by the adapter and filled by copying in setItems. getItems hands out this same list,
     * so edits made through it skip the change notices.
     */
    private final List<SupportSession> items;
    private final boolean isHome;
    /**
     * Compared without regard to case with each session's assignee email to show the
     * self-technician icon; equalsIgnoreCase is called on it, so it must not be null.
     */
    private String account;
    private Context context;
    private ServiceDeskItemClickListener listener;
    /**
     * Matched against the name lowercased with Locale.US, so only a lowercase search string can
     * match; setSearchString stores it unchanged.
     */
    private String searchString;

    public ServiceDeskAdapter(Context context, boolean isHome, String account) {
        this.context = context;
        this.account = account;
        this.isHome = isHome;

        this.items = new ArrayList<>();
    }

    @NonNull
    @Override
    public ServiceDeskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemSessionBinding binding = ItemSessionBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ServiceDeskViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceDeskViewHolder holder, int position) {
        SupportSession item = items.get(position);

        holder.binding.nameText.setText(item.getName());
        holder.binding.selfTechIcon.setVisibility(account.equalsIgnoreCase(item.getAssigneeEmail()) ? View.VISIBLE : View.GONE);
        holder.binding.technicianIcon.setVisibility(item.hasAssistant() ? View.VISIBLE : View.GONE);
        holder.binding.callingCard.setVisibility(item.isCategory38() ? View.VISIBLE : View.GONE);

        holder.binding.channelText.setText(item.getChannelName());
        // The channel name is set on every row but shown only when the adapter is on the home
        // screen.
        holder.binding.channelText.setVisibility(isHome ? View.VISIBLE : View.GONE);
        // The dot hides only when there are no unsolved events; any other count shows it.
        holder.binding.pointIcon.setVisibility(item.getUnsolvedEvents() == 0 ? View.GONE : View.VISIBLE);

        // A non-zero server id counts as having a server; that flag and the other session states
        // choose the drawable.
        holder.binding.icon.setImageResource(RemoteSessionConfig.resolveIconRes(
                item.getServerId() != 0,
                item.isOnline(),
                item.getServerOs(),
                item.hasConnectedSince(),
                item.isClosed(),
                item.isExpired()
        ));

        bindStatus(holder.binding.statusText, holder.binding.timeText, item);

        holder.binding.supportIcon.setVisibility(item.isCategory43() ? View.VISIBLE : View.GONE);
        holder.binding.psaIcon.setVisibility(item.isCategory40() ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // A row tap reports the more button as the view, so the listener gets the same
                // view whether the row or the button was tapped.
                listener.onItemClick(holder.binding.moreButton, item);
            }
        });

        holder.binding.moreButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, item);
            }
        });

        // Highlighting runs only when both strings are non-empty and the name contains the search
        // string. The plain setText at the top of each bind clears any earlier highlight on a
        // recycled row.
        if (!StringUtils.isEmpty(searchString)
                && !StringUtils.isEmpty(item.getName())
                && item.getName().toLowerCase(Locale.US).contains(searchString)) {
            ViewUtils.highlightMatches(holder.binding.nameText, item.getName(), searchString, 0, true, false);
        }
    }

    /**
     * Sets the time label from the state label and styles the status pill. States 1 to 4 use one
     * color for both text and background, the background faded to alpha 26 of 255 (about 10%).
     * State 5 has its own text and background colors at full alpha. State 0 and unknown states
     * hide the pill.
     */
    private void bindStatus(TextView textView, TextView time, SupportSession item) {
        // Made visible first because a recycled row may have been hidden by an earlier state 0.
        textView.setVisibility(View.VISIBLE);
        int state = item.getState();
        time.setText(item.getStateLabel());
        // The status view's background must be a GradientDrawable, or this cast throws.
        GradientDrawable background = (GradientDrawable) textView.getBackground();
        switch (state) {
            case 1:
                textView.setText(AppResources.StringIds.session_state_1);
                textView.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_state_1));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_state_1));
                background.setAlpha(26);
                break;
            case 2:
                textView.setText(AppResources.StringIds.session_state_2);
                textView.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_state_2));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_state_2));
                background.setAlpha(26);
                break;
            case 3:
                textView.setText(AppResources.StringIds.session_state_3);
                textView.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_state_3));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_state_3));
                background.setAlpha(26);
                break;
            case 4:
                textView.setText(AppResources.StringIds.session_state_4);
                textView.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_state_4));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_state_4));
                background.setAlpha(26);
                break;
            case 5:
                textView.setText(AppResources.StringIds.session_state_5);
                textView.setTextColor(context.getResources().getColor(AppResources.ColorIds.session_state_5_text));
                background.setColor(context.getResources().getColor(AppResources.ColorIds.session_state_5_background));
                background.setAlpha(255);
                break;
            case 0:
            // INVISIBLE rather than GONE keeps the pill's space, so the row's layout does not
            // shift.
            default:
                textView.setVisibility(View.INVISIBLE);
        }
    }

    public void removeItem(int id) {
        // Scans from the end and stops at the first match, so with duplicate ids only the last one
        // is removed. An unknown id changes nothing.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId() == id) {
                items.remove(i);
                // Announces one removed row at i, so the other rows keep their views and the list
                // animates.
                notifyItemRangeRemoved(i, 1);
                return;
            }
        }
    }

    public void setItemClickListener(ServiceDeskItemClickListener listener) {
        this.listener = listener;
    }

    public interface ServiceDeskItemClickListener {
        void onItemClick(View v, SupportSession item);
    }


    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setItems(List<SupportSession> sessions) {
        // Cleared before copying, so a null argument leaves the list empty.
        items.clear();
        if (sessions != null) {
            items.addAll(sessions);
        }
        notifyDataSetChanged();
    }

    public List<SupportSession> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ServiceDeskViewHolder extends RecyclerView.ViewHolder {
        private ItemSessionBinding binding;

        public ServiceDeskViewHolder(@NonNull ItemSessionBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }
}
