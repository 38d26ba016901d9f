/*
 * Forwards raw multi-touch input to the native layer without gesture recognition. Each finger gets
 * a slot number that stays fixed while it is down. Downs and moves go out as code 16, lifts and
 * cancels as code 17, with the slot as the event id. The pointer table is the only state and is
 * shared by all calls; onTouch always returns true, so the view consumes the whole touch stream.
 */
package com.galsario.remote.session.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;

import java.util.Hashtable;

public class MetroOnGestureListener implements View.OnTouchListener
{

    // Maps a MotionEvent pointer id to the touch index sent to the native side
    private Hashtable<Integer, Integer> pointerTable = new Hashtable<Integer, Integer>();

    @Override
    public boolean onTouch(View v, MotionEvent evt)
    {
        int pointerCount = evt.getPointerCount();
        int internalAction = evt.getAction() & MotionEvent.ACTION_MASK;
        int internalPointerIndex;
        int internalPointerId;
        int internalIndex;

        switch (internalAction)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                internalPointerIndex = evt.getActionIndex();
                internalPointerId = evt.getPointerId(internalPointerIndex);
                // A tracked pointer is not given a second slot. Otherwise the lowest slot from 0
                // to 31 not in use is taken, since Hashtable.contains searches values: with slots
                // 0 and 2 busy, the new finger gets 1.
                if (!pointerTable.containsKey(internalPointerId))
                {
                    // If no free index is left, the pointer is ignored.
                    for (int i = 0; i < 32; i++)
                    {
                        if (!pointerTable.contains(i))
                        {
                            internalIndex = i;
                            pointerTable.put(internalPointerId, internalIndex);
                            eventLoop(evt.getX(internalPointerIndex), evt.getY(internalPointerIndex),
                                    16, internalIndex);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                internalPointerIndex = evt.getActionIndex();
                internalPointerId = evt.getPointerId(internalPointerIndex);
                // Only tracked pointers are released, and the slot is freed after code 17 is sent
                // so the next finger can reuse it.
                if (pointerTable.containsKey(internalPointerId))
                {
                    internalIndex = pointerTable.get(internalPointerId);
                    eventLoop(evt.getX(internalPointerIndex), evt.getY(internalPointerIndex),
                            17, internalIndex);
                    pointerTable.remove(Integer.valueOf(internalPointerId));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // One move event carries positions for all fingers, so every tracked pointer is
                // reported; pointers that found no free slot are skipped.
                for (int i = 0; i < pointerCount; i++)
                {
                    internalPointerId = evt.getPointerId(i);
                    if (pointerTable.containsKey(internalPointerId))
                    {
                        internalIndex = pointerTable.get(internalPointerId);
                        eventLoop(evt.getX(i), evt.getY(i), 16, internalIndex);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture releases every tracked pointer and frees all slots.
                for (int i = 0; i < pointerCount; i++)
                {
                    internalPointerId = evt.getPointerId(i);
                    if (pointerTable.containsKey(internalPointerId))
                    {
                        internalIndex = pointerTable.get(internalPointerId);
                        eventLoop(evt.getX(i), evt.getY(i), 17, internalIndex);
                    }
                }
                pointerTable.clear();
                break;
        }
        return true;
    }

    public void eventLoop(float x, float y, int type, int id)
    {
        // Coordinates are truncated to int before the native call.
        JNILib.nativeSendMouseEvent(type, (int) x, (int) y, id);
    }

}
