/*
 * Binds plan entries to rows that each show an icon, a title, a description and an optional
 * underlined link. Fragments hand a whole list to setItems, which swaps the backing list and
 * redraws every row. For an entry that asks for the link, the bound click listener opens a URI
 * from a string resource, with no history.
 */
package com.galsario.remote.iap.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.businfo.BusInfo;

import com.galsario.remote.AppResources;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");

    /**
     * Starts as an empty list so that getItemCount returns 0 before the first setItems call.
     */
    private ArrayList<BusInfo> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        BusInfo planBean = items.get(position);

        holder.icon.setImageResource(planBean.getIconId());
        holder.name.setText(planBean.getInfoTitle());
        holder.description.setText(planBean.getInfoContent());
        // Visibility is set on every bind because holders are recycled, so a row without the link
        // must hide a link left over from an earlier entry.
        holder.link.setVisibility(planBean.isShowBusLink() ? View.VISIBLE : View.GONE);

        if (planBean.isShowBusLink()) {
            // The underline bit is ORed into the existing paint flags so that the other text flags
            // are kept.
            holder.link.setPaintFlags(holder.link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.link.setOnClickListener(v -> {
                // The context comes from the clicked view, so the adapter needs no reference to a
                // fragment or activity.
                final Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(AppResources.StringIds.iap_business_link_uri)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the URI, the error is logged as a warning and the click
                    // has no other effect.
                    logger.warn("startActivity for action view exception:\n", e);
                }
            });
        }
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout2.item_info, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, and redraws all rows. The list
     * must be non-null, because getItemCount calls size on it.
     */
    public void setItems(ArrayList<BusInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
