/*
 * Base holder that ties one optional view to itself as that view's click listener. It supplies
 * empty hooks for data updates, clicks, value reads and Bundle save and restore, which subclasses
 * override as needed.
 */
package com.galsario.remote.session.toolbar;

import android.os.Bundle;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ItemHolder implements View.OnClickListener {
    protected final Logger log = LoggerFactory.getLogger("ST-View");

    public final View view;

    public ItemHolder(View v) {
        // The listener is registered only when a view exists, so the no-argument constructor
        // leaves view null and receives no clicks.
        this.view = v;
        if(v != null)
            v.setOnClickListener(this);
    }

    public ItemHolder() {
        this.view = null;
    }

    public View getView() {
        return view;
    }

    public void onUpdate(Object data) {}

    @Override
    public void onClick(View v) {}

    public Object getValue() {
        return null;
    }

    public void saveState(Bundle args) {}

    public void restoreState(Bundle args) {}
}
