/*
 * Holds an observable selection made of a nullable integer tag, an int type and a show-empty-group
 * flag. Setters notify observers only when a value actually changes and return this for chaining,
 * and a new observer is called once at registration so it starts from the current state.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.util.Observable;
import java.util.Observer;

public class ConditionSet extends Observable {
    private Integer tag;
    private int type;
    private boolean showEmptyGroup;

    public Integer getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public boolean isShowEmptyGroup() {
        return showEmptyGroup;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);

        if (o != null) {
            o.update(this, null);
        }
    }

    public ConditionSet setTag(@Nullable Integer tag, int type) {
        // Tag and type count as one change, so setting the same tag with a different type still
        // notifies once.
        if (ObjectsExt.nullSafeEquals(this.tag, tag) && this.type == type) {
            return this;
        }

        this.type = type;
        this.tag = tag;

        setChanged();
        notifyObservers();
        return this;
    }

    public ConditionSet setShowEmptyGroup(boolean on) {
        if (this.showEmptyGroup == on) {
            return this;
        }

        this.showEmptyGroup = on;

        setChanged();
        notifyObservers();
        return this;
    }
}
