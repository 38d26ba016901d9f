/*
 * Lists vault entries with single selection and keyword highlighting. The adapter keeps its own
 * copy of the entries and remembers the selected row by position. A click on a new row marks it
 * selected, reports it to the listener and rebinds the old row to clear its mark. Each bind hides
 * empty fields and highlights a field when the current keyword occurs in it, ignoring case.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.vault.VaultEntry;

import app.ui.binding2.SummaryBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VaultItemAdapter extends RecyclerView.Adapter<VaultItemAdapter.VaultViewHolder> {

    private final Context context;
    private List<VaultEntry> items;
    /**
     * NO_POSITION means nothing is selected; setItems resets to it, so a stored position always
     * refers to the current list.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private SelectionListener listener;
    private String keyword;

    public interface SelectionListener {
        void onSelected(int position);
    }

    public VaultItemAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public VaultEntry getSelectedItem() {
        return selectedPosition != RecyclerView.NO_POSITION ? items.get(selectedPosition) : null;
    }

    @NonNull
    @Override
    public VaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SummaryBinding binding = SummaryBinding.inflate(LayoutInflater.from(context), parent, false);
        return new VaultViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull VaultViewHolder holder, int position) {
        holder.bind(items.get(position), keyword);

        holder.binding.container.setSelected(position == selectedPosition);

        // The handler uses the position captured at bind time; clicking the row that is already
        // selected does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (selectedPosition != position) {
                int previous = selectedPosition;
                selectedPosition = position;

                // Marks this holder directly instead of notifying its position, so only the
                // previous row is rebound.
                holder.binding.container.setSelected(true);

                if (listener != null) {
                    listener.onSelected(position);
                }

                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Triggers no refresh: the keyword applies only when rows are next bound, for example after
     * setItems.
     */
    public void setKeyword(String val) {
        keyword = val;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setItems(@NonNull List<VaultEntry> list) {
        // Copies into the adapter's own list, so later additions or removals in the caller's list
        // do not reach the view; a null argument leaves the list empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedPosition = RecyclerView.NO_POSITION;

        if (listener != null) {
            // The listener is told NO_POSITION before the redraw, the same as for a cleared
            // selection.
            listener.onSelected(RecyclerView.NO_POSITION);
        }

        notifyDataSetChanged();
    }

    public static class VaultViewHolder extends RecyclerView.ViewHolder {

        private final SummaryBinding binding;

        public VaultViewHolder(@NonNull SummaryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void highlightText(TextView view, String text, String keyword) {
            // Empty text returns early and leaves the old text in place; bind has already hidden
            // that view.
            if (StringUtils.isEmpty(text)) {
                return;
            }

            if (!StringUtils.isEmpty(keyword)) {
                // Lowers both strings with Locale.US. Title "Office-PC" with keyword "pc" gives
                // "office-pc", which contains "pc", so the highlight path runs; keyword "mac"
                // falls through to plain text.
                if (text.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US))) {
                    ViewUtils.highlightMatches(view, text, keyword, 0, true, false);
                    return;
                }
            }
            view.setText(text);
        }

        private void setVisibleIfNotEmpty(View view, String text) {
            view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        public void bind(VaultEntry entry, String keyword) {
            // Visibility is set first from emptiness and text second, so each field of a recycled
            // row is either hidden or refilled.
            setVisibleIfNotEmpty(binding.titleText, entry.getTitle());
            setVisibleIfNotEmpty(binding.computerNameText, entry.getComputerName());
            setVisibleIfNotEmpty(binding.usernameText, entry.getUsername());
            setVisibleIfNotEmpty(binding.osDomainText, entry.getOsDomain());
            setVisibleIfNotEmpty(binding.notesText, entry.getNotes());

            highlightText(binding.titleText, entry.getTitle(), keyword);
            highlightText(binding.computerNameText, entry.getComputerName(), keyword);
            highlightText(binding.usernameText, entry.getUsername(), keyword);
            highlightText(binding.osDomainText, entry.getOsDomain(), keyword);
            highlightText(binding.notesText, entry.getNotes(), keyword);
        }
    }
}
