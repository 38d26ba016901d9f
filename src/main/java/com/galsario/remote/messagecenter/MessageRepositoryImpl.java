/*
 * Binds the per-user MessageStore to one userId and implements the service store interface on top
 * of it. As a java.util.Observable, it notifies observers after each write with an Integer code: 0
 * after addAll, 1 after remove, and 2 after setMessages, clear, add, sort and removeById. Reads
 * never notify. Each notify is preceded by setChanged, because without it Observable skips the
 * notification.
 */
package com.galsario.remote.messagecenter;

import com.galsario.remote.service.message.Message2;

import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageRepositoryImpl extends Observable implements com.galsario.remote.service.MessageStore {
    private final Logger log = LoggerFactory.getLogger("ST-MC");
    public final String userId;
    public final MessageStore store;

    public MessageRepositoryImpl(String userId, MessageStore store) {
        this.userId = userId;
        this.store = store;
    }

    @Override
    public List<Message2> getMessages() {
        // This differs from getUnreadMessages only in the kind value passed to the store.
        return store.getMessagesByKind(userId, 5);
    }

    @Override
    public List<Message2> getUnreadMessages() {
        return store.getMessagesByKind(userId, 4);
    }

    @Override
    public void setMessages(List<Message2> contents) {
        // store.insertAll deletes the rows that match each message's id, kind, category, title,
        // content and image; observers then get code 2.
        store.insertAll(userId, contents);
        setChanged();
        notifyObservers(2);
    }

    @Override
    public void clear() {
        store.deleteAll(userId);
        setChanged();
        notifyObservers(2);
    }

    @Override
    public void add(Message2 message) {
        // The stored row with this message's key is deleted before observers are told with code 2.
        store.deleteByKey(message.getKey());
        setChanged();
        notifyObservers(2);
    }

    @Override
    public void remove(Message2 message) {
        // Persists the message's current flags with an update rather than a delete, and sends code
        // 1, which is the only code besides 0 that the inbox page reacts to.
        store.update(userId, message);
        setChanged();
        notifyObservers(1);
    }

    @Override
    public int size() {
        return store.countMessages(userId);
    }

    @Override
    public Message2 get(int messageId) {
        return store.getMessageByKey(userId, messageId);
    }

    @Override
    public void addAll(List<Message2> messages) {
        store.saveMessages(userId, messages);
        setChanged();
        // Code 0 is sent only here, after new messages and their pages are saved.
        notifyObservers(0);
    }

    @Override
    public List<Message2> getClosedMessages() {
        return store.getHiddenMessages(userId);
    }

    @Override
    public List<Message2> getReadMessages() {
        return store.getVisibleMessages(userId);
    }

    @Override
    public void sort() {
        store.deleteExpired(userId);
        setChanged();
        notifyObservers(2);
    }

    @Override
    public void removeById(Integer category) {
        store.unsubscribeCategory(userId, category);
        setChanged();
        notifyObservers(2);
    }
}
