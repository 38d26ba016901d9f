/*
 * Shows or hides the items of an Android options menu from boolean flags, which add a permission
 * flag to the connection, chat, root and save-path flags. The constructor caches eleven MenuItems
 * by id, and updateVisibility sets each one from a MenuCondition. MenuCondition is an Observable:
 * its setters notify only when a flag changes, and a newly added observer is updated straight
 * away. Because permission starts false, the upload, download, rename and delete items stay hidden
 * until setPermission(true) is called.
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
public class TransferMenu {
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
     * Each id must be in the menu: a missing one makes findItem return null, and updateVisibility
     * then calls setVisible on null.
     */
    public TransferMenu(@NonNull Menu menu) {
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
     * For example, with permission granted, no connection and the root shown, upload is visible,
     * while download, rename and delete are hidden.
     */
    public void updateVisibility(@NonNull MenuCondition condition) {
        sessionItem.setVisible(condition.connected);
        infoItem.setVisible(condition.connected);
        previewItem.setVisible(condition.connected && condition.chat);
        chatItem.setVisible(condition.connected);

        // These four need permission and are hidden only when connected in save-path mode, so they
        // can show while disconnected. Download, rename and delete are also hidden at the root.
        uploadItem.setVisible(condition.permission && (!condition.connected || !condition.savePath));
        downloadItem.setVisible(condition.permission && !condition.root && (!condition.connected || !condition.savePath));
        renameItem.setVisible(condition.permission && !condition.root && (!condition.connected || !condition.savePath));
        deleteItem.setVisible(condition.permission && !condition.root && (!condition.connected || !condition.savePath));

        // This group is visible unless connected in save-path mode.
        refreshItem.setVisible(!condition.connected || !condition.savePath);
        shareItem.setVisible(!condition.connected || !condition.savePath);
        moveItem.setVisible(!condition.connected || !condition.savePath);
    }

    /**
     * Every flag, including permission, starts false. The outer class reads the private fields
     * directly.
     */
    public static class MenuCondition extends Observable {
        private boolean savePath;
        private boolean connected;
        private boolean completed;
        private boolean permission;
        private boolean chat;
        private boolean file;
        private boolean root;

        /**
         * Updates the added observer once, synchronously and inside the Observable lock, so it
         * starts from the current flags.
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
         * Observers run only when the flag really changes, because notifyObservers needs
         * setChanged first. Chained calls notify separately for each change.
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

        /**
         * Permission gates upload, download, rename and delete in updateVisibility.
         */
        public MenuCondition setPermission(boolean permission) {
            if (this.permission != permission) {
                this.permission = permission;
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
