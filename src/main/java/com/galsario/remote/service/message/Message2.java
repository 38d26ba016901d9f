/*
 * Models one notification message received from the server: its content, link, timing, placement
 * flags, optional sub-pages, and local read, clicked and closed state. Instances come only from
 * MessageBuilder, whose setters write straight into the one message it holds and whose build fills
 * in a key when none was set. The timing fields are epoch milliseconds, used by isExpired and
 * printed by toString. The local state flags stay mutable after build through the public setters.
 */
package com.galsario.remote.service.message;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.DateTimeUtils;
import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import annotations.FieldAnnotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Message2 implements Serializable {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger("ST-Message");

    /**
     * One page of a multi-page message; its fields are public and filled directly, as
     * NotifyMessage.toSubPageList does, while read and clicked start false.
     */
    public static class PageNode implements Serializable {
        public int pageNo;
        public String title;
        public String imageUrl;
        public String text;

        public int linkStyle;
        public String linkText;
        public String linkUrl;

        public boolean read;
        public boolean clicked;

        @Override
        public String toString() {
            return "PageNode{" +
                    "pageNo=" + pageNo +
                    ", title='" + title + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", text='" + text + '\'' +
                    ", linkStyle=" + linkStyle +
                    ", linkText='" + linkText + '\'' +
                    ", linkUrl='" + linkUrl + '\'' +
                    ", isClick=" + clicked +
                    ", isRead=" + read +
                    '}';
        }
    }

    public static final int VALUE_NONE = -1;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;

    /**
     * Single-bit masks with the values 1, 2, 4, 8 and 16; PopUpMessageFactory passes FLAG_1 to
     * setPlacements.
     */
    public static final int FLAG_1 = (1<<0);
    public static final int FLAG_2 = (1<<1);
    public static final int FLAG_4 = (1<<2);
    public static final int FLAG_8 = (1<<3);
    public static final int FLAG_16 = (1<<4);

    /**
     * Zero means no key yet; build replaces it with a hash of the message's identifying fields
     * unless setKey gave a nonzero one.
     */
    private int key = 0;
    /**
     * Starts as MessageFlags(0) and is replaced only by setPlacements with a new object, so it is
     * not null after construction.
     */
    @FieldAnnotation
    private MessageFlags placements = new MessageFlags(0);
    /**
     * Null when the message has no sub-pages, since toSubPageList returns null rather than an
     * empty list.
     */
    private List<PageNode> subPages;

    private String title;
    private String content;

    private String imageUrl;
    private String linkText;
    private String linkUrl;
    private int linkStyle;

    private int id;
    private int kind;
    private int severity;
    private int category;

    /**
     * Epoch milliseconds; stays 0 when not set or when the string setter fails to parse.
     */
    private long since;
    private long until;
    private boolean kibanaTracking;

    /**
     * Local arrival time in epoch milliseconds, set from System.currentTimeMillis by toMessageList
     * and also an input to the key.
     */
    private long receiveTime;

    /**
     * Local state that is not part of the key, so changing it never changes getKey.
     */
    private boolean read;
    private boolean clicked;
    private boolean closed;

    /**
     * Whether this message is revoked on the server
     */
    private boolean revoked;

    public int getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getKey() {
        return key;
    }

    public int getKind() {
        return kind;
    }

    public int getLinkStyle() {
        return linkStyle;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @FieldAnnotation
    public MessageFlags getPlacements() {
        return placements;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public int getSeverity() {
        return severity;
    }

    public long getSince() {
        return since;
    }

    public List<PageNode> getSubPages() {
        return subPages;
    }

    public String getTitle() {
        return title;
    }

    public long getUntil() {
        return until;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * True once the current time is strictly past until: with until 1000, a check at 1000 is not
     * expired and a check at 1001 is. An until left at 0 makes the message expired right away.
     */
    public boolean isExpired() {
        return (new Date().getTime() > getUntil());
    }

    public boolean isRead() {
        return read;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isKibanaTracking() {
        return kibanaTracking;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }


    /**
     * Each time is printed both raw and as formatted by DateTimeUtils; placements and subPages are
     * printed with their own toString.
     */
    @NonNull
    @Override
    public String toString() {
        return "STMessage{" +
                "key=" + key +
                ", id=" + id +
                ", kind=" + kind +
                ", category=" + category +
                ", severity=" + severity +
                ", kTracking=" + kibanaTracking +
                ", since=" + since +
                "(" + DateTimeUtils.formatDateTime(since) + ")" +
                ", until=" + until +
                "(" + DateTimeUtils.formatDateTime(until) + ")" +
                ", title='" + title + '\'' +
                ", image='" + imageUrl + '\'' +
                ", content='" + content + '\'' +
                ", linkStyle=" + linkStyle +
                ", linkText='" + linkText + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", placements=" + placements +
                ", subPages=" + subPages +
                ", receiveTime=" + receiveTime +
                "(" + DateTimeUtils.formatDateTime(receiveTime) + ")" +

                ", isRead=" + read +
                ", isClosed=" + closed +
                ", isClicked=" + clicked +
                ", revoked=" + revoked +
                '}';
    }

    // Private constructor, instances are created through MessageBuilder
    private Message2() {}

    /**
     * The builder owns a single message exposed as a public field. build returns that same
     * instance each time, so setters called after build change the message already returned.
     */
    public static class MessageBuilder {
        public final Message2 message = new Message2();

        public MessageBuilder() {
        }

        /**
         * Only id, kind, category, title, content, imageUrl and receiveTime feed the key, so
         * messages differing only in severity, until or link fields share a key. If the hash
         * itself is 0, the key stays 0 and a later build computes it again.
         */
        public Message2 build() {
            if (message.key == 0) {
                message.key = ObjectsExt.deepHashCodeOf(
                        message.id,
                        message.kind,
                        message.category,
                        message.title,
                        message.content,
                        message.imageUrl,
                        message.receiveTime);
            }
            return message;
        }

        /**
         * A null argument leaves the current value, 0 unless set earlier; setId, setKind,
         * setLinkStyle and setSeverity behave the same way.
         */
        public MessageBuilder setCategory(Integer category) {
            if (category != null) {
                message.category = category;
            }
            return this;
        }

        public MessageBuilder setClicked(boolean clicked) {
            message.clicked = clicked;
            return this;
        }

        public MessageBuilder setClosed(boolean closed) {
            message.closed = closed;
            return this;
        }

        public MessageBuilder setContent(String content) {
            message.content = content;
            return this;
        }

        public MessageBuilder setId(Integer id) {
            if (id != null) {
                message.id = id;
            }
            return this;
        }

        public MessageBuilder setImageUrl(String imageUrl) {
            message.imageUrl = imageUrl;
            return this;
        }

        public MessageBuilder setKibanaTracking(boolean tracking) {
            message.kibanaTracking = tracking;
            return this;
        }

        /**
         * A nonzero key set here survives build; passing 0 lets build compute one.
         */
        public MessageBuilder setKey(int key) {
            message.key = key;
            return this;
        }

        public MessageBuilder setKind(Integer kind) {
            if (kind != null) {
                message.kind = kind;
            }
            return this;
        }

        public MessageBuilder setLinkStyle(Integer linkStyle) {
            if (linkStyle != null) {
                message.linkStyle = linkStyle;
            }
            return this;
        }

        public MessageBuilder setLinkText(String linkText) {
            message.linkText = linkText;
            return this;
        }

        public MessageBuilder setLinkUrl(String linkUrl) {
            message.linkUrl = linkUrl;
            return this;
        }

        /**
         * Wraps the raw int in a new MessageFlags, whose getValue returns it unchanged.
         */
        public MessageBuilder setPlacements(int placements) {
            message.placements = new MessageFlags(placements);
            return this;
        }

        public MessageBuilder setRead(boolean read) {
            message.read = read;
            return this;
        }

        public MessageBuilder setReceiveTime(long receiveTime) {
            message.receiveTime = receiveTime;
            return this;
        }

        public MessageBuilder setRevoked(boolean revoked) {
            message.revoked = revoked;
            return this;
        }

        public MessageBuilder setSeverity(Integer severity) {
            if (severity != null) {
                message.severity = severity;
            }
            return this;
        }

        public MessageBuilder setSince(long since) {
            message.since = since;
            return this;
        }

        /**
         * Any exception from parsing is logged and leaves since unchanged, 0 if it was never set;
         * setUntil(String) behaves the same for until.
         */
        public MessageBuilder setSince(String since) {
            try {
                message.since = DateTimeUtils.parseUtcToDate(since).getTime();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
            return this;
        }

        public MessageBuilder setSubPages(List<PageNode> subPages) {
            message.subPages = subPages;
            return this;
        }

        public MessageBuilder setTitle(String title) {
            message.title = title;
            return this;
        }

        public MessageBuilder setUntil(long until) {
            message.until = until;
            return this;
        }

        public MessageBuilder setUntil(String until) {
            try {
                message.until = DateTimeUtils.parseUtcToDate(until).getTime();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
            return this;
        }
    }
}
