/*
 * Observable holder for the server list's view state. It keeps flags for visibility, expansion,
 * loading, selection, favorite, pinned, hidden and archived, plus a total, a count and a search
 * keyword. Each setter notifies observers only when the value actually changes, and returns this
 * for chaining. A newly added observer is called once at once with a null argument, so it can read
 * the current state.
 */
package com.galsario.remote.serverlist;

import com.galsario.remote.utils.ObjectsExt;

import java.util.Observable;
import java.util.Observer;

public class ServerListState extends Observable {
    /**
     * Starts true, while every other flag starts false.
     */
    private boolean visible = true;

    /**
     * the visible (expand or collapse) state of server categories.
     */
    private boolean expanded = false;
    /**
     * Plain ints with no range checks; setting the same value again sends no notification.
     */
    private int total;
    private int count;

    private boolean loading;

    private boolean selected;
    /**
     * Null until set; setKeyword detects changes through ObjectsExt.nullSafeEquals instead of
     * comparing references.
     */
    private String keyword;
    private boolean favorite;
    private boolean hidden;
    private boolean archived;
    private boolean pinned;

    public ServerListState setSelected(boolean v) {
        if (this.selected != v) {
            this.selected = v;
            // setChanged must come first, or Observable.notifyObservers sends nothing;
            // notifyObservers then clears the changed flag.
            setChanged();
            notifyObservers();
        }
        return this;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        // The observer is updated at once with a null argument while this synchronized method
        // holds the lock. Re-adding an already registered observer still triggers this extra call,
        // though Observable keeps only one registration.
        super.addObserver(o);
        if (o != null) {
            o.update(this, null);
        }
    }

    public int getTotal() {
        return total;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getCount() {
        return count;
    }

    public ServerListState setExpanded(boolean v) {
        if (this.expanded != v) {
            this.expanded = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public ServerListState setTotal(int v) {
        if (this.total != v) {
            this.total = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setFavorite(boolean v) {
        if (this.favorite != v) {
            this.favorite = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setPinned(boolean v) {
        if (this.pinned != v) {
            this.pinned = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setLoading(boolean v) {
        if (this.loading != v) {
            this.loading = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setArchived(boolean v) {
        if (this.archived != v) {
            this.archived = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setKeyword(String v) {
        if (!ObjectsExt.nullSafeEquals(this.keyword, v)) {
            this.keyword = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setCount(int v) {
        if (this.count != v) {
            this.count = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setVisible(boolean v) {
        if (this.visible != v) {
            this.visible = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListState setHidden(boolean v) {
        if (this.hidden != v) {
            this.hidden = v;
            setChanged();
            notifyObservers();
        }
        return this;
    }
}
