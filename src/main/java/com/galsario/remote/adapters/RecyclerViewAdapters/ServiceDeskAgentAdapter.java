/*
 * Lists calling cards showing name, default assignee and local creation time, greyed out with a
 * suspend marker when inactive. setBeans supplies the list; updateBean and removeBean then patch
 * it in place by card id and notify only the touched row. Two buttons per card call the listener
 * with the bound card. The more button's enabled state depends on the permission flags and on
 * whether the viewer's own id, given at construction, is the card's assignee.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.utils.DateTimeUtils;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.DeviceCardBinding;
import resources.AppResourceIds;

import java.util.List;

public class ServiceDeskAgentAdapter extends RecyclerView.Adapter<ServiceDeskAgentAdapter.AgentViewHolder> {
    private Context context;
    private List<CallingCard> beans;
    private int selfId;
    private boolean cmMode;
    private boolean hasCallCardPermission;
    private AgentActionListener listener;

    public interface AgentActionListener {

        void onBeanPrimaryAction(CallingCard bean);

        void onBeanSecondaryAction(CallingCard bean);
    }

    public ServiceDeskAgentAdapter(Context context, int selfId) {
        super();
        this.context = context;
        this.selfId = selfId;
    }

    /**
     * Scans from the end and removes only the first match found there, so with duplicate ids the
     * last one goes. A null or empty list, or an unknown id, changes nothing and sends no
     * notification.
     */
    public void removeBean(int id) {
        int position = -1;
        if (beans != null && !beans.isEmpty()) {
            for (int index = beans.size() - 1; index >= 0; --index) {
                if (beans.get(index).getCardId() == id) {
                    beans.remove(index);
                    position = index;
                    break;
                }
            }
            if (position >= 0) {
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AgentViewHolder holder, int position) {
        final CallingCard bean = beans.get(position);

        holder.bind(bean);

        // Both lambdas capture the card bound here rather than looking up the position at click
        // time.
        holder.binding.moreButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBeanSecondaryAction(bean);
            }
        });

        holder.binding.copyButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBeanPrimaryAction(bean);
            }
        });

        // Enabled for every card when cmMode is set; otherwise only when the viewer has call card
        // permission and is the card's assignee. For example, with cmMode false and the permission
        // granted, a card assigned to someone else gets a disabled button.
        holder.binding.moreButton.setEnabled(cmMode || (hasCallCardPermission && bean.isAssignee(selfId)));
    }

    @NonNull
    @Override
    public AgentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AgentViewHolder(DeviceCardBinding.inflateWithParent(LayoutInflater.from(context), parent, false));
    }

    public void setListener(AgentActionListener listener) {
        this.listener = listener;
    }

    public void setBeans(List<CallingCard> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void updateBean(CallingCard bean) {
        int position = -1;
        if (beans != null && !beans.isEmpty()) {
            for (int index = beans.size() - 1; index >= 0; --index) {
                // Matches by card id and replaces the stored object with the new one, searching
                // from the end like removeBean.
                if (beans.get(index).getCardId() == bean.getCardId()) {
                    beans.set(index, bean);
                    position = index;
                    break;
                }
            }
            notifyItemChanged(position);
        }
    }

    public void setPermissions(boolean cmMode, boolean hasCallCardPermission) {
        // Rebinds all rows only when either flag actually changes, since both feed the more
        // button's enabled state.
        if (cmMode != this.cmMode || this.hasCallCardPermission != hasCallCardPermission) {
            this.cmMode = cmMode;
            this.hasCallCardPermission = hasCallCardPermission;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return beans != null ? beans.size() : 0;
    }

    /**
     * Inner rather than static, so bind can reach the adapter's context for strings and colours.
     */
    public class AgentViewHolder extends RecyclerView.ViewHolder {

        private final DeviceCardBinding binding;

        public AgentViewHolder(@NonNull DeviceCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(CallingCard bean) {
            binding.nameView.setText(bean.getName());
            // An empty default assignee shows a placeholder string resource instead of blank text.
            binding.techView.setText(StringUtils.isEmpty(bean.getDefaultAssignee()) ? context.getText(AppResources.StringIds.default_assignee_empty) : bean.getDefaultAssignee());
            if (bean.isActive()) {
                binding.nameView.setTextColor(context.getResources().getColor(AppResources.ColorIds.active_name_text));
                binding.techView.setTextColor(context.getResources().getColor(AppResourceIds.ColorIds.secondary_text));
                binding.timeView.setTextColor(context.getResources().getColor(AppResourceIds.ColorIds.tertiary_text));
                binding.suspendView.setVisibility(View.GONE);
            } else {
                binding.nameView.setTextColor(context.getResources().getColor(AppResourceIds.ColorIds.disabled_text));
                binding.techView.setTextColor(context.getResources().getColor(AppResourceIds.ColorIds.disabled_text));
                binding.timeView.setTextColor(context.getResources().getColor(AppResourceIds.ColorIds.disabled_text));
                binding.suspendView.setVisibility(View.VISIBLE);
            }
            // The copy button that triggers the primary action works only on active cards.
            binding.copyButton.setEnabled(bean.isActive());
            binding.timeView.setText(DateTimeUtils.utcToLocalString(bean.getCreatedAt()));
        }
    }
}
