/*
 * Turns one ActionInfo into a single Actor for a button. Each event gets its own actor, and
 * several actors are joined in a CompositeActor. The result is wrapped according to the trigger
 * type, and any repeat mode other than NONE hands it to the shared RepeatScheduler. The host given
 * to the constructor is passed to every per-event actor.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.actor.Actor;
import com.galsario.remote.xpad.actor.ClickActor;
import com.galsario.remote.xpad.actor.CompositeActor;
import com.galsario.remote.xpad.actor.KeyActor;
import com.galsario.remote.xpad.actor.MouseActor;
import com.galsario.remote.xpad.actor.ReverseClickActor;
import com.galsario.remote.xpad.actor.RunnableActor;
import com.galsario.remote.xpad.actor.UnimplementedActor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

public class ActionActorFactory implements Actor.ActorFactory {
    private final XPadHost host;
    private final RepeatScheduler repeater = RepeatScheduler.getInstance();

    public ActionActorFactory(final XPadHost host) {
        this.host = host;
    }

    /**
     * Picks the actor class from the kind of the event code. A null event, or a kind with no case
     * here, yields null, and create stores that null in its array as is.
     */
    private Actor createActor(XPadHost host, ActionInfo.Event e) {
        if (e == null) {
            return null;
        } else {
            switch (e.eCode.kind) {
                case KEYBOARD:
                    return new KeyActor(host, e);
                case MOUSE:
                    return new MouseActor(host, e);

                case LOCAL:
                    return new RunnableActor(host, e);


                case CUSTOM:
                    return new UnimplementedActor(host, e);
            }
        }
        return null;
    }

    @Override
    public Actor create(ButtonInfo.TriggerType type, ActionInfo action, DeviceInfo.RepeatPolicy repeatPolicy) {
        final ActionInfo.Event[] events = action.getEvents();
        // An action with no events is rejected before any actor is built.
        if (events.length == 0) {
            throw new IllegalArgumentException("empty event list");
        }

        Actor[] actors = new Actor[events.length];
        for (int i = 0, n = actors.length; i < n; i++) {
            Actor sa = createActor(host, events[i]);
            actors[i] = sa;
        }

        Actor actor;
        // A single event is used directly, without a CompositeActor around it.
        if (actors.length == 1) {
            actor = actors[0];
        } else {
            actor = new CompositeActor(actors);
        }

        // DOWN wraps the actor in ClickActor and UP wraps it in ReverseClickActor; any other
        // trigger type keeps the unwrapped actor.
        switch (type) {
            case DOWN:
                actor = new ClickActor(actor);
                break;
            case UP:
                actor = new ReverseClickActor(actor);
                break;
        }

        switch (repeatPolicy.eMode) {
            case NONE:
                return actor;

            default:
                return repeater.createTask(actor, repeatPolicy);
        }

    }
}
