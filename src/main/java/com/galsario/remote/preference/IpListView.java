/*
 * A ListView that owns an IpListAdapter of HostBean rows, built on an empty Vector and the
 * ip_list_items layout, with a change listener attached. initAdapter has to run before clearItems,
 * refreshItems or addItem, because each of those uses the adapter field, which stays null until
 * then.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galsario.remote.bean.HostBean;
import com.galsario.remote.pad.v2.R;

import java.util.Vector;

public class IpListView extends ListView {
    private IpListAdapter adapter;
    public IpListView(Context context) {
        super(context);
    }
    public IpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public IpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void initAdapter(IpListAdapter.OnIpListChangeListener listener){
        adapter = new IpListAdapter(getContext(), R.layout.ip_list_items, new Vector<HostBean>());
        adapter.setListener(listener);
        this.setAdapter(adapter);
    }
    
    public void clearItems(){
        adapter.clear();
    }
    
    public void refreshItems(){
        adapter.notifyDataSetChanged();
    }
    
    /**
     * This always returns true. The host is handed straight to the adapter, and no duplicate check
     * is made here.
     */
    public boolean addItem(HostBean host){
		adapter.add(host);
		return true;
    }
}
