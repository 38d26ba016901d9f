package com.galsario.remote.session.toolbar;

import static com.galsario.remote.SessionScreenCase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckedTextView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.trackpad.TrackpadPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The session toolbar's own settings panel (remote actions -> settings): what its items ask of the
 * session, as the toolbar is built for a connected computer.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarViewTest {
    private final List<Message> sent = new ArrayList<>();
    private RelativeLayout container;
    private Settings settings;

    private ToolbarView connectedToolbar(ServerBean server) {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        // The session's handler: what the toolbar sends it, as it is sent.
        final Handler session = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent.add(msg);
                return true;
            }
        };
        return connectedToolbar(container, session, server, settings = new Settings(activity), null);
    }

    /**
     * The toolbar as the session presenter builds it (ToolbarView's 12-argument constructor), for a
     * connected computer: its items' states as ToolbarModel writes them by default; every value it
     * observes starts empty.
     */
    public static ToolbarView connectedToolbar(RelativeLayout container, Handler session, ServerBean server,
                                               ToolbarState2 settings, SessionInputListener input) {
        final SessionView.ToolbarStateSource states = (SessionView.ToolbarStateSource) Proxy.newProxyInstance(
                ToolbarViewTest.class.getClassLoader(), new Class<?>[]{SessionView.ToolbarStateSource.class},
                (proxy, method, args) -> new ToolbarRequests.ObservableValue<>());
        final ToolbarView toolbar = new ToolbarView(container.getContext(), container, session, 0, true, server,
                new TrackpadPreferences() {
                    @Override
                    public int getValue(TrackpadOption option) {
                        return 0;
                    }

                    @Override
                    public void setValue(TrackpadOption option, int value) {
                    }
                },
                new ToolbarModel.Builder(new ToolbarStates.ToolbarStatesImpl()).build(), settings, null, input, states);
        final ViewState view = new ViewState();
        view.setConnected(true);
        toolbar.update(view, null);
        return toolbar;
    }

    /**
     * The toolbar's own settings panel (remote actions -> settings).
     */
    private View settingsPanel() {
        tap(container.findViewById(R.id.badge_frame));
        tap(container.findViewById(R.id.value_three));
        return container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void lockingTheToolbarInItsSettingsKeepsItOpen() {
        final ToolbarView toolbar = connectedToolbar(new ServerBean());
        final View panel = settingsPanel();
        final CheckedTextView lock = panel.findViewById(R.id.option_one);
        tap(lock);
        assertTrue(lock.isChecked());
        assertTrue(settings.isExpanded());
        // A toolbar kept open offers no compact button.
        assertFalse(panel.findViewById(R.id.option_two).isEnabled());
        assertTrue(sent.toString(), sent.stream().anyMatch(m -> m.what == 615));
        toolbar.dismissAll();

        toolbar.showToolbar();
        assertFalse(toolbar.isExpanded());
        assertTrue(container.findViewById(R.id.right_frame).isShown());
    }

    @Test
    public void theCompactButtonFollowsTheSettingsSwitchAndTransparency() {
        final ToolbarView toolbar = connectedToolbar(new ServerBean());
        final View panel = settingsPanel();
        tap(panel.findViewById(R.id.option_two));
        ((SeekBar) panel.findViewById(R.id.seek_bar)).setProgress(50);
        toolbar.dismissAll();

        toolbar.showToolbar();
        toolbar.isExpanded();
        final View compact = container.findViewById(R.id.button);
        assertTrue(compact.isShown());
        // Transparency 50 of 100 leaves the button at 0.55.
        assertEquals(0.55f, compact.getAlpha(), 0.001f);
    }

    /**
     * The toolbar's stored settings on the activity's preferences; the members the presenter
     * supplies answer their defaults.
     */
    public static class Settings extends ToolbarSettingsBase {
        public Settings(Context context) {
            super(context.getSharedPreferences("toolbar-test", Context.MODE_PRIVATE));
        }

        @Override
        public boolean isInverted() {
            return false;
        }

        @Override
        public int getSpacing() {
            return 0;
        }

        @Override
        public boolean isRotated() {
            return false;
        }

        @Override
        public boolean isMobileRdsEnabled() {
            return false;
        }
    }
}
