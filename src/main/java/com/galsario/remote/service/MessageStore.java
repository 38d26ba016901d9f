/*
 * Holds Message2 items and exposes them whole, by read or unread state, or as closed. It also
 * offers sorting, indexed access and removal by object or by id.
 */
package com.galsario.remote.service;

import com.galsario.remote.service.message.Message2;

import java.util.List;

public interface MessageStore {

    int MODE_ALL = 0;
    int MODE_READ = 1;
    int MODE_UNREAD = 2;

    void add(Message2 message);

    void remove(Message2 message);

    void clear();


    List<Message2> getMessages();
    List<Message2> getReadMessages();
    List<Message2> getUnreadMessages();
    List<Message2> getClosedMessages();

    void setMessages(List<Message2> messages);
    void sort();
    int size();
    Message2 get(int index);
    void addAll(List<Message2> l);
    void removeById(Integer popUpId);
}
