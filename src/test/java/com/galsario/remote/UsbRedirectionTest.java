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
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.usb.UsbRedirectionFragment;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.usb.adapter.UsbDeviceAdapter;
import com.galsario.remote.usb.adapter.VhciUsbDeviceItem;
import com.galsario.usb.UsbDeviceItem;
import com.galsario.usb.service.DaemonService;

import resource.Resource;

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

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * USB redirection: a device plugged into the phone (Robolectric's UsbManager) is offered to the
 * session's computer through the app's USB service (RemoteApp's UsbService, the USB daemon service
 * and its stub, the stand-in srusb) and the session's virtual host controller (UsbVhciJni, the
 * stand-in iris-jni), as the session's USB screen drives them: the main screen's row opens the
 * session, the toolbar's remote actions open its USB screen, which lists the phone's devices that
 * the computer's service token permits (its aggregate_permission: bit 12 HID, 13 printers, 14 card
 * readers); the computer, listening on loopback, reads what the engine sends it ("usb ..." lines).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UsbRedirectionTest extends SessionScreenCase {
    private static final String RECEIVER = "046DC52B00000000";
    private ServiceController<DaemonService> daemon;
    private SessionDesktop session;
    private UsbService usb;
    private View usbScreen;

    @Before
    public void setUp() throws Exception {
        StartRunner.launcherIntent();
        // the USB daemon service, bound by the app's USB service as the system binds it
        Application application = RuntimeEnvironment.getApplication();
        daemon = Robolectric.buildService(DaemonService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(application, DaemonService.class),
                new ComponentName(application, DaemonService.class), daemon.get().onBind(null));
        usb = AppComponent.AppComponentLocator.find(application).getUsbDevices();
    }

    @After
    public void stopDaemon() throws Exception {
        daemon.destroy();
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

    /**
     * The session with the computer whose token carries this aggregate permission (hex), from the main
     * screen's row; the toolbar's remote actions open its USB screen; its refresh button (pressed again
     * while the daemon's stub is still starting): the devices the screen lists.
     */
    private List<UsbDeviceItem> listDevices(String permission) throws Exception {
        office().aggregatePermission = permission;
        tapTheRow(mainScreen());
        session = connected();
        screen.findViewById(R.id.badge_frame).performClick();
        StartRunner.idle();
        screen.getWindow().getDecorView().findViewById(R.id.detail_container).performClick();
        usbScreen = await(() -> {
            DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(UsbRedirectionFragment.TAG);
            return shown != null && shown.getDialog() != null ? shown.getDialog().getWindow().getDecorView() : null;
        });
        for (int i = 0; i < 20 && shown().isEmpty(); i++) refresh();
        return shown();
    }

    /** The devices the USB screen lists. */
    private List<UsbDeviceItem> shown() {
        return ((UsbDeviceAdapter) ((RecyclerView) usbScreen.findViewById(R.id.recycler_view)).getAdapter()).getDevices();
    }

    /** A tap on the USB screen's refresh button; a second for the phone's devices to come. */
    private void refresh() throws InterruptedException {
        View button = usbScreen.findViewById(R.id.avatar);
        if (button.isShown() && button.isEnabled()) button.performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private List<VhciUsbDeviceItem> redirected() {
        Map<Long, List<VhciUsbDeviceItem>> map = usb.observeAdapters().getValue();
        return map != null ? map.get(session.sessionId) : null;
    }

    @Test
    public void theDevicesTheComputerPermitsAreListedOneIsRedirectedToItAndReleased() throws Exception {
        plug(0x046d, 0xc52b, 3, "USB Receiver", true);
        plug(0x04b8, 0x0005, 7, "Printer", true);
        plug(0x076b, 0x3021, 11, "Card reader", true);
        // the token permits HID (bit 12) and printers (bit 13), not card readers (bit 14)
        List<UsbDeviceItem> devices = listDevices("3000");
        assertEquals(List.of("Printer", "USB Receiver"), devices.stream().map(UsbDeviceItem::getProductName).sorted().collect(Collectors.toList()));
        UsbDeviceItem receiver = devices.stream().filter(d -> RECEIVER.equals(d.getHardwareId())).findFirst().get();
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
        assertNotNull(await(() -> listed.getValue() != null && listed.getValue().stream()
                .anyMatch(d -> RECEIVER.equals(d.getHardwareId()) && d.getStatus().isDetached()) ? "back" : null));
    }

    @Test
    public void aDeviceTheUserRefusesOrTheSessionDoesNotAllowIsNotOffered() throws Exception {
        UsbDevice keyboard = plug(0x413c, 0x2113, 3, "Keyboard", false);
        plug(0x04b8, 0x0005, 7, "Printer", true);
        plug(0x046d, 0xc52b, 3, "USB Receiver", true);
        listDevices("1000");
        // the user says no to the keyboard the daemon asked about; printers are not allowed in this session
        Intent refused = new Intent("com.galsario.usb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, keyboard).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        RuntimeEnvironment.getApplication().sendBroadcast(refused.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        refresh();
        List<UsbDeviceItem> devices = shown();
        assertEquals(1, devices.size());
        assertEquals("USB Receiver", devices.get(0).getProductName());
    }

    @Test
    public void aDeviceUnpluggedBeforeTheComputerTakesItFailsToAttach() throws Exception {
        UsbDevice receiver = plug(0x046d, 0xc52b, 3, "USB Receiver", true);
        UsbDeviceItem listed = listDevices("1000").get(0);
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
        UsbDeviceItem taken = listDevices("1000").get(0);
        usb.detachDevice(session.sessionId, taken);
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
