/*
 * A ListView that shows servers from a ServerListAdapter between a fixed header and footer, and
 * forwards item clicks to a single ServerClickListener. init must be called once before use. It
 * stores the adapter, adds the header and footer as non-selectable rows, sets the adapter and
 * registers the view as its own item click listener. updateMargins depends on the header and
 * footer views that init created. Each click goes to the adapter first, which can consume it.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsario.remote.config.AppConfig;
import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a list of servers.
 */
public class ServerListView extends ListView implements AdapterView.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public interface ServerClickListener {
        void onServerSelected(Object item);
    }

    /**
     * Only one listener is held; when it is null, clicks the adapter does not intercept are
     * dropped.
     */
    private ServerClickListener clickListener;

    private View headerView;
    private View footerView;

    public ServerListView(Context context) {
        super(context);
    }

    public ServerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setServerClickListener(ServerClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The adapter gets the first chance, called with a null item; when it returns true, no
        // listener is told.
        if (!adapter.interceptClick((ServerItem) null)) {
            if (clickListener != null) {
                // In view click mode the listener receives the clicked row View; otherwise it
                // receives the adapter item at the clicked position.
                if (AppConfig.getInstance().isViewClickMode()) {
                    clickListener.onServerSelected(view);
                } else {
                    // getAdapter() returns the header-wrapping adapter here, so the position is
                    // mapped past the header row before the item is fetched.
                    ServerItem item = (ServerItem) getAdapter().getItem(position);
                    if (item != null) {
                        clickListener.onServerSelected(item);
                    }
                }
            }
        }
    }

    private ServerListAdapter adapter;

    public void init(ServerListAdapter adapter) {
        this.adapter = adapter;

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.server_list_headerview, null);
        // A null data object and isSelectable false keep the header from producing item clicks; it
        // is added before setAdapter, which older Android versions require.
        this.addHeaderView(headerView, null, false);

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.server_list_footerview, null);
        this.addFooterView(footerView, null, false);

        setAdapter(this.adapter);
        setOnItemClickListener(this);
    }

    /**
     * Sets the list's own left and right margins, and shapes the top and bottom gaps through the
     * header and footer images. The layout params must be MarginLayoutParams, and init must
     * already have run.
     */
    public void updateMargins() {
        ViewGroup.MarginLayoutParams myParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        myParams.setMargins(
                (int) getResources().getDimension(R.dimen.server_list_margin_left),
                0,
                (int) getResources().getDimension(R.dimen.server_list_margin_right),
                0);

        ViewGroup.MarginLayoutParams myListHeaderImgParams = (ViewGroup.MarginLayoutParams) headerView.findViewById(R.id.list_header_img).getLayoutParams();
        myListHeaderImgParams.topMargin = (int) getResources().getDimension(R.dimen.server_list_margin_top);

        ViewGroup.MarginLayoutParams myListFooterImgParams = (ViewGroup.MarginLayoutParams) footerView.findViewById(R.id.list_footer_img).getLayoutParams();
        // Reuses the top dimension for the footer's bottom margin, giving the same gap at both
        // ends.
        myListFooterImgParams.bottomMargin = (int) getResources().getDimension(R.dimen.server_list_margin_top);
    }
}
