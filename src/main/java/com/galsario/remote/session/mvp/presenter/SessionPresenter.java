/*
 * Contract for a presenter that drives one remote session screen. The host forwards activity and
 * fragment lifecycle calls, display rotation, orientation, touch events and back presses to it,
 * and configures it through setSessionId, setServerInfo and setPresenterBundle. PresenterBundle is
 * an immutable carrier of the server, server info, session state, config, session id and window
 * flags for that session.
 */
package com.galsario.remote.session.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionState;

public interface SessionPresenter
{


    void onCreate(Context context, Bundle savedInstanceState);

    boolean initView(Context context, ViewGroup container);

    void onAttach(Context context);

    void onStart(Activity activity);

    void onResume(Context context);

    void setDisplayRotation(int rotation);

    void onOrientationChanged(int orientation);

    void onStop(Activity activity);

    void onPause(Context context);

    void onDestroy(Context context);

    void onDetach(Context context);

    void onSaveInstanceState(Context context, Bundle outState);

    void setSessionId( long id );

    void setServerInfo( SessionArgs args );

    boolean isActive();

    void setPresenterBundle(@NonNull PresenterBundle bundle);

    void setFullScreen(boolean isFullScreen);

    void dispatchTouchEvent(MotionEvent event);

    /**
     * Callers in this code check the returned Session for null and cast it to SessionDesktop
     * before using desktop-only calls.
     */
    Session getController();

    boolean isMultiWindow();

    void onBackPressed();

    class PresenterBundle
    {
        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final ServerInfoBean serverInfoBean;
        @NonNull
        public final SessionConfig settings;
        @NonNull
        public final SessionState desc;

        public final boolean mainWindow;
        public final boolean tmmEnabled;
        public final boolean multiWindow;
        public final Integer displayId;
        public final long sessionId;


        /**
         * Parameter order differs from field order: sessionState comes before settings, and
         * multiWindow before tmmEnabled, so positional callers must follow this signature and not
         * the field layout.
         */
        public PresenterBundle(@NonNull ServerBean serverBean,
                               @NonNull ServerInfoBean serverInfoBean,
                               @NonNull SessionState sessionState,
                               @NonNull SessionConfig settings,
                               long sessionId,
                               boolean mainWindow,
                               boolean multiWindow,
                               boolean tmmEnabled,
                               Integer display)
        {
            this.serverBean = serverBean;
            this.serverInfoBean = serverInfoBean;
            // The sessionState argument is stored under the field name desc, and toString prints
            // it under that name.
            this.desc = sessionState;
            this.settings = settings;
            this.sessionId = sessionId;
            this.mainWindow = mainWindow;
            this.multiWindow = multiWindow;
            this.tmmEnabled = tmmEnabled;
            this.displayId = display;
        }


        /**
         * Leaves out serverBean, serverInfoBean and settings, printing only the state, id, the
         * three flags and displayId.
         */
        @Override
        public String toString()
        {
            return "PresenterBundle{" +
                    " desc=" + desc +
                    ", id=" + sessionId +
                    ", mainWindow=" + mainWindow +
                    ", multiWindow=" + multiWindow +
                    ", tmm=" + tmmEnabled +
                    ", displayId=" + displayId +
                    "}";
        }
    }
}
