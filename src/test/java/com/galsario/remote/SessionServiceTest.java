package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The older session path: a session that the engine's static entry points (JNILib) connected runs
 * in SessionService, bound as its screen binds it; the service reports its states, keeps itself in
 * the foreground while the session runs, and tells the screen when the computer drops the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionServiceTest {
    private ServerSocket computer;
    private Socket connection;
    private HandlerThread screenThread;
    private final BlockingQueue<Object> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<Message> events = new LinkedBlockingQueue<>();

    @Before
    public void connect() throws Exception {
        StartRunner.device();
        RuntimeEnvironment.getApplication();
        computer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerBean server = new ServerBean().setIp("127.0.0.1").setPort(computer.getLocalPort());
        assertEquals(0, JNILib.nativeConnectToServer(server, false, new ServerInfoBean()));
        connection = computer.accept();
        screenThread = new HandlerThread("screen");
        screenThread.start();
    }

    @After
    public void close() throws Exception {
        JNILib.nativeSessionStop();
        connection.close();
        computer.close();
        screenThread.quit();
    }

    private SessionService.SessionControl bind(ServiceController<SessionService> service) {
        SessionService.SessionControl control =
                ((SessionService.LocalBinder) service.get().onBind(new Intent())).getService();
        control.registerStatusCallback(new SessionService.ServiceStateCallback() {
            @Override
            public void onServiceState(SessionService.ServiceState state, int code) {
                states.add(state);
            }

            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        control.registerSessionCallback(new SessionService.SessionStateCallback() {
            @Override
            public void onSessionState(SessionService.SessionState state, int code) {
                states.add(state);
            }

            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        assertEquals(SessionService.ServiceState.STOP, states.poll());
        assertEquals(SessionService.SessionState.STOP, states.poll());
        return control;
    }

    private Messenger screen() {
        return new Messenger(new Handler(screenThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(Message.obtain(msg));
            }
        });
    }

    /** The service's foreground notification, once it is there (or gone) as expected, within 5 s. */
    private static Notification foreground(ServiceController<SessionService> service, boolean shown) throws InterruptedException {
        for (int i = 0; i < 50 && (shadowOf(service.get()).getLastForegroundNotification() != null) != shown; i++) {
            Thread.sleep(100);
        }
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private Object next() throws InterruptedException {
        return states.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aSessionRunsInTheServiceUntilTheComputerDropsIt() throws Exception {
        ServiceController<SessionService> service = Robolectric.buildService(SessionService.class).create();
        SessionService.SessionControl control = bind(service);

        control.postStart();
        assertEquals(SessionService.ServiceState.STARTING, next());
        assertEquals(SessionService.ServiceState.STARTED, next());

        Messenger screen = screen();
        control.registerMessenger(screen);
        assertEquals(SessionService.SessionState.START, next());
        assertNotNull("the running session keeps the service in the foreground", foreground(service, true));

        connection.close();
        Message quit = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("the screen is told that the session ended", quit);
        assertEquals(200, quit.what);
        assertEquals("a dropped connection reads as lost (1), not cancelled", 1, quit.arg1);

        control.unregisterMessenger(screen);
        assertEquals(SessionService.SessionState.STOP, next());
        assertNull(foreground(service, false));
        control.postStop();
        assertEquals(SessionService.ServiceState.STOPPING, next());
        assertEquals(SessionService.ServiceState.STOP, next());
        service.destroy();
    }

    @Test
    public void everyClientOfTheServiceIsToldThatTheSessionEnded() throws Exception {
        ServiceController<SessionService> service = Robolectric.buildService(SessionService.class).create();
        SessionService.SessionControl control = bind(service);
        control.postStart();
        assertEquals(SessionService.ServiceState.STARTING, next());
        assertEquals(SessionService.ServiceState.STARTED, next());
        control.registerMessenger(screen());
        assertEquals(SessionService.SessionState.START, next());
        // another client of the service, registered beside the screen
        ((SessionService.SessionController) control).addMessenger(screen());

        connection.close();
        for (int client = 0; client < 2; client++) {
            Message quit = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("client " + client + " is told that the session ended", quit);
            assertEquals(200, quit.what);
        }
        service.destroy();
    }

    @Test
    public void aSessionStoppedByTheScreenSendsNoEndOfSession() throws Exception {
        ServiceController<SessionService> service = Robolectric.buildService(SessionService.class).create();
        SessionService.SessionControl control = bind(service);
        control.postStart();
        assertEquals(SessionService.ServiceState.STARTING, next());
        assertEquals(SessionService.ServiceState.STARTED, next());
        Messenger screen = new Messenger(new Handler(screenThread.getLooper()));
        control.registerMessenger(screen);
        assertEquals(SessionService.SessionState.START, next());
        // another client of the service that stays registered
        ((SessionService.SessionController) control).addMessenger(screen());

        control.unregisterMessenger(screen);
        assertEquals(SessionService.SessionState.STOP, next());
        JNILib.nativeSessionStop();
        assertNull("the stopped session's waiter reports nothing", events.poll(1, TimeUnit.SECONDS));
        service.destroy();
    }
}
