/*
 * Shows or hides the items of an Android options menu from a set of boolean flags. The constructor
 * caches each MenuItem by id, and updateVisibility sets the visibility of every cached item from a
 * MenuCondition. MenuCondition is an Observable that holds the flags. Each of its setters notifies
 * observers only when its flag really changes, and a newly added observer is updated at once, so
 * an observer that calls updateVisibility keeps the menu in step with the flags.
 */
package com.galsario.remote.filetransfer;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.galsario.remote.AppResources;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class LocalMenu {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");
    private final Menu menu;

    public final MenuItem uploadItem;
    public final MenuItem downloadItem;
    public final MenuItem renameItem;
    public final MenuItem deleteItem;
    public final MenuItem chatItem;
    public final MenuItem shareItem;
    public final MenuItem sessionItem;
    public final MenuItem infoItem;
    public final MenuItem previewItem;
    public final MenuItem refreshItem;
    public final MenuItem moveItem;

    /**
     * Every id must be present in the menu: findItem returns null for a missing id, and
     * updateVisibility calls setVisible on every field without a check.
     */
    public LocalMenu(@NonNull Menu menu) {
        this.menu = menu;
        uploadItem = menu.findItem(AppResources.Id.menu_upload);
        downloadItem = menu.findItem(AppResources.Id.menu_download);
        renameItem = menu.findItem(AppResources.Id.menu_rename);
        deleteItem = menu.findItem(AppResources.Id.menu_delete);
        chatItem = menu.findItem(AppResources.Id.menu_chat);
        shareItem = menu.findItem(AppResources.Id.menu_share);
        sessionItem = menu.findItem(AppResources.Id.menu_session);
        infoItem = menu.findItem(AppResources.Id.menu_info);
        previewItem = menu.findItem(AppResources.Id.menu_preview);
        refreshItem = menu.findItem(AppResources.Id.menu_refresh);
        moveItem = menu.findItem(AppResources.Id.menu_move);
    }

    /**
     * Reads only the connected, chat, root and savePath flags. For example, when connected at the
     * root outside save-path mode, upload is visible, while download, rename and delete are
     * hidden.
     */
    public void updateVisibility(@NonNull MenuCondition condition) {
        sessionItem.setVisible(condition.connected);
        infoItem.setVisible(condition.connected);
        previewItem.setVisible(condition.connected && condition.chat);
        chatItem.setVisible(condition.connected);

        // The upload, download, rename and delete group needs a connection and no save-path mode.
        // All four are hidden while disconnected.
        uploadItem.setVisible(condition.connected && !condition.savePath);
        downloadItem.setVisible(condition.connected && !condition.root && !condition.savePath);
        renameItem.setVisible(condition.connected && !condition.root && !condition.savePath);
        deleteItem.setVisible(condition.connected && !condition.root && !condition.savePath);

        // This group is hidden only when connected in save-path mode, so it stays visible while
        // disconnected.
        refreshItem.setVisible(!condition.connected || !condition.savePath);
        shareItem.setVisible(!condition.connected || !condition.savePath);
        moveItem.setVisible(!condition.connected || !condition.savePath);
    }

    /**
     * All flags start false, so a fresh condition reads as disconnected. The outer class reads
     * these private flags directly, because the nested class has no getters.
     */
    public static class MenuCondition extends Observable {
        private boolean savePath;
        private boolean connected;
        private boolean completed;
        private boolean chat;
        private boolean file;
        private boolean root;

        /**
         * The new observer gets one update with the current flags, called synchronously on the
         * caller's thread while the Observable lock is held.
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
         * notifyObservers does nothing unless setChanged was called first, so both calls are
         * needed. Chained setters notify once per changed flag, so observers may see intermediate
         * combinations.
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
