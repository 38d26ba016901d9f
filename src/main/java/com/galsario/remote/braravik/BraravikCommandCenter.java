/*
 * Keeps one process-wide store of pending remote commands keyed by type, plus a current status of
 * code and message. Producers file commands with putCommand or addCommand, and a CommandHandler
 * drains them through removeCommands, which drops each entry the handler reports as handled. Map
 * and status changes take the instance lock and are pushed to weakly held listeners, in most paths
 * after the lock is released.
 */
package com.galsario.remote.braravik;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.braravik.json.BraravikCommandJson;
import com.galsario.remote.service.CommandHandler;
import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikCommandCenter {
    private static volatile BraravikCommandCenter instance;
    private static final Pair<Integer, String> defaultStatus = new Pair<>(0, null);

    /**
     * True when code is 3, 4 or 5, or when status is 40422, whatever the other argument holds; for
     * example, code 1 with status 40422 returns true.
     */
    public static boolean isAuthFailure(int code, int status) {
        return 3 == code
                || 4 == code
                || 5 == code
                || 40422 == status;
    }

    private final Logger logger = LoggerFactory.getLogger("ST-Main");
    /**
     * Insertion-ordered, so drains and snapshots see commands in the order their type was first
     * stored; storing a type again replaces its pair but keeps its position. Each value pairs the
     * command with an optional message.
     */
    private final Map<String, Pair<BraravikCommandJson, String>> commandMap = new LinkedHashMap<>();

    public interface CommandListListener {
        void onCommandListChanged();
    }

    public interface StatusListener {
        void onStatusChanged(int code, @Nullable String message);
    }

    /**
     * Weak references let listeners be collected without explicit removal; cleared entries are
     * pruned on the next notification.
     */
    private final List<WeakReference<StatusListener>> statusListeners = new CopyOnWriteArrayList<>();
    private final List<WeakReference<CommandListListener>> commandListListeners = new CopyOnWriteArrayList<>();

    @NonNull
    private Pair<Integer, String> status = defaultStatus;

    public static BraravikCommandCenter getInstance() {
        if (instance == null) {
            synchronized (BraravikCommandCenter.class) {
                if (instance == null) {
                    instance = new BraravikCommandCenter();
                }
            }
        }

        return instance;
    }

    private void notifyCommandListChanged() {
        for (WeakReference<CommandListListener> weakRef : commandListListeners) {
            CommandListListener listener = weakRef.get();
            if (null == listener) {
                // Removing during the loop is allowed because the copy-on-write list iterates a
                // snapshot.
                commandListListeners.remove(weakRef);
                continue;
            }

            try {
                listener.onCommandListChanged();
            } catch (Exception e) {
                logger.warn("Exception in CommandListListener.onCommandListChanged", e);
            }
        }
    }

    private void notifyStatusChanged(int code, @Nullable String message) {
        for (WeakReference<StatusListener> weakRef : statusListeners) {
            StatusListener listener = weakRef.get();
            if (null == listener) {
                statusListeners.remove(weakRef);
                continue;
            }

            try {
                listener.onStatusChanged(code, message);
            } catch (Exception e) {
                logger.warn("Exception in StatusListener.onStatusChanged", e);
            }
        }
    }

    public void addCommand(@NonNull String type, @Nullable BraravikCommandJson command) {
        putCommand(type, command, null);
    }

    /**
     * A null command is ignored and triggers no notification. The notify call sits outside the
     * lock, so listener code does not run while this instance's monitor is held.
     */
    public void putCommand(@NonNull String type, @Nullable BraravikCommandJson command, @Nullable String message) {
        if (command == null) {
            return;
        }

        synchronized (this) {
            commandMap.put(type, new Pair<>(command, message));
        }

        notifyCommandListChanged();
    }

    public void addCommandListListener(@NonNull CommandListListener listener) {
        // Locking the list makes the duplicate check and the add one step relative to other adds;
        // a listener already present by identity is not added twice.
        synchronized (commandListListeners) {
            for (WeakReference<CommandListListener> weakRef : commandListListeners) {
                if (listener == weakRef.get()) {
                    return;
                }
            }

            commandListListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Added listener and then immediately notify its current status
     *
     * @param listener the listener to add
     */
    public void addStatusListener(@NonNull StatusListener listener) {
        synchronized (statusListeners) {
            for (WeakReference<StatusListener> weakRef : statusListeners) {
                if (listener == weakRef.get()) {
                    logger.warn("Listener:{} already added", listener);
                    return;
                }
            }

            statusListeners.add(new WeakReference<>(listener));
        }

        //notify immediately
        try {
            listener.onStatusChanged(status.first, status.second);
        } catch (Exception e) {
            logger.warn("Exception in StatusListener.onStatusChanged", e);
        }
    }

    /**
     * Resets the status first, then empties the map. Because the method is synchronized, any
     * status notification from resetStatus runs here while the instance lock is held.
     */
    public synchronized void clearCommands() {
        resetStatus();
        commandMap.clear();
    }

    public BraravikCommandCenter resetStatus() {
        int code;
        String message;

        boolean hasStatusChanged = false;

        // Change is judged by identity with the shared default pair. If setStatus(0, null)
        // replaced a non-default status, the new pair matches the default in content but is a
        // different object, so a later reset still notifies with code 0 and null.
        synchronized (this) {
            if (status != defaultStatus) {
                hasStatusChanged = true;

                status = defaultStatus; // set default
            }

            code = status.first;
            message = status.second;
        }

        if (hasStatusChanged) {
            notifyStatusChanged(code, message);
        }
        return this;
    }

    @VisibleForTesting
    public synchronized List<Pair<BraravikCommandJson, String>> getCommands() {
        return new ArrayList<>(commandMap.values());
    }

    @VisibleForTesting
    public Pair<Integer, String> getStatus() {
        return status;
    }

    /**
     * Runs the handler over each pending command in insertion order while holding the lock.
     * Entries for which it returns true are removed through the iterator, and the rest stay for a
     * later call. A null handler does nothing.
     */
    public synchronized void removeCommands(@Nullable CommandHandler handler) {
        if (handler == null) {
            return;
        }

        Iterator<Map.Entry<String, Pair<BraravikCommandJson, String>>> iterator = commandMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Pair<BraravikCommandJson, String> element = iterator.next().getValue();
            if (handler.handleCommandJson(element.first, element.second)) {
                iterator.remove();
            }
        }
    }

    public void removeCommandListListener(@NonNull CommandListListener listener) {
        for (WeakReference<CommandListListener> weakRef : commandListListeners) {
            if (listener == weakRef.get()) {
                commandListListeners.remove(weakRef);
            }
        }
    }

    public void removeStatusListener(@NonNull StatusListener listener) {
        for (WeakReference<StatusListener> weakRef : statusListeners) {
            if (listener == weakRef.get()) {
                statusListeners.remove(weakRef);
            }
        }
    }

    /**
     * Objects.equals treats two null messages as equal. With status (3, "x"), setStatus(3, "x")
     * notifies no one, while setStatus(3, null) stores a new pair and notifies after the lock is
     * released.
     */
    public void setStatus(int newCode, String newMessage) {
        boolean hasChanged = false;

        synchronized (this) {
            if (!(newCode == status.first
                    && Objects.equals(newMessage, status.second))) {
                hasChanged = true;

                status = new Pair<>(newCode, newMessage);
            }
        }

        if (hasChanged) {
            notifyStatusChanged(newCode, newMessage);
        }
    }
}
