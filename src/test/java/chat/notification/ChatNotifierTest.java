package chat.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import chatstate.ChatStateProvider;

import com.galsario.remote.bean.ServerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatNotifierTest {

    @Test
    public void tappingTheOlderOfTwoChatNotificationsOpensItsOwnServer() {
        Application app = RuntimeEnvironment.getApplication();
        ChatNotifier notifier = new ChatNotifier(app, new ChatStateProvider(app));

        notifier.onServerSelected(new ServerBean().setUuid("server-a").setDisplayName("A"), "hello");
        notifier.onServerSelected(new ServerBean().setUuid("server-b").setDisplayName("B"), "hi");

        Notification older = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(notifier.notificationBuilders.get("server-a").first);
        Intent tapped = shadowOf(older.contentIntent).getSavedIntent();
        assertEquals("server-a", ((ServerBean) tapped.getSerializableExtra("server")).getServerId());
    }
}
