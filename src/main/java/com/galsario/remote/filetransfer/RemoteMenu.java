/*
 * Shows or hides the items of an Android options menu from boolean flags held in a nested
 * Observable. The constructor caches ten MenuItems by id, and updateVisibility sets each one from
 * a MenuCondition. The share item is looked up through DesignResourceIds rather than AppResources.
 * MenuCondition setters notify observers only on a real change, and addObserver updates a new
 * observer immediately.
 */
package com.galsario.remote.filetransfer;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import resources.DesignResourceIds;

import com.galsario.remote.AppResources;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class RemoteMenu {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");
    private final Menu menu;

    public final MenuItem shareItem;
    public final MenuItem downloadItem;
    public final MenuItem renameItem;
    public final MenuItem deleteItem;
    public final MenuItem refreshItem;
    public final MenuItem chatItem;
    public final MenuItem sessionItem;
    public final MenuItem infoItem;
    public final MenuItem previewItem;
    public final MenuItem moveItem;

    /**
     * Every id must exist in the menu, since findItem returns null for a missing id and
     * updateVisibility calls setVisible on every field unchecked.
     */
    public RemoteMenu(@NonNull Menu menu) {
        this.menu = menu;
        shareItem = menu.findItem(DesignResourceIds.IdRes.action_share);
        downloadItem = menu.findItem(AppResources.Id.menu_download);
        renameItem = menu.findItem(AppResources.Id.menu_rename);
        deleteItem = menu.findItem(AppResources.Id.menu_delete);
        refreshItem = menu.findItem(AppResources.Id.menu_refresh);
        chatItem = menu.findItem(AppResources.Id.menu_chat);
        sessionItem = menu.findItem(AppResources.Id.menu_session);
        infoItem = menu.findItem(AppResources.Id.menu_info);
        previewItem = menu.findItem(AppResources.Id.menu_preview);
        moveItem = menu.findItem(AppResources.Id.menu_move);
    }

    /**
     * Only connected, chat, root and savePath are read. For example, when connected at the root in
     * save-path mode, delete, chat and session are visible, while share, download and rename are
     * hidden.
     */
    public void updateVisibility(@NonNull MenuCondition condition) {
        chatItem.setVisible(condition.connected);
        sessionItem.setVisible(condition.connected);
        // Info depends on the chat flag as well as the connection.
        infoItem.setVisible(condition.connected && condition.chat);

        // Delete needs only a connection. Share additionally needs to be away from the root,
        // download needs to be outside save-path mode, and rename needs both.
        deleteItem.setVisible(condition.connected);
        shareItem.setVisible(condition.connected && !condition.root);
        downloadItem.setVisible(condition.connected && !condition.savePath);
        renameItem.setVisible(condition.connected && !condition.root && !condition.savePath);

        // Hidden only when connected in save-path mode, so preview, refresh and move remain
        // visible while disconnected.
        previewItem.setVisible(!condition.connected || !condition.savePath);
        refreshItem.setVisible(!condition.connected || !condition.savePath);
        moveItem.setVisible(!condition.connected || !condition.savePath);
    }

    /**
     * All flags default to false, which reads as disconnected. updateVisibility reads the private
     * fields directly from the outer class.
     */
    public static class MenuCondition extends Observable {
        private boolean savePath;
        private boolean connected;
        private boolean completed;
        private boolean chat;
        private boolean file;
        private boolean root;

        /**
         * Gives the new observer one synchronous update with the current flags, made while the
         * Observable lock is held.
         */
        @Override
        public synchronized void addObserver(Observer o) {
            super.addObserver(o);
            if (o != null) {
                // Callback to update immediately
                o.update(this, null);
            }
        }


        /**
         * setChanged must come before notifyObservers, or no observer is called. A chain of
         * setters notifies once for each flag that changes.
         */
        public MenuCondition setChat(boolean chat) {
            if (this.chat != chat) {
                this.chat = chat;
                setChanged();
                notifyObservers();
            }
            return this;
        }

        public MenuCondition setCompleted(boolean cmpt) {
            if (completed != cmpt) {
                completed = cmpt;
                setChanged();
                notifyObservers();
            }
            return this;
        }

        public MenuCondition setConnected(boolean connected) {
            if (this.connected != connected) {
                this.connected = connected;
                setChanged();
                notifyObservers();
            }
            return this;
        }

        public MenuCondition setFile(boolean file) {
            if (this.file != file) {
                this.file = file;
                setChanged();
                notifyObservers();
            }
            return this;
        }

        public MenuCondition setRoot(boolean root) {
            if (this.root != root) {
                this.root = root;
                setChanged();
                notifyObservers();
            }
            return this;
        }

        public MenuCondition setSavePath(boolean savePath) {
            if (this.savePath != savePath) {
                this.savePath = savePath;
                setChanged();
                notifyObservers();
            }
            return this;
        }
    }

}
