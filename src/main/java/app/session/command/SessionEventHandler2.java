/*
 * Declares two attach/detach pairs keyed by a data message receiver; attaching also takes a
 * session event, while detaching takes only the receiver.
 */
package app.session.command;

import com.galsario.remote.session.mvp.presenter.SessionEvent;
import com.galsario.remote.session.receiver.DataMessageReceiver;

public interface SessionEventHandler2 {

    void attachHandler(DataMessageReceiver sessionMessageReceiver, SessionEvent sessionEvent);
    void detachHandler(DataMessageReceiver sessionMessageReceiver);

    void attachListener(DataMessageReceiver sessionMessageReceiver, SessionEvent sessionEvent);
    void detachListener(DataMessageReceiver sessionMessageReceiver);
}
