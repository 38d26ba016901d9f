/*
 * Holds the title, subtitle, detail and badge views of one account-switch row, looked up once in
 * the constructor. AccountSwitchViewAdapter fills its title, subtitle and badge during binding.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class AccountSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView emailView;
    public TextView detailView;
    public TextView badgeView;

    public AccountSwitchViewHolder(View itemView) {
        super(itemView);
        this.findViews();
    }

    private void findViews() {
        this.nameView = (TextView) this.itemView.findViewById(AppResources.Id.account_switch_title);
        // The subtitle view gets the user id or the shortened name, not only an email.
        this.emailView =  (TextView)  this.itemView.findViewById(AppResources.Id.account_switch_subtitle);
        this.detailView =  (TextView)  this.itemView.findViewById(AppResources.Id.account_switch_detail);
        this.badgeView = (TextView) this.itemView.findViewById(AppResources.Id.badge);
    }
}
