/*
 * Translates between Room entities and Message2 beans through MessageDao, scoping every query to a
 * userId. Queries that depend on expiry take the current time in milliseconds at call time. Reads
 * that need sub-pages issue a second DAO query per message and attach the mapped PageNodes. Writes
 * map beans back to entities and stamp each row with the userId.
 */
package com.galsario.remote.messagecenter;

import com.galsario.remote.database.room.MessageDao;
import com.galsario.remote.database.room.MessageEntity;
import com.galsario.remote.database.room.MessagePageEntity;
import com.galsario.remote.database.utils.MessageMapper;
import com.galsario.remote.service.message.Message2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageStore {
    private final Logger log = LoggerFactory.getLogger("ST-MC");
    private final MessageDao dao;

    public MessageStore(MessageDao dao) {
        this.dao = dao;
    }

    public int countMessages(String userId) {
        // A null list from the DAO counts as zero messages.
        List<MessageEntity> rooms = dao.findUnreadByPlacement(userId);
        if (null == rooms) return 0;
        return rooms.size();
    }

    public void deleteByKey(int key) {
        dao.deleteByKey(key);
    }

    public void insertAll(String userId, List<Message2> messages) {
        for (Message2 m : messages) {
            // One delete call is made per message, matching its id, kind, category, title, content
            // and image URL; an empty list makes no DAO calls.
            dao.deleteByContent(userId, m.getId(), m.getKind(), m.getCategory(), m.getTitle(), m.getContent(), m.getImageUrl());
        }
    }

    public void deleteAll(String userId) {
        dao.deleteByUserId(userId);
    }

    public void deleteExpired(String userId) {
        // The current wall-clock time in milliseconds is the cutoff passed to the DAO, so the
        // result depends on the device clock.
        dao.deleteExpired(userId, (new Date()).getTime());
    }

    public List<Message2> getVisibleMessages(String userId) {
        // Unlike getHiddenMessages, this uses findByPlacement; both take the current time as the
        // cutoff.
        List<MessageEntity> rooms = dao.findByPlacement(userId, (new Date()).getTime());
        List<Message2> beans = new ArrayList<>();
        for (MessageEntity m : rooms) {
            beans.add(MessageMapper.messageToBean(m));
        }
        return beans;
    }

    public List<Message2> getHiddenMessages(String userId) {
        List<MessageEntity> rooms = dao.findUnexpired(userId, (new Date()).getTime());
        List<Message2> beans = new ArrayList<>();
        for (MessageEntity m : rooms) {
            beans.add(MessageMapper.messageToBean(m));
        }
        return beans;
    }

    public List<Message2> getMessagesByKind(String userId, int kind) {
        List<Message2> beans = new ArrayList<>();
        List<MessageEntity> rooms = dao.findUnreadByKind(userId, kind);
        for (MessageEntity m : rooms) {
            // Each message costs one extra page query, so N messages take N+1 DAO calls.
            List<MessagePageEntity> pages = dao.findPagesByKey(userId, m.key);
            List<Message2.PageNode> nodes = null;
            // A message with no pages is mapped with null rather than an empty list, so consumers
            // must check for null.
            if (pages != null && pages.size() > 0) {
                nodes = new ArrayList<>(pages.size());
                for (MessagePageEntity p : pages) {
                    nodes.add(MessageMapper.pageToNode(p));
                }
            }
            beans.add(MessageMapper.messageToBeanWithPages(m, nodes));
        }
        return beans;
    }

    public Message2 getMessageByKey(String userId, int key) {
        MessageEntity room = dao.findByKey(userId, key);
        // An unknown key returns null without querying pages.
        if (room == null) return null;
        List<Message2.PageNode> children = null;
        List<MessagePageEntity> pages = dao.findPagesByKey(userId, key);
        if (pages != null && pages.size() > 0) {
            children = new ArrayList<>(pages.size());
            for (MessagePageEntity p : pages) {
                children.add(MessageMapper.pageToNode(p));
            }
        }
        return MessageMapper.messageToBeanWithPages(room, children);
    }

    public void saveMessages(String userId, List<Message2> messages) {
        log.trace("");
        List<MessageEntity> rooms = new ArrayList<>();
        List<MessagePageEntity> pages = new ArrayList<>();
        for (Message2 p : messages) {
            MessageEntity room = MessageMapper.beanToMessage(p);
            // The userId is set on each entity after mapping, so every inserted row belongs to
            // this user whatever the bean held.
            room.userId = userId;
            rooms.add(room);
            if (p.getSubPages() != null && p.getSubPages().size() > 0) {
                for (Message2.PageNode pn : p.getSubPages()) {
                    MessagePageEntity page = MessageMapper.nodeToPage(pn);
                    // Each page is linked through room.key as it stands after mapping, before
                    // anything is inserted.
                    page.messageKey = room.key;
                    page.userId = userId;
                    pages.add(page);
                }
            }
        }
        // All messages are inserted in one batch, and then all pages in a second batch.
        dao.insertAll(rooms.toArray(new MessageEntity[0]));
        dao.insertPages(pages.toArray(new MessagePageEntity[0]));
    }

    public void update(String userId, Message2 message) {
        MessageEntity room = MessageMapper.beanToMessage(message);
        room.userId = userId;
        dao.update(room);
    }

    public void unsubscribeCategory(String userId, Integer category) {
        // A null mask deletes nothing.
        if (null == category) return;
        // The log shows the bitwise complement of the mask; for example, mask 0xFFFFFFFE logs 0x1.
        log.info("unsubscribe message with category:0x{}", Integer.toHexString(~category));
        dao.deleteUnreadByCategoryMask(userId, category);
    }
}
