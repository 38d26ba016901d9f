/*
 * Shows a list of accounts as rows in a dialog. Each row has a name line, a subtitle line, a short
 * avatar text and a badge. The list is only held after setAccounts stores it and triggers a full
 * refresh. Until then getItemCount reports zero, so binding never reads a null list. Each bind
 * also fixes the row's tag and its click handler to that row's item, which is passed to the
 * listener given at construction.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.bean.UserAccountItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSwitchDialogAdapter extends RecyclerView.Adapter<AccountSwitchDialogViewHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-AccountSwitchDialogAdapter");

    private final Context context;
    private final LayoutInflater inflater;
    private final AccountSwitchDialogItemClickListener itemClickListener;
    /**
     * Holds the very list passed to setAccounts, not a copy; it stays null until that first call.
     */
    private ArrayList<UserAccountItem> accounts;

    public AccountSwitchDialogAdapter(Context context, AccountSwitchDialogItemClickListener itemClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    public Context getContext(){
        return context;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountSwitchDialogViewHolder holder, int position) {
        // The item itself may be null: the view texts are then left as they were, but the tag and
        // click handler are still set.
        UserAccountItem item = accounts.get(position);

        if (item != null) {
            String name = item.name;
            String userId = item.userId;

            holder.nameView.setText(name);
            // With no user id, the name moves to the subtitle line and the name line is hidden.
            // The avatar is the name's first character, or empty when the name is empty too.
            if (TextUtils.isEmpty(userId)) {
                holder.subtitleView.setText(name);
                holder.nameView.setVisibility(View.GONE);
                holder.avatarView.setText(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0)));
            } else {
                holder.subtitleView.setText(userId);
                holder.nameView.setText(name);
                holder.nameView.setVisibility(View.VISIBLE);
                // Initials from the first two words, else the first letter of the name
                String[] split = userId.split(" ");
                // The avatar is the first letter of the user id plus the first letter of its
                // second space-separated word, so "Ann Lee" gives "AL". A single word, or "Ann
                // Lee" with two spaces (second part empty), falls back to the name's first letter.
                if (split != null && split.length > 1 && !TextUtils.isEmpty(split[1])) {
                    char char1 = userId.charAt(0);
                    char char2 = split[1].charAt(0);
                    holder.avatarView.setText("" + char1 + char2);
                } else {
                    holder.avatarView.setText(String.valueOf(name.charAt(0)));
                }
            }
            // The badge shows only for srsType 1; every other value hides it.
            holder.badgeView.setVisibility(item.srsType == 1 ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setTag(item);
        // The handler is replaced on every bind because holders are recycled, so a click always
        // reports the item bound last. Without a listener, clicks do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    @NonNull
    @Override
    public AccountSwitchDialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching to the RecyclerView.
        return new AccountSwitchDialogViewHolder(inflater.inflate(AppResources.Layout2.account_switch_dialog_item, parent, false));
    }

    public void setAccounts(ArrayList<UserAccountItem> allTagList) {
        this.accounts = allTagList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return accounts == null ? 0 : accounts.size();
    }


    public interface AccountSwitchDialogItemClickListener {
        public void onItemClick(UserAccountItem item);
    }
}
