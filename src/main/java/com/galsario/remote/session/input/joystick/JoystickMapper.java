/*
 * Translates gamepad key events and joystick motion into joystick values for a session. Subclass
 * constructors fill a key-code-to-button table and a list of axis mappings. wrapKey and
 * wrapGenericMotion return listeners that read both, handle gamepad input themselves and pass
 * other input to the wrapped listener. Both listeners share one device-id-to-slot table and report
 * through SessionInputListener.sendPointerEvent as (code, slot, value). Buttons go out as a whole
 * bitmask per slot; axes go out as centred values, sent only when they change.
 */
package com.galsario.remote.session.input.joystick;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.touch.DelegatingKeyListener;
import app.touch.MotionListeners;

import com.galsario.remote.session.input.MotionEventUtils;
import com.galsario.remote.session.input.SessionInputListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickMapper {

    @Retention(RetentionPolicy.SOURCE)
    @interface MappingSourceMarker {

    }

    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Joystick button indexes, used as bit positions of the sent button state.
     */
    public static final int BUTTON_A = 0;
    public static final int BUTTON_B = 1;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;

    public static final int BUTTON_L1 = 4;
    public static final int BUTTON_R1 = 5;
    public static final int BUTTON_L2 = 6;
    public static final int BUTTON_R2 = 7;

    public static final int BUTTON_SELECT = 8;
    public static final int BUTTON_START = 9;

    public static final int BUTTON_L3 = 10;
    public static final int BUTTON_R3 = 11;

    public static final int DPAD_UP = 12;
    public static final int DPAD_DOWN = 13;
    public static final int DPAD_LEFT = 14;
    public static final int DPAD_RIGHT = 15;

    public static final int BUTTON_MODE = 16;

    /**
     * Maps an Android key code to a button bit index. A later mapKey for the same key code
     * replaces the earlier button.
     */
    private final Map<Integer, Integer> keyMap = new HashMap<>();

    /**
     * Maps a device id to its stored slot word. The stored word is never 0, so a 0 from get means
     * the id is new.
     */
    private final SparseIntArray deviceSlots = new SparseIntArray();

    /**
     * Kept in insertion order; every mapping is evaluated for every motion sample.
     */
    private final List<AxisMapping> axisMappings = new ArrayList<>();

    /**
     * Accepts a source that passes hasSourceBits for either the joystick or the gamepad class.
     */
    private static boolean isGamepadSource(final int source) {
        return MotionEventUtils.hasSourceBits(source, InputDevice.SOURCE_JOYSTICK)
                || MotionEventUtils.hasSourceBits(source, InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Assigns a slot to a deviceId.
     * <p>
     * Slots are numbered 0-255 in the order the devices are first seen.
     * </p>
     */
    private int deviceSlot(final int deviceId) {
        // SparseIntArray.get returns 0 for an absent key, so 0xff00 is ORed into every stored slot
        // to tell a known device from a new one.
        int slot = deviceSlots.get(deviceId);
        if (slot == 0) {
            // The new slot is the count of devices seen so far. The first device stores 0xff00 and
            // reads back as slot 0. For the 257th device the count 0x100 falls inside 0xff00, so
            // it also reads as slot 0, and later devices repeat from there.
            slot = (0xff00 | deviceSlots.size());
            deviceSlots.append(deviceId, slot);
        }

        // Drops the marker byte, leaving 0-255.
        return slot & 0x00ff;
    }

    /**
     * Called from subclass constructors; button is later used as the shift count in 1 << button.
     */
    protected final void mapKey(final int key, final int button) {
        keyMap.put(key, button);
    }

    protected final void addAxisMapping(final AxisMapping mapping) {
        axisMappings.add(mapping);
    }

    /**
     * Each call returns a new wrapper with its own button-state table, while the key table and
     * device slots stay shared with this mapper.
     */
    public View.OnKeyListener wrapKey(final View.OnKeyListener listener, final SessionInputListener owner) {
        return new KeyListenerWrapper(listener, owner);
    }

    /**
     * Keeps each device slot's pressed-button bitmask between events. Each mapped key event sends
     * that device's whole mask, not only the bit that changed.
     */
    private class KeyListenerWrapper extends DelegatingKeyListener {

        private final SessionInputListener owner;
        /**
         * Maps a device slot to its pressed-button mask; a missing slot reads as 0, meaning
         * nothing is held.
         */
        private final SparseIntArray buttonStates = new SparseIntArray();

        public KeyListenerWrapper(final View.OnKeyListener delegate, final SessionInputListener owner) {
            super(delegate);
            this.owner = owner;
        }

        /**
         * Returns true for every gamepad-button event, mapped or not, so those events never reach
         * the delegate.
         */
        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            if (isGamepadSource(event.getSource()) && KeyEvent.isGamepadButton(keyCode)) {
                if (keyMap.containsKey(keyCode)) {

                    final int button = keyMap.get(keyCode);
                    final int slot = deviceSlot(event.getDeviceId());
                    int buttonState = buttonStates.get(slot);
                    // Example: holding A and then pressing X gives 1<<0 | 1<<2 = 5, and releasing
                    // A leaves 4. Any other action, such as ACTION_MULTIPLE, leaves the mask
                    // unchanged but still sends it.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            buttonState |= (1 << button);
                            break;
                        case KeyEvent.ACTION_UP:
                            buttonState &= ~(1 << button);
                            break;
                    }
                    buttonStates.put(slot, buttonState);

                    // The whole mask for this slot is sent under the DEVICE_SLOT_1 code.
                    owner.sendPointerEvent(JoystickConstants.DEVICE_SLOT_1, slot, buttonState);
                }
            } else if (!super.onKey(v, keyCode, event)) {
                // Non-gamepad input passes on the delegate's answer: false when it declines, true
                // otherwise.
                return false;
            }

            return true;
        }
    }

    /**
     * Each wrapper gets its own last-value cache; the device slots stay shared with the key path.
     */
    public View.OnGenericMotionListener wrapGenericMotion(
            final View.OnGenericMotionListener listener, final SessionInputListener owner) {
        return new GenericMotionWrapper(listener, owner);
    }

    /**
     * Sends joystick axis values and skips any value equal to the last one sent for that axis
     * code from the same device slot.
     */
    private class GenericMotionWrapper extends MotionListeners.DelegatingGenericMotionListener {

        private final SessionInputListener owner;
        /**
         * Holds the device of the last accepted event. When the device id changes, the new event
         * must yield a non-null getDevice before it is processed.
         */
        private InputDevice lastDevice;
        /**
         * Holds the last value sent for each axis code and device slot (slot in bits 16-23, which
         * the axis codes leave 0). Absent entries read as 0, so a centred axis sends nothing until
         * it first moves.
         */
        private final SparseIntArray lastValues = new SparseIntArray(5);

        public GenericMotionWrapper(final View.OnGenericMotionListener delegate,
                                    final SessionInputListener owner) {
            super(delegate);
            this.owner = owner;
        }

        /**
         * historyPos -1 selects the current values; any other value is an index into the event's
         * history.
         */
        private void dispatchAxes(final MotionEvent event, final int historyPos, final int slot) {
            for (final AxisMapping mapping : axisMappings) {
                final int axis = mapping.getAxis();

                int value;
                try {
                    // getCenteredAxis throws IllegalArgumentException when the device lacks an
                    // axis. Only that mapping is skipped for this sample, and the later mappings
                    // still run.
                    value = mapping.computeValue(event, historyPos);
                } catch (IllegalArgumentException ignored) {
                    /* ignore axis not supported by gamepad */
                    continue;
                }
                // The check and the store use the same axis|slot key. For example, axis 0x40004003
                // from slot 2 uses 0x40024003.
                if (value != lastValues.get(axis | slot << 16)) {
                    lastValues.put(axis | slot << 16, value);
                    owner.sendPointerEvent(axis, slot, value);
                }
            }
        }

        @Override
        public boolean onGenericMotion(final View v, final MotionEvent motionEvent) {
            // Only ACTION_MOVE from joystick sources is decoded here; other actions and sources go
            // to the delegate.
            if (MotionEventUtils.hasSourceBits(motionEvent.getSource(), InputDevice.SOURCE_JOYSTICK)
                    && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (lastDevice == null || lastDevice.getId() != motionEvent.getDeviceId()) {
                    if (motionEvent.getDevice() != null) {
                        lastDevice = motionEvent.getDevice();
                    } else {
                        // An event from a new device id with no InputDevice is reported as
                        // unhandled and is not passed to the delegate.
                        return false;
                    }
                }

                final int slot = deviceSlot(motionEvent.getDeviceId());
                // Batched samples are replayed oldest first and the current sample last, so each
                // intermediate position is sent in order, subject to the change check.
                final int N = motionEvent.getHistorySize();
                for (int historyPos = 0; historyPos < N; historyPos++) {
                    dispatchAxes(motionEvent, historyPos, slot);
                }
                dispatchAxes(motionEvent, -1, slot);
            } else if (!super.onGenericMotion(v, motionEvent)) {
                return false;
            }
            return true;
        }
    }


    /**
     * Base for one sent axis code: subclasses choose which device axes to read and how to fold
     * them into one int.
     */
    public abstract static class AxisMapping {
        private final int axisCode;

        public AxisMapping(final int axisCode) {
            this.axisCode = axisCode;
        }

        /**
         * Normalizes an axis value to -32767..32767.
         *
         * @param event      the motion event from which to extract the axis value.
         * @param device     the event's device.
         * @param axis       the axis id.
         * @param historyPos the event's history position.
         * @return the normalized axis value.
         * @throws IllegalArgumentException if device does not contain the axis.
         */
        protected int getCenteredAxis(final MotionEvent event,
                                      final InputDevice device,
                                      final int axis,
                                      final int historyPos) throws IllegalArgumentException {
            try {
                // The range is looked up for the event's own source; null means the device does
                // not report this axis there.
                final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
                if (range == null) {
                    throw new IllegalArgumentException(
                            "Illegal axis:" + axis + " argument for get device's MotionRange");
                }

                // A joystick at rest does not always report an absolute position of
                // (0,0).  Use the getFlat() method to determine the range of values
                // bounding the joystick axis center.
                //
                final float range_Flat = range.getFlat();

                float value = historyPos < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyPos);

                // Values within ±flat read as 0, and scaling starts at the edge of the flat zone,
                // so there is no jump on leaving it. Example: flat 0.1, max 1.0 and value 0.55
                // give (0.55-0.1)/(1.0-0.1) = 0.5, sent as (int)(0.5*32767) = 16383; value -0.55
                // with min -1.0 gives -16383.
                if (Math.abs(value) > range_Flat) {
                    // Normalize the value to -32767..32767
                    if (value >= range_Flat) {
                        value = (value - range_Flat) / (range.getMax() - range_Flat);
                        return (int) (value * Short.MAX_VALUE);
                    } else {
                        value = (-range_Flat - value) / (-range_Flat - range.getMin());
                        return (int) (-value * Short.MAX_VALUE);
                    }
                }

                return 0;

            } catch (Exception ex) {
                // Any failure, including a missing range or a null device, leaves as
                // IllegalArgumentException, which dispatchAxes treats as an unsupported axis.
                throw new IllegalArgumentException("getCenteredAxis exception:", ex);
            }
        }

        protected final int getAxis() {
            return axisCode;
        }

        /**
         * Returns the int to send for historyPos (-1 for the current sample), or throws
         * IllegalArgumentException when a needed axis is unavailable.
         */
        public abstract int computeValue(MotionEvent event, int historyPos) throws IllegalArgumentException;
    }

    /**
     * Packs two axes into one int: lowAxis in bits 0-15 and highAxis in bits 16-31.
     */
    public static class DualAxisMapping extends AxisMapping {

        private final int lowAxis;
        private final int highAxis;

        public DualAxisMapping(final int axisCode, final int lowAxis, final int highAxis) {
            super(axisCode);
            this.lowAxis = lowAxis;
            this.highAxis = highAxis;

        }

        @Override
        public int computeValue(final MotionEvent event, final int historyPos) throws IllegalArgumentException {
            final InputDevice device = event.getDevice();
            int value = 0;
            // The mask stops a negative low value from filling the high half. Low -16383
            // (0xFFFFC001) and high 16383 give 0x3FFF0000 | 0xC001 = 0x3FFFC001.
            value |= getCenteredAxis(event, device, lowAxis, historyPos) & 0x0000ffff;
            value |= (getCenteredAxis(event, device, highAxis, historyPos) << 16) & 0xffff0000;
            return value;
        }
    }

    /**
     * Sends one axis in the low 16 bits with the high half 0, so a negative value arrives
     * unsigned: -1 becomes 0x0000FFFF.
     */
    public static class SingleAxisMapping extends AxisMapping {

        private final int axis;

        public SingleAxisMapping(final int axisCode, final int axis) {
            super(axisCode);
            this.axis = axis;
        }

        @Override
        public int computeValue(final MotionEvent event, int historyPos) throws IllegalArgumentException {
            final InputDevice device = event.getDevice();
            int value = 0;
            value |= getCenteredAxis(event, device, axis, historyPos) & 0x0000ffff;
            return value;
        }
    }
}
