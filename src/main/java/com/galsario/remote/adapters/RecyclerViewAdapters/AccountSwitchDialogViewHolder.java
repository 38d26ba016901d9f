/*
 * Holds the child views of one account-switch dialog row, looked up once when the holder is built.
 * The field names differ from the layout ids: nameView comes from the account id and subtitleView
 * from the name id.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;

public class AccountSwitchDialogViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView avatarView;
    public TextView subtitleView;
    public TextView detailView;
    public ImageView iconView;
    public TextView badgeView;

    public AccountSwitchDialogViewHolder(View itemView) {
        super(itemView);
        this.findViews();
    }

    private void findViews() {
        this.nameView = (TextView) this.itemView.findViewById(AppResources.Id.account);
        this.subtitleView =  (TextView)  this.itemView.findViewById(AppResources.Id.name);
        this.detailView =  (TextView)  this.itemView.findViewById(AppResources.Id.detail);
        this.avatarView =  (TextView)  this.itemView.findViewById(AppResources.Id.avatar);
        this.iconView =  (ImageView)  this.itemView.findViewById(AppResources.Id.icon);
        this.badgeView = (TextView) this.itemView.findViewById(AppResources.Id.badge);
    }
}
