/*
 * Declares a session command contract: string constants, each built once by SessionCmdBean.encode
 * from a zero first argument, a command number and an index, plus bind/unbind and start/stop
 * methods keyed by a command message receiver. Each constant name spells out its arguments, so
 * cmd25Index3 comes from encode(0, 25, 3). Because the constants come from a method call, they are
 * not compile-time constants: they are set when the interface is initialized and cannot serve as
 * switch case labels.
 */
package app.session.command;

import com.galsario.remote.session.mvp.presenter.SessionViewCallback;
import com.galsario.remote.session.receiver.CmdMessageReceiver;

public interface SessionCommandHandler {

    /**
     * Command 17 has constants for indices 1, 4 and 7 only; index 7 is declared further down.
     */
    String cmd17Index1 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 17, 1);
    String cmd17Index4 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 17, 4);


    /**
     * Command 25 has a constant for every index from 0 to 18, nineteen in all, though they are
     * declared out of order.
     */
    String cmd25Index0 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 0);
    String cmd25Index1 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 1);
    String cmd25Index2 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 2);
    String cmd25Index3 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 3);
    String cmd25Index5 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 5);
    String cmd25Index4 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 4);
    /**
     * Commands 32 (index 5) and 29 (indices 4 and 5) are interleaved with the command 25
     * constants.
     */
    String cmd32Index5 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 32, 5);
    String cmd29Index5 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 29, 5);
    String cmd29Index4 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 29, 4);
    String cmd25Index7 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 7);
    String cmd25Index6 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 6);
    String cmd25Index18 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 18);
    String cmd25Index9 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 9);
    String cmd25Index8 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 8);
    String cmd25Index13 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 13);
    String cmd25Index12 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 12);
    String cmd25Index11 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 11);
    String cmd25Index10 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 10);


    /**
     * Commands 16 and 24 each have indices 0 and 1, as do 31 and 37 below.
     */
    String cmd16Index1 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 16, 1);
    String cmd16Index0 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 16, 0);
    String cmd24Index1 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 24, 1);
    String cmd24Index0 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 24, 0);

    String cmd17Index7 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 17, 7);
    String cmd31Index1 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 31, 1);
    String cmd31Index0 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 31, 0);
    String cmd37Index1 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 37, 1);
    String cmd37Index0 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 37, 0);

    String cmd25Index14 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 14);
    String cmd25Index16 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 16);
    String cmd25Index17 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 17);
    String cmd25Index15 = com.galsario.remote.bean.SessionCmdBean.encode((short) 0, (short) 25, 15);


    /**
     * Pairs a receiver with a view callback; unbindSession takes the same two types, and the
     * interface sets no rule on call order, which is left to implementations.
     */
    void bindSession(CmdMessageReceiver sessionMessageReceiver, SessionViewCallback callback);
    void unbindSession(CmdMessageReceiver sessionMessageReceiver, SessionViewCallback callback);

    /**
     * The start and stop notifications take only the receiver, with no callback.
     */
    void onSessionStarted(CmdMessageReceiver sessionMessageReceiver);
    void onSessionStopped(CmdMessageReceiver sessionMessageReceiver);

}
