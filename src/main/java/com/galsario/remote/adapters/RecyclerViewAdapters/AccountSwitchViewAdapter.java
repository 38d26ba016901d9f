/*
 * Shows accounts as rows with a title, a subtitle and a badge, and can switch to the account at a
 * given position. setAccounts stores the caller's list and refreshes, and both binding and
 * switchAccount read that same list. switchAccount turns the row's item into a connection item
 * without enterprise and stores a User for it through the view model. It then resets that
 * account's preferences to defaults. Clicks only report the item to the listener; nothing here
 * calls switchAccount on a click.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.bean.UserAccountItem;
import com.galsario.remote.database.User;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.HostHashUtils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSwitchViewAdapter extends RecyclerView.Adapter<AccountSwitchViewHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-AccountSwitchViewAdapter");

    private final Context context;
    private final LayoutInflater inflater;
    private final AccountSwitchViewItemClickListener itemClickListener;
    private final ServerUserViewModel userViewModel;
    /**
     * Stays null until setAccounts, and switchAccount and onBindViewHolder read it without a null
     * check, so it must be set first.
     */
    private ArrayList<UserAccountItem> accounts;


    public AccountSwitchViewAdapter(Context context, ServerUserViewModel userViewModel, AccountSwitchViewItemClickListener itemClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.userViewModel = userViewModel;
        this.itemClickListener = itemClickListener;
    }

    /**
     * The account is built as a non-enterprise one. Its user id is a hash of enterprise, account id
     * and server address, and that user is saved before the preferences are reset.
     */
    public void switchAccount(int position) {
        // The position must be a valid index into the list set by setAccounts.
        UserAccountItem item = accounts.get(position);
        if (item != null) {
            String name = item.name;
            AccountItem accountItem = item.toConnectRequest().withEnterprise(false).build();

            // The build result is checked for null, and only a non-null result gets a User stored.
            if (accountItem != null) {
                String id = HostHashUtils.hashHostPort(accountItem.enterprise, accountItem.accountId, accountItem.serverAddress);
                User theUser = new User(id);
                userViewModel.insert(theUser);
            }

            // This sits outside the null check above, so the preferences object is built with
            // whatever accountItem holds, null included.
            UserPrefs userPrefs = new UserPrefs(getContext(), accountItem);
            userPrefs.resetToDefaults();
        }
    }

    public Context getContext(){
        return context;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountSwitchViewHolder holder, int position) {
        UserAccountItem item = accounts.get(position);
        if (item != null) {
            String name = item.name;
            String userId = item.userId;

            holder.nameView.setText(name);
            // The last "@" is used, so "x@y@z" would show "x@y"; with no "@", atIndex is -1 and
            // the whole name is used.
            int atIndex = name.lastIndexOf("@");
            // A non-empty user id always wins the subtitle. Otherwise the subtitle is the name cut
            // before its last "@".
            holder.emailView.setText(TextUtils.isEmpty(userId) ? (atIndex < 0 ? name : name.substring(0, atIndex)) : userId);
            // The badge shows only for srsType 1.
            holder.badgeView.setVisibility(item.srsType == 1 ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setTag(item);
        // The handler is replaced on each bind so a recycled row reports its current item; with no
        // listener, clicks do nothing.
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
    public AccountSwitchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccountSwitchViewHolder(inflater.inflate(AppResources.Layout2.account_switch_item, parent, false));
    }

    public void setAccounts(ArrayList<UserAccountItem> allTagList) {
        this.accounts = allTagList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set.
        return accounts == null ? 0 : accounts.size();
    }


    public interface AccountSwitchViewItemClickListener {
        public void onItemClick(UserAccountItem item);
    }

}
