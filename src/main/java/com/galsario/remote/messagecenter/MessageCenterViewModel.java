/*
 * Exposes message-center data to the UI by running every store read and write on a ThreadHelper
 * background thread and posting the result into one of five LiveData fields. The constructor
 * registers the model as an Observer of the store, so writes made anywhere trigger update(), which
 * reloads the LiveData that the model's page needs. The store reference is held until unobserve()
 * is called. The tracking reports are the only methods that do not go through the background
 * executor.
 */
package com.galsario.remote.messagecenter;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;
import com.galsario.remote.service.MessageStore;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCenterViewModel extends AppViewModel implements Observer {
    private final Logger log = LoggerFactory.getLogger("ST-MC");

    final private MessageStore repo;
    final private int page;

    /**
     * Page constants choose which reloads update() performs; PAGE_CATEGORY is also reused as the
     * read flag in the tracking reports.
     */
    public static final int PAGE_INBOX = 1;
    public static final int PAGE_CATEGORY = 2;
    public static final int PAGE_ALL = 3;

    public final MutableLiveData<Resource<List<Message2>>> inboxLiveData = new MutableLiveData<>();
    public final MutableLiveData<Resource<Pair<Integer, List<Message2>>>> unreadLiveData = new MutableLiveData<>();
    public final MutableLiveData<Resource<Message2>> messageLiveData = new MutableLiveData<>();
    public final MutableLiveData<Resource<List<Message2>>> bannerLiveData = new MutableLiveData<>();
    public final MutableLiveData<Resource<List<Message2>>> popupLiveData = new MutableLiveData<>();


    MessageCenterViewModel(MessageStore messageRepository, int page) {
        this.repo = messageRepository;
        ((Observable) messageRepository).addObserver(this);
        this.page = page;
    }

    public void addMessage(Message2 message) {
        // Nothing is posted here; observers learn of the change through update() once the store
        // notifies them.
        ThreadHelper.execute(() -> repo.add(message));
    }

    public void loadInbox() {
        log.trace("");
        ThreadHelper.execute(() -> {
            final List<Message2> messageContents = repo.getReadMessages();
            // postValue is needed because this runs off the main thread, where LiveData.setValue
            // would throw.
            inboxLiveData.postValue(Resource.success(messageContents));
        });
    }

    public void loadBanners() {
        ThreadHelper.execute(() -> {
            final List<Message2> messageContents = repo.getMessages();
            log.trace("banner size:{}", messageContents.size());
            bannerLiveData.postValue(Resource.success(messageContents));
        });
    }

    public void loadPopups() {
        ThreadHelper.execute(() -> {
            final List<Message2> messageContents = repo.getUnreadMessages();
            log.trace("popup size:{}", messageContents.size());
            popupLiveData.postValue(Resource.success(messageContents));
        });
    }

    public void loadMessage(int messageId) {
        ThreadHelper.execute(() -> {
            final Message2 message = repo.get(messageId);
            messageLiveData.postValue(Resource.success(message));
        });
    }

    public void loadUnreadCount() {
        log.trace("");
        ThreadHelper.execute(() -> {
            // The unread count and the closed-message list are read separately and then delivered
            // together as one Pair, so a single observer gets both.
            final int unread = repo.size();
            final List<Message2> messages = repo.getClosedMessages();
            unreadLiveData.postValue(Resource.success(new Pair<>(unread, messages)));
        });
    }

    public void unobserve() {
        log.trace("this:{}", this);
        ((Observable) repo).deleteObserver(this);
    }

    public void markAsRead(Message2 m) {
        ThreadHelper.execute(() -> {
            // The flag is set on the caller's object before remove() receives it, so the store
            // persists the changed state. The same applies to markClicked and markClosed.
            m.setRead(true);
            repo.remove(m);
        });
    }

    public void reportClick(Message2 message, String uid, int pageNo) {
        // A click report differs from an impression only in setting the client flag to true.
        TrackingHelper.report(TrackingEntryFactory.createMessageEntry(message).setReadFlag(PAGE_CATEGORY).setClientFlag(true).setUserId(uid).setPageCount(pageNo));
    }

    public void reportImpression(Message2 message, String uid, int pageNo) {
        TrackingHelper.report(TrackingEntryFactory.createMessageEntry(message).setUserId(uid).setReadFlag(PAGE_CATEGORY).setPageCount(pageNo));
    }

    public void markClicked(Message2 m) {
        ThreadHelper.execute(() -> {
            m.setClicked(true);
            repo.remove(m);
        });
    }

    public void markClosed(Message2 m) {
        ThreadHelper.execute(() -> {
            m.setClosed(true);
            repo.remove(m);
        });
    }

    public void deleteAll() {
        ThreadHelper.execute(repo::clear);
    }

    @Override
    public void update(Observable o, Object m) {
        // The argument is cast straight to int, so every notification from the store must pass an
        // Integer; null or another type throws here. For example, remove() in
        // MessageRepositoryImpl sends 1, which reloads the inbox page and all three lists on the
        // PAGE_ALL page.
        int updateAction = (int) m;
        // PAGE_CATEGORY has no case, so a model created for that page never reloads on store
        // changes.
        switch (page) {
            case PAGE_INBOX:
                if (updateAction == 0 || updateAction == 1) {
                    loadInbox();
                }
                break;
            case PAGE_ALL:
                if (updateAction == 0 || updateAction == 1 || updateAction == 2) {
                    loadUnreadCount();
                    loadBanners();
                    loadPopups();
                }
                break;
        }
    }

    public void deleteExpired() {
        // sort() is the store call that drops expired messages; MessageRepositoryImpl deletes them
        // and notifies with code 2.
        ThreadHelper.execute(repo::sort);
    }

}
