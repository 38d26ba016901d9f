package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.usb.BitSetFilterProvider;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.usb.adapter.VhciUsbDeviceItem;
import com.galsario.usb.UsbDeviceItem;
import com.galsario.usb.service.DaemonService;

import resource.LoadState;
import resource.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.web.WebServicesStandIn;

/**
 * USB redirection: a device plugged into the phone (Robolectric's UsbManager) is offered to the
 * session's computer through the app's USB service (RemoteApp's UsbService, the USB daemon service
 * and its stub, the stand-in srusb) and the session's virtual host controller (UsbVhciJni, the
 * stand-in iris-jni), as the session's USB list drives them; the computer, listening on loopback,
 * reads what the engine sends it ("usb ..." lines).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UsbRedirectionTest {
    private static final String RECEIVER = "046DC52B00000000";
    @Rule
    public final StartRunner.SignedInApp app = new StartRunner.SignedInApp();
    private LoopbackComputer computer;
    private ServiceController<DaemonService> daemon;
    private SessionDesktop session;
    private UsbService usb;

    @Before
    public void setUp() throws Exception {
        computer = new LoopbackComputer();

        app.signIn();
        ClientService service = app.service.get();
        service.registerBuilderListener(computer.callback);
        WebServicesStandIn.Computer office = app.web.addComputer("ann@example.org", "office");
        office.wolPort = computer.socket.getLocalPort();
        long id = service.doConnectorStart(new ServerBean().setUuid(office.uuid), new SessionConfig.SessionConfigBuilder().build());
        for (int i = 0; i < 200 && !computer.statuses.contains("FINISH"); i++) {
            StartRunner.idle();
            Thread.sleep(50);
        }
        session = (SessionDesktop) service.getSession(id);
        assertNotNull(computer.statuses.toString(), session);

        // the USB daemon service, bound by the app's USB service as the system binds it
        Application application = RuntimeEnvironment.getApplication();
        daemon = Robolectric.buildService(DaemonService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(application, DaemonService.class),
                new ComponentName(application, DaemonService.class), daemon.get().onBind(null));
        usb = AppComponent.AppComponentLocator.find(application).getUsbDevices();
    }

    @After
    public void tearDown() throws Exception {
        daemon.destroy();
        computer.close();
    }

    /** A device plugged into the phone: vendor, product, USB class. */
    private static UsbDevice plug(int vendor, int product, int clazz, String name, boolean permitted) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + product, vendor, product, clazz, 1, 2,
                "Logitech", name, "1.0", new UsbConfiguration[0], "SN" + clazz, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN" + clazz;
                    }
                });
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(manager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        return null;
    }

    /** The next line the computer reads that starts with prefix. */
    private String receive(String prefix) throws InterruptedException {
        for (String line = computer.received.poll(5, TimeUnit.SECONDS); line != null; line = computer.received.poll(5, TimeUnit.SECONDS)) {
            if (line.startsWith(prefix)) return line;
        }
        return null;
    }

    /** The session's USB list as the USB screen starts it: the service ready, the session configured, the phone's devices listed. */
    private List<UsbDeviceItem> listDevices(int... allowedClasses) throws InterruptedException {
        usb.init(RuntimeEnvironment.getApplication(), null);
        assertEquals(UsbService.AvailabilityState.READY,
                await(() -> usb.observeDialog().getValue() == UsbService.AvailabilityState.READY ? usb.observeDialog().getValue() : null));
        // the session's permissions (feature bits 12 HID, 13 printer, 14 card reader)
        BitSet features = new BitSet();
        for (int bit : allowedClasses) features.set(bit);
        usb.configure(session.sessionId, session,
                new BitSetFilterProvider(features, AppComponent.AppComponentLocator.find(RuntimeEnvironment.getApplication()).registerPrefListener(null)).get());
        refresh();
        return usb.observeDeviceList(session.sessionId).getValue();
    }

    /** The refresh button (pressed again while the daemon's stub is still starting): the stub lists the phone's devices. */
    private void refresh() throws InterruptedException {
        LiveData<Resource<LoadState, List<UsbDeviceItem>>> result = usb.observeDevices();
        for (int i = 0; i < 100 && result.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            result = usb.observeDevices();
        }
        LiveData<Resource<LoadState, List<UsbDeviceItem>>> refreshed = result;
        assertNotNull(await(() -> refreshed.getValue() != null && !refreshed.getValue().status.isLoading() ? "listed" : null));
    }

    private List<VhciUsbDeviceItem> redirected() {
        Map<Long, List<VhciUsbDeviceItem>> map = usb.observeAdapters().getValue();
        return map != null ? map.get(session.sessionId) : null;
    }

    @Test
    public void aPhoneDeviceIsListedRedirectedToTheComputerAndReleased() throws Exception {
        plug(0x046d, 0xc52b, 3, "USB Receiver", true);
        List<UsbDeviceItem> devices = listDevices(12);
        assertNotNull("the receiver is listed for the session", devices);
        assertEquals(1, devices.size());
        UsbDeviceItem receiver = devices.get(0);
        assertEquals(RECEIVER, receiver.getHardwareId());
        assertEquals("USB Receiver", receiver.getProductName());

        // a tap on the device: the session's host controller opens and imports it
        usb.detachDevice(session.sessionId, receiver);
        assertNotNull(receive("usb connect"));
        assertEquals("usb attach " + RECEIVER, receive("usb attach"));
        // the device answers the computer's import with its device descriptor (vendor 046d, product c52b)
        assertEquals("usb data " + RECEIVER + " 12010002030102406d042bc5000101020300", receive("usb data"));
        List<VhciUsbDeviceItem> attached = await(() -> redirected() != null && !redirected().isEmpty() ? redirected() : null);
        assertNotNull("the device shows under the session", attached);
        assertTrue(attached.get(0).device.getStatus().isAttached());

        // release: the computer lets it go, and the device is the phone's again
        usb.queryDevice(attached.get(0).device);
        assertEquals("usb detach " + RECEIVER, receive("usb detach"));
        assertNotNull(await(() -> redirected() == null || redirected().isEmpty() ? "released" : null));
        LiveData<List<UsbDeviceItem>> listed = usb.observeDeviceList(session.sessionId);
        assertNotNull(await(() -> listed.getValue() != null && listed.getValue().size() == 1
                && listed.getValue().get(0).getStatus().isDetached() ? "back" : null));
    }

    @Test
    public void aDeviceTheUserRefusesOrTheSessionDoesNotAllowIsNotOffered() throws Exception {
        UsbDevice keyboard = plug(0x413c, 0x2113, 3, "Keyboard", false);
        plug(0x04b8, 0x0005, 7, "Printer", true);
        plug(0x046d, 0xc52b, 3, "USB Receiver", true);
        listDevices(12);
        // the user says no to the keyboard the daemon asked about; printers are not allowed in this session
        Intent refused = new Intent("com.galsario.usb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, keyboard).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        RuntimeEnvironment.getApplication().sendBroadcast(refused.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        refresh();
        List<UsbDeviceItem> devices = usb.observeDeviceList(session.sessionId).getValue();
        assertEquals(1, devices.size());
        assertEquals("USB Receiver", devices.get(0).getProductName());
    }

    @Test
    public void aDeviceUnpluggedBeforeTheComputerTakesItFailsToAttach() throws Exception {
        UsbDevice receiver = plug(0x046d, 0xc52b, 3, "USB Receiver", true);
        UsbDeviceItem listed = listDevices(12).get(0);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).removeUsbDevice(receiver);

        LiveData<Resource<UsbService.AutoRedirectState, Void>> attach = usb.detachDevice(session.sessionId, listed);
        assertEquals("usb attach " + RECEIVER, receive("usb attach"));
        // no device answers the computer's import: the request fails (the USB screen's "request failed")
        Resource<UsbService.AutoRedirectState, Void> failed = await(() -> attach.getValue() != null
                && attach.getValue().status == UsbService.AutoRedirectState.FAILED ? attach.getValue() : null);
        assertNotNull(failed);
        assertTrue(String.valueOf(failed.errorCode), failed.errorCode >= 1 && failed.errorCode <= 3);
        assertTrue(redirected() == null || redirected().isEmpty());
    }

    @Test
    public void aRedirectedDeviceThatIsUnpluggedLeavesTheSessionAndTheComputerIsTold() throws Exception {
        UsbDevice receiver = plug(0x046d, 0xc52b, 3, "USB Receiver", true);
        usb.detachDevice(session.sessionId, listDevices(12).get(0));
        assertNotNull(receive("usb data " + RECEIVER));
        assertNotNull(await(() -> redirected() != null && !redirected().isEmpty() ? "redirected" : null));

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).removeUsbDevice(receiver);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, receiver));
        refresh();
        // "GONE", in hex
        assertEquals("usb data " + RECEIVER + " 474f4e45", receive("usb data"));
        assertNotNull(await(() -> redirected() == null || redirected().isEmpty() ? "left" : null));
        LiveData<List<UsbDeviceItem>> listed = usb.observeDeviceList(session.sessionId);
        assertNotNull(await(() -> listed.getValue() != null && listed.getValue().isEmpty() ? "gone" : null));
    }
}
