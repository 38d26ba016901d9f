/*
 * Records each incoming chat event in the local history database and may also post a chat
 * notification for it. The constructor wires a message history store and a device store from the
 * same application context. onChatMessage saves the message first, then may write a recent-server
 * entry, then may notify, in that order. onStarted and onStopped keep a count of open chats, and
 * the notify decision reads it. The two setters change the read-direction and notification
 * decisions for later messages only.
 */
package chat.notification;

import android.content.Context;

import androidx.annotation.NonNull;

import chat.HistoryManager;

import com.galsario.chat.database.ChatMessage;
import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.RecentServer;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.DeviceViewModel;
import com.galsario.remote.database.viewmodel.repository.ChatRepository;
import com.galsario.remote.database.viewmodel.repository.DeviceRepository;
import com.galsario.remote.service.ConnectionCallback;
import com.galsario.remote.utils.HostHashUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessageHandler implements ConnectionCallback {
    private final Logger logger = LoggerFactory.getLogger("ST-Chat");

    private final Context context;

    private final HistoryManager repository;

    private final ChatNotifier notifier;

    private final DeviceViewModel messageWriter;

    /**
     * onStarted calls minus onStopped calls, never below 0; getOpenChatCount reports this count.
     */
    private int openChatCount = 0;

    private boolean preSetMsgReadStatus = true;

    private boolean notifyEnabled = true;

    private boolean getPreSetMsgReadStatus() {
        return preSetMsgReadStatus;
    }

    private boolean getNotifyEnabled() {
        return notifyEnabled;
    }

    /**
     * Both stores are built once here. HistoryManager gets a ChatRepository over the
     * ServerRoomDatabase singleton's chat DAO, so every handler created from the same context
     * writes to that database.
     */
    public ChatMessageHandler(Context context, final ChatNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
        ServerRoomDatabase db = ServerRoomDatabase.getInstance(context);
        this.repository = new HistoryManager((new ChatRepository(db.getChatMessageDao())));
        this.messageWriter = new DeviceViewModel(new DeviceRepository(context));
    }

    @Override
    public void onStarted() {
        openChatCount++;
    }

    @Override
    public void setPreSetMsgReadStatus(boolean preSetMsgReadStatus) {
        this.preSetMsgReadStatus = preSetMsgReadStatus;
    }

    @Override
    public void onChatMessage(@NonNull ServerBean server, int type, String content, boolean isInSessionChat) {

        // The application context must be a RemoteApp, or this cast throws ClassCastException
        // before anything is saved.
        AccountItem account = ((RemoteApp) context.getApplicationContext()).getSettings();
        // The key is built only from the account's enterprise, id and server address, not from the
        // server argument. While the settings stay the same, every message gets the same peer id,
        // and the server is told apart only by the id stored in the message field.
        String key = HostHashUtils.hashHostPort(account.enterprise, account.accountId, account.serverAddress);

        // Only type 0 messages get direction 1, and only while the flag from setPreSetMsgReadStatus is
        // true, which it is initially.
        boolean isRead = getPreSetMsgReadStatus() && type == 0;

        // The fields are remapped here: the server id goes into message, the event type into
        // status, and the text into extra.
        ChatMessage chat =
                (new ChatMessage.Builder())
                        .setPeerId(key)
                        .setMessage(server.getServerId())
                        .setStatus(type)
                        .setDirection(isRead ? 1 : 0)
                        .setTimestamp(System.currentTimeMillis())
                        .setExtra(content)
                        .build();
        // The message is saved before the recent-server write and the notification, so it is
        // stored even if neither of those happens.
        repository.saveMessage(chat);

        // The recent entry is stamped with the current time, so a later write for the same server
        // carries a newer start time.
        if (isInSessionChat && server.isRecentEnabled()) {
            RecentServer recentServer = RecentServer.fromServerBean(server, key, 2);
            recentServer.setStartTimestamp(System.currentTimeMillis());
            messageWriter.write(recentServer);
        }

        // Only type 0 messages notify, and only when setNotifyEnabled last allowed it or the count
        // is 0. With notifyEnabled initially true, type 0 notifies until setNotifyEnabled(false).
        if ((getNotifyEnabled() || getOpenChatCount() == 0) && type == 0) {
            // Example: with notifyEnabled false and one onStarted call, a type 0 message saves but
            // does not notify. After a matching onStopped the count is 0, so the next type 0
            // message notifies.
            notifier.onServerSelected(server, content);
        }
    }

    @Override
    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    @Override
    public void clearNotifications(boolean isAll, String key) {
        notifier.clearNotifications(isAll, key);
    }

    @Override
    public void onStopped() {
        // A stray onStopped with the count already at 0 is ignored, so later onStarted calls are
        // not cancelled out by earlier extra stops.
        if (openChatCount < 1) {
            return;
        }
        openChatCount--;
    }

    @Override
    public int getOpenChatCount() {
        return openChatCount;
    }
}
