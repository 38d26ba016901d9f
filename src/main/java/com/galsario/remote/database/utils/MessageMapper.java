/*
 * Translates message records between the Room MessageEntity and MessagePageEntity rows and the
 * Message2 bean using static helpers. The Room side stores booleans as ints and placements as a
 * raw value. Sub pages travel separately: messageToBeanWithPages takes an already converted node
 * list, beanToMessage writes no pages, and nodeToPage and pageToNode convert one page at a time.
 */
package com.galsario.remote.database.utils;

import com.galsario.remote.database.room.MessageEntity;
import com.galsario.remote.database.room.MessagePageEntity;
import com.galsario.remote.service.message.Message2;

import java.util.List;

/**
 * Maps between the Room message entities and the {@link Message2} beans.
 */
public class MessageMapper {

    /**
     * Shortcut for messages without sub pages. The builder receives null rather than an empty
     * list.
     */
    public static Message2 messageToBean(MessageEntity entity) {
        return messageToBeanWithPages(entity, null);
    }

    /** Builds the message bean from the entity and attaches the given sub pages. */
    public static Message2 messageToBeanWithPages(MessageEntity entity,
                List<Message2.PageNode> subPages) {
        // Each int flag column reads as true for any nonzero value; for example, read = 2 still
        // becomes true. beanToMessage only ever writes 0 or 1.
        return new Message2.MessageBuilder()
                .setId(entity.id)
                .setKind(entity.kind)
                .setCategory(entity.category)
                .setTitle(entity.title)
                .setContent(entity.content)
                .setImageUrl(entity.image)
                .setLinkStyle(entity.linkStyle)
                .setLinkText(entity.linkText)
                .setLinkUrl(entity.linkUrl)
                .setSeverity(entity.severity)
                .setKibanaTracking(entity.tracking != 0)
                .setSince(entity.since)
                .setUntil(entity.until)
                .setReceiveTime(entity.receiveTime)
                .setPlacements(entity.placements)
                .setRead(entity.read != 0)
                .setKey(entity.key)
                .setClosed(entity.closed != 0)
                .setClicked(entity.clicked != 0)
                .setSubPages(subPages)
                .build();
    }

    /**
     * Builds the row keyed by the bean's key. Sub pages are not part of this row; nodeToPage
     * converts them one at a time.
     */
    public static MessageEntity beanToMessage(Message2 bean) {
        MessageEntity entity =
                new MessageEntity(bean.getKey());
        entity.id = bean.getId();
        entity.kind = bean.getKind();
        entity.category = bean.getCategory();
        entity.severity = bean.getSeverity();
        entity.title = bean.getTitle();
        entity.content = bean.getContent();
        entity.image = bean.getImageUrl();
        entity.linkStyle = bean.getLinkStyle();
        entity.linkText = bean.getLinkText();
        entity.linkUrl = bean.getLinkUrl();
        // Booleans become 1 or 0 here, matching the nonzero test in messageToBeanWithPages.
        entity.tracking = bean.isKibanaTracking() ? 1 : 0;
        // Stores the placements' raw value, which messageToBeanWithPages passes straight back to
        // the builder's setPlacements.
        entity.placements = bean.getPlacements().getValue();
        entity.since = bean.getSince();
        entity.until = bean.getUntil();
        entity.receiveTime = bean.getReceiveTime();
        entity.read = bean.isRead() ? 1 : 0;
        entity.closed = bean.isClosed() ? 1 : 0;
        entity.clicked = bean.isClicked() ? 1 : 0;
        return entity;
    }

    /**
     * Only the seven page fields are copied. Any other column of the new MessagePageEntity keeps
     * its default.
     */
    public static MessagePageEntity nodeToPage(Message2.PageNode node) {
        MessagePageEntity entity = new MessagePageEntity();
        entity.pageNo = node.pageNo;
        entity.title = node.title;
        entity.text = node.text;
        entity.imageUrl = node.imageUrl;
        entity.linkStyle = node.linkStyle;
        entity.linkText = node.linkText;
        entity.linkUrl = node.linkUrl;
        return entity;
    }

    /**
     * Inverse of nodeToPage over the same seven fields. Its results can form the list passed to
     * messageToBeanWithPages.
     */
    public static Message2.PageNode pageToNode(MessagePageEntity entity) {
        Message2.PageNode node = new Message2.PageNode();
        node.pageNo = entity.pageNo;
        node.title = entity.title;
        node.text = entity.text;
        node.imageUrl = entity.imageUrl;
        node.linkStyle = entity.linkStyle;
        node.linkText = entity.linkText;
        node.linkUrl = entity.linkUrl;
        return node;
    }
}
