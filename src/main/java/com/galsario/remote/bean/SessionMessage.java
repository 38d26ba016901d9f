/*
 * Models messages received from a remote session and the holders that keep the latest display
 * list, settings and session list. Each message subclass fixes its MessageType, and most decode a
 * C-style string from the raw bytes with ByteUtils.readCString; payloads with structure are parsed
 * as JSON through the shared Gson. The holders are Observables. Their updateFromBytes methods
 * decode and parse a payload, swap in the result, and notify observers with no argument, so
 * observers read the getters. Each addObserver override that checks for null gives a new observer
 * one immediate update. The settings and session holders also feed a single optional listener.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.json.GsonHolder;
import com.galsario.remote.bean.SessionMessage.SessionsInfoBean.SessionInfoNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SessionMessage {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Session");

    public static final int ID_INVALID = -1;
    /**
     * DisplayMonitorBean.isReservedId compares against this value as an int.
     */
    public static final int ID_RESERVED = -2;

    // Reserved display ids: 0xFFFFFFFF controls all displays, 0xFFFFFFFE is the virtual display
    public static final long ID_ALL_DISPLAYS = 0xFFFFFFFFL;
    public static final long ID_VIRTUAL_DISPLAY = 0xFFFFFFFEL;

    /**
     * getTypeName returns the constant's name, for example SRS_SETTINGS, so renaming a constant
     * changes that string.
     */
    public enum MessageType {
        CHAT,
        CLIPBOARD,
        COMMAND,
        CMPT,
        PROFILE,
        DISPLAY_LIST,
        CURSOR,
        SRS_SETTINGS,
        SESSIONS_INFO,
        FILE_TRANS,
    }

    private final MessageType type;
    public final long messageId;

    protected SessionMessage(MessageType type, long messageId) {
        this.type = type;
        this.messageId = messageId;
    }

    public String getTypeName() {
        return type.name();
    }

    public MessageType getType() {
        return type;
    }

    public static class ChatMessage extends SessionMessage {

        public final String text;

        private ChatMessage(long messageId, String text) {
            super(MessageType.CHAT, messageId);
            this.text = text;
        }

        public ChatMessage(long messageId, byte[] byteArray) {
            // The byte array goes through ByteUtils.readCString before the text is stored; the
            // other byte-array constructors below decode their payload the same way.
            this(messageId, ByteUtils.readCString(byteArray));
        }
    }

    public static class CommandMessage extends SessionMessage {
        private final String commandJson;

        public final DataCommandJson command;

        /**
         * The JSON is parsed inside the constructor, so a malformed payload makes construction
         * throw Gson's exception instead of producing a message. The raw string stays in
         * commandJson.
         */
        private CommandMessage(long messageId, String commandJson) {
            super(MessageType.COMMAND, messageId);
            this.commandJson = commandJson;

            LOG.trace("command data:{}", commandJson);
            command = GsonHolder.getGson().fromJson(commandJson, DataCommandJson.class);
        }

        public CommandMessage(long messageId, byte[] byteArray) {
            this(messageId, ByteUtils.readCString(byteArray));
        }
    }

    public static class CmptMessage extends SessionMessage {
        public final String cmptData;

        private CmptMessage(long messageId, String cmptData) {
            super(MessageType.CMPT, messageId);
            this.cmptData = cmptData;
        }

        public CmptMessage(long messageId, byte[] byteArray) {
            this(messageId, ByteUtils.readCString(byteArray));
        }
    }

    public static class ProfileMessage extends SessionMessage {
        public final String profileData;

        private ProfileMessage(long messageId, String profileData) {
            super(MessageType.PROFILE, messageId);
            this.profileData = profileData;
        }

        public ProfileMessage(long messageId, byte[] byteArray) {
            this(messageId, ByteUtils.readCString(byteArray));
        }
    }

    public static class FileTransferMessage extends SessionMessage {

        public final TransferDirection direction;
        public final String fileName;
        public final String filePath;
        public final long bytesDone;
        public final long totalBytes;
        public final TransferState state;
        private FileTransferMessage(long messageId, TransferDirection direction, String fileName, String filePath, long bytesDone, long totalBytes, int state) {
            super(MessageType.FILE_TRANS, messageId);
            this.direction = direction;
            this.fileName = fileName;
            this.filePath = filePath;
            this.bytesDone = bytesDone;
            this.totalBytes = totalBytes;

            // state is used as an ordinal into TransferState: 0 is START, 2 is FINISH and 4 is
            // CANCEL. A value below 0 or above 4 throws ArrayIndexOutOfBoundsException, and
            // reordering the enum changes how every incoming number is read.
            this.state = TransferState.values()[state];
        }

        public FileTransferMessage(long messageId, TransferDirection direction, byte[] fileNameBytes, byte[] filePathBytes,long bytesDone, long totalBytes, int state) {
            this(messageId, direction, ByteUtils.readCString(fileNameBytes),ByteUtils.readCString(filePathBytes), bytesDone, totalBytes, state);
        }
    }

    public enum TransferDirection {
        DOWNLOAD,
        UPLOAD
    }

    public enum TransferState {
        START,
        TRANSFERING,
        FINISH,
        FAILED,
        CANCEL,
    }

    public static class CursorMessage extends SessionMessage {
        public final int width;
        public final int height;
        public final byte[] imageData;

        /**
         * The image bytes are kept as the very array passed in, so later writes to that array by
         * the caller show through here.
         */
        public CursorMessage(long messageId, int width, int height, byte[] imageData) {
            super(MessageType.CURSOR, messageId);
            this.width = width;
            this.height = height;
            this.imageData = imageData;
        }
    }

    public static class ClipboardMessage extends SessionMessage {
        public final int clipboardType;
        public final String text;

        /**
         * Text built locally is always type 0, the only type whose content this class decodes.
         */
        public ClipboardMessage(long messageId, String textData) {
            super(MessageType.CLIPBOARD, messageId);
            this.text = textData;
            this.clipboardType = 0;
        }

        public ClipboardMessage(long messageId, int clipboardType, byte[] byteArray) {
            super(MessageType.CLIPBOARD, messageId);
            this.clipboardType = clipboardType;

            // Only type 0 is read as a string. Any other type is logged and text is left null, so
            // readers must check text for null.
            if (clipboardType != 0) {
                LOG.warn("Unsupported ClipBoard type:{}", clipboardType);
                text = null;
            } else {
                text = ByteUtils.readCString(byteArray);
            }
        }
    }

    @Deprecated
    public static class ClipboardHolder extends Observable {
        private final Logger LOG = LoggerFactory.getLogger("ST-Session");
        private ClipboardMessage pending;

        public void setClipboard(ClipboardMessage clipboard) {
            this.pending = clipboard;

            setChanged();
            notifyObservers(clipboard);
        }

        @Override
        public synchronized void addObserver(Observer observer) {
            LOG.trace("");

            super.addObserver(observer);

            if (observer != null) {
                if (pending != null) {
                    observer.update(this, pending);
                    // The stored clipboard is cleared right after the replay, so addObserver
                    // delivers any one clipboard at most once.
                    pending = null;
                }
            }
        }
    }

    public static class DisplayListHolder extends Observable {
        private final Logger LOG = LoggerFactory.getLogger("ST-Session");
        private String displaysJson;
        private DisplayListBean displayList;
        /**
         * When false, a parsed list with no active display gets its main display marked active.
         * When true, such a list is kept exactly as parsed. In both modes a list with neither an
         * active nor a main display is rejected.
         */
        private final boolean strict;

        public DisplayListHolder(boolean strict) {
            this.strict = strict;
        }

        /**
         * Returns the parsed displays, or null when the JSON is null, fails to parse or fails the
         * checks. Every path except the unchanged-JSON shortcut stores the new JSON and notifies
         * observers, including the paths whose result is null.
         */
        private List<DisplayMonitorBean> parseDisplays(String displaysJson) {
            LOG.trace("displaysJson:{}", displaysJson);
            // Identical JSON, including null twice in a row, returns the current list without
            // parsing or notifying. Because displaysJson is stored even after a failed parse,
            // sending the same bad payload again is skipped silently.
            if (Objects.equals(this.displaysJson, displaysJson)) {
                LOG.trace("no change, skip to reconstruct display list");
                return displayList != null ? displayList.displays : null;
            }

            final DisplayListBean newDisplays;

            if (displaysJson != null) {
                try {
                    newDisplays = GsonHolder.getGson().fromJson(displaysJson, DisplayListBean.class);
                    // This assignment must come before the checks, because getActiveDisplay and
                    // getMainDisplay read this field rather than the local value.
                    displayList = newDisplays;
                    // A bean whose displays array is missing skips both validation and sorting and
                    // is kept as it is.
                    if (displayList != null && displayList.displays != null) {
                        if (!strict) {
                            // The list is rejected only when there is neither an active nor a main
                            // entry. The IllegalArgumentException is caught below, which clears
                            // the list.
                            if (!(getActiveDisplay() != null) && !(getMainDisplay() != null)) {
                                throw new IllegalArgumentException("DisplayBeanList without any active and main display id");
                            }
                            DisplayMonitorBean activeDisplay = getActiveDisplay();
                            if (activeDisplay == null) {
                                // getMainDisplay cannot return null here, because the check above
                                // throws when there is neither an active nor a main display. For
                                // example, entries with main=1 and no active=1 end up with that
                                // main entry active.
                                getMainDisplay().active = 1;
                            }
                        } else {
                            if (!(getActiveDisplay() != null) && !(getMainDisplay() != null)) {
                                throw new IllegalArgumentException("DisplayBeanList without any active and main display id");
                            }
                        }
                        // DisplayComparator moves the all-displays entry first and the virtual
                        // display next. Collections.sort is stable, so every other entry keeps its
                        // JSON order.
                        Collections.sort(displayList.displays, new DisplayComparator());
                    }
                } catch (IllegalArgumentException e) {
                    displayList = null;

                    LOG.error("DisplayBeanList error :\n{}, \nThe json string is :\n{}", e, displaysJson);
                } catch (Exception e) {
                    displayList = null;

                    LOG.error("Json string to DisplayBeanList error :\n{}, \nThe json string is :\n{}", e, displaysJson);
                }
            } else {
                displayList = null;
            }

            this.displaysJson = displaysJson;
            setChanged();
            notifyObservers();

            return displayList != null ? displayList.displays : null;
        }

        @Nullable
        public DisplayMonitorBean getActiveDisplay() {
            // Returns the first entry whose active value is exactly 1. Because parseDisplays sorts
            // the list, reserved entries are checked before normal ones.
            if (displayList != null && displayList.displays != null) {
                for (DisplayMonitorBean monitor : displayList.displays) {
                    if (monitor.isActive()) {
                        return monitor;
                    }
                }
            }
            return null;
        }

        @Override
        public synchronized void addObserver(Observer observer) {
            LOG.trace("");

            if (observer != null) {
                super.addObserver(observer);
                // Registers the observer, then calls update once with a null argument so it can
                // read the current list.
                observer.update(this, null);
            }
        }

        public DisplayMonitorBean getDisplayById(long displayId) {
            if (displayList != null && displayList.displays != null) {
                for (DisplayMonitorBean monitor : displayList.displays) {
                    // displayId is a boxed Long: the null check avoids unboxing a missing id, and
                    // the equality test then compares numeric values.
                    if (monitor.displayId != null && monitor.displayId == displayId) {
                        return monitor;
                    }
                }
            }
            return null;
        }

        public List<DisplayMonitorBean> getDisplays() {
            // Returns the held list object itself, or null, so changes made later, such as the
            // sort, are visible to the caller.
            return displayList != null ? displayList.displays : null;
        }

        @Nullable
        public DisplayMonitorBean getMainDisplay() {
            if (displayList != null && displayList.displays != null) {
                for (DisplayMonitorBean monitor : displayList.displays) {
                    if (monitor.isMain()) {
                        return monitor;
                    }
                }
            }

            return null;
        }

        @Override
        public synchronized void deleteObserver(Observer observer) {
            LOG.trace("");
            super.deleteObserver(observer);
        }

        public List<DisplayMonitorBean> updateFromBytes(byte[] byteArray) {
            // Decodes the C-style string and hands it to parseDisplays, whose return rules apply
            // here.
            return parseDisplays(ByteUtils.readCString(byteArray));
        }

        /**
         * Copies the given entries into a new bean and treats an empty list like null. It does not
         * validate, sort or notify. It also leaves the stored JSON untouched, so a later
         * updateFromBytes carrying that same JSON is skipped as unchanged and this list stays in
         * place.
         */
        public void setDisplays(@Nullable List<DisplayMonitorBean> displayList) {
            if (displayList == null || displayList.isEmpty()) {
                this.displayList = null;
            } else {
                this.displayList = new DisplayListBean();
                this.displayList.displays = new ArrayList<>();
                this.displayList.displays.addAll(displayList);
            }
        }
    }

    public static class DisplayListBean {
        @SerializedName("displays")
        public List<DisplayMonitorBean> displays;
    }

    /**
     * The fields are boxed, so a key missing from the JSON stays null; the is* checks below treat
     * null as false.
     */
    public static class DisplayMonitorBean {

        @SerializedName("name")
        public String name;

        @SerializedName("id")
        public Long displayId;

        @SerializedName("active")
        public Integer active;

        @SerializedName("main")
        public Integer main;

        public DisplayMonitorBean(String name, Long displayId, Integer active, Integer main) {
            this.name = name;
            this.displayId = displayId;
            this.active = active;
            this.main = main;
        }

        /**
         * Takes an int, unlike the Long displayId field, and matches only the value -2.
         */
        public static boolean isReservedId(int displayId) {
            return ID_RESERVED == displayId;
        }

        public boolean isActive() {
            // Only the value 1 counts as active; 0, 2 and null all count as not active.
            return Integer.valueOf(1).equals(active);
        }

        /**
         * True for any entry that is not the all-displays id, not the virtual id and not marked
         * main, so an active display that is not main still counts as normal.
         */
        public boolean isNormal() {
            return !isAllDisplays() && !isVirtualDisplay() && !isMain();
        }

        public boolean isMain() {
            return Integer.valueOf(1).equals(main);
        }

        public boolean isAllDisplays() {
            // The comparison is between boxed Longs, so a null id gives false, and the id must
            // equal the unsigned 32-bit value rather than -1.
            return Long.valueOf(ID_ALL_DISPLAYS).equals(displayId);
        }

        public boolean isVirtualDisplay() {
            return Long.valueOf(ID_VIRTUAL_DISPLAY).equals(displayId);
        }

        @Override
        public boolean equals(Object o) {
            // All four fields are compared null-safely, and hashCode hashes the same four, which
            // keeps equals and hashCode consistent.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DisplayMonitorBean that = (DisplayMonitorBean) o;
            return ObjectsExt.nullSafeEquals(name, that.name)
                    && ObjectsExt.nullSafeEquals(displayId, that.displayId)
                    && ObjectsExt.nullSafeEquals(active, that.active)
                    && ObjectsExt.nullSafeEquals(main, that.main);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(name, displayId, active, main);
        }

        @Override
        public String toString() {
            return "DisplayMonitorBean{" +
                    "name='" + name + '\'' +
                    ", id=" + displayId +
                    ", active=" + active +
                    ", main=" + main +
                    '}';
        }
    }

    /**
     * Orders only the two reserved ids: all-displays sorts before everything, then the virtual
     * display. Every other pair compares as equal, which leaves their order to the stable sort.
     * For example, [A, virtual, all] becomes [all, virtual, A].
     */
    public static final class DisplayComparator implements Comparator<DisplayMonitorBean> {

        @Override
        public int compare(DisplayMonitorBean o1, DisplayMonitorBean o2) {
            // control all
            if (o1.isAllDisplays()) return -1;
            if (o2.isAllDisplays()) return 1;

            // virtual
            if (o1.isVirtualDisplay()) return -1;
            if (o2.isVirtualDisplay()) return 1;

            // equals
            return 0;
        }
    }

    /**
     * Keeps the latest parsed settings for observers and for one listener. Observers hear only
     * when the parsed settings differ from the held ones, while the listener hears after every
     * non-empty payload.
     */
    public static class SrsSettingsHolder extends Observable {

        public interface SrsSettingsListener {
            void onSettingsChanged(SrsSettingsBean srsSettingsBean);
        }

        private SrsSettingsListener listener;

        private SrsSettingsBean settings;

        @Nullable
        public SrsSettingsBean getSettings() {
            return settings;
        }

        @Deprecated
        @Override
        public synchronized void addObserver(Observer observer) {
            LOG.trace("");

            if (observer != null) {
                super.addObserver(observer);
                observer.update(this, null);
            }
        }

        public void setListener(@Nullable SrsSettingsListener listener) {
            // Passing the listener that is already set does nothing, so it is not called a second
            // time with the same settings.
            if (this.listener == listener) {
                return;
            }

            this.listener = listener;

            if (listener != null) {
                // A new listener receives the current settings at once; that value is null until a
                // payload has parsed.
                listener.onSettingsChanged(settings);
            }
        }

        @Deprecated
        @Override
        public synchronized void deleteObserver(Observer observer) {
            LOG.trace("");
            super.deleteObserver(observer);
        }

        public void updateFromBytes(byte[] byteArray) {
            if (byteArray != null) {
                final String json = ByteUtils.readCString(byteArray);
                // Null bytes or an empty string are ignored entirely, so neither the observers nor
                // the listener hear anything.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        LOG.info("raw setting:{}", json);

                        final SrsSettingsBean newSettings = GsonHolder.getGson().fromJson(json, SrsSettingsBean.class);
                        // Equality decides whether observers are notified, so a payload that
                        // parses to equal settings leaves observers untouched.
                        if (!ObjectsExt.nullSafeEquals(settings, newSettings)) {
                            this.settings = newSettings;

                            LOG.trace("isChanged, setSettings:{}", settings);

                            setChanged();
                            notifyObservers();
                        }
                    } catch (AssertionError e) {
                        LOG.error("Json string to SrsSettingsBean error :\n", e);
                    } catch (Exception e) {
                        LOG.error("Json string to SrsSettingsBean error :\n{}, \nThe json string is :\n{}", e, json);
                    }

                    // This also runs after a parse failure, in which case the listener receives
                    // the previous settings unchanged.
                    if (listener != null) {
                        listener.onSettingsChanged(settings);
                    }
                }
            }
        }
    }


    /**
     * Keeps the latest session list and reports its checked session to one listener. Observers
     * hear when the parsed list differs or is cleared, and the listener is called after every
     * update.
     */
    public static class SessionsInfoHolder extends Observable {

        public interface SessionsInfoListener {
            void onActiveSession(@Nullable SessionInfoNode node);
        }

        private SessionsInfoListener listener;

        private SessionsInfoBean sessionsInfo;

        public SessionsInfoBean getSessionsInfo() {
            return sessionsInfo;
        }

        @Override
        public synchronized void addObserver(Observer observer) {
            LOG.trace("");

            if (observer != null) {
                super.addObserver(observer);
                observer.update(this, null);
            }
        }

        public void setListener(SessionsInfoListener listener) {
            // Unlike SrsSettingsHolder, setting the same listener again calls it again. A non-null
            // listener receives the checked session at once, or null when no list is held or no
            // node is checked.
            this.listener = listener;

            if (listener != null) {
                final SessionInfoNode node = sessionsInfo != null ? sessionsInfo.getActiveSession() : null;
                listener.onActiveSession(node);
            }
        }

        @Override
        public synchronized void deleteObserver(Observer observer) {
            LOG.trace("");
            super.deleteObserver(observer);
        }

        private void parseSessionsInfo(String sessionInfoJson) {
            LOG.trace("sessionInfoJson:{}",sessionInfoJson);
            if (sessionInfoJson != null) {
                try {
                    final @Nullable SessionsInfoBean newSessionsInfo = GsonHolder.getGson().fromJson(sessionInfoJson, SessionsInfoBean.class);
                    // The swap and the notification happen only when the parsed bean differs from
                    // the held one.
                    if (!ObjectsExt.nullSafeEquals(sessionsInfo, newSessionsInfo)) {
                        sessionsInfo = newSessionsInfo;

                        setChanged();
                        notifyObservers();
                    }
                } catch (JsonSyntaxException e) {
                    LOG.warn("SessionsInfoBean JsonSyntaxException:[{}], \n{}", sessionInfoJson, e);
                }
            } else {
                // A null string clears the info and always notifies, even when the info was
                // already null.
                sessionsInfo = null;
                setChanged();
                notifyObservers();
            }

            // The listener runs on every call, including after a syntax error or an unchanged
            // list, so it may receive the same node repeatedly.
            if (listener != null) {
                final SessionInfoNode node = sessionsInfo != null ? sessionsInfo.getActiveSession() : null;
                listener.onActiveSession(node);
            }
        }

        public void updateFromBytes(byte[] byteArray) {
            parseSessionsInfo(ByteUtils.readCString(byteArray));
        }
    }

    public static final class SessionsInfoBean {
        @SerializedName("sessions")
        public List<SessionInfoNode> sessions;

        @Nullable
        public SessionInfoNode getActiveSession() {
            // A null sessions list gives null. Otherwise the first node whose checked value is
            // exactly TRUE is returned; a null checked value counts as not checked.
            if (sessions == null) {
                return null;
            }
            for (SessionInfoNode node : sessions) {
                if (node.isChecked()) {
                    return node;
                }
            }
            return null;
        }

        public static final class SessionInfoNode {
            @SerializedName("name")
            public String name;

            @SerializedName("sessionname")
            public String sessionName;

            @SerializedName("id")
            public Integer sessionId;

            @SerializedName("status")
            public String status;

            @SerializedName("checked")
            public Boolean checked;

            @SerializedName("console")
            public Boolean console;

            /**
             * console is a primitive boolean here and gets boxed, so nodes made this way never
             * have a null console, unlike nodes parsed from JSON that lacks that key.
             */
            public SessionInfoNode(String name, String sessionName, Integer sessionId, String status, Boolean checked, boolean console) {
                this.name = name;
                this.sessionName = sessionName;
                this.sessionId = sessionId;
                this.status = status;
                this.checked = checked;
                this.console = console;
            }

            public boolean isChecked() {
                return Boolean.TRUE.equals(checked);
            }

            public boolean isCheckedNonConsole() {
                // console must be explicitly FALSE: a null console, as in JSON without that key,
                // fails this check even when checked is TRUE.
                return Boolean.TRUE.equals(checked) && Boolean.FALSE.equals(console);
            }

            @Override
            public boolean equals(Object o) {
                // All six fields are compared null-safely, and hashCode hashes the same six.
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                SessionInfoNode that = (SessionInfoNode) o;
                return ObjectsExt.nullSafeEquals(name, that.name)
                        && ObjectsExt.nullSafeEquals(sessionName, that.sessionName)
                        && ObjectsExt.nullSafeEquals(sessionId, that.sessionId)
                        && ObjectsExt.nullSafeEquals(status, that.status)
                        && ObjectsExt.nullSafeEquals(console, that.console)
                        && ObjectsExt.nullSafeEquals(checked, that.checked);
            }

            @Override
            public int hashCode() {
                return ObjectsExt.deepHashCodeOf(name, sessionName, sessionId, status, checked, console);
            }

            @Override
            public String toString() {
                return "SessionInfoNode{" +
                        "name='" + name + '\'' +
                        ", sessionname='" + sessionName + '\'' +
                        ", id=" + sessionId +
                        ", status='" + status + '\'' +
                        ", checked=" + checked +
                        ", console=" + console +
                        '}';
            }
        }
    }
}
