package com.galsario.remote.session.ssh;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

/**
 * The screen that shows a terminal session (SSH or the Windows shell): its views and helpers, and
 * the link to the remote session that input and size changes go to.
 */
public interface SshSessionHost {

    Activity getActivity();

    TerminalView getTerminalView();

    TerminalEmulator getTerminalSession();

    ExtraKeysView getExtraKeysView();

    void setExtraKeysView(ExtraKeysView extraKeysView);

    SshControls getKeyboardHelper();

    SshSessionController getSshSession();

    SshConfig getSshSettings();

    ViewPager getPager();

    /**
     * @return the view that marks the bottom of the terminal content
     */
    View getContentView();

    boolean isVisible();

    /**
     * @return whether the pager shows the extra keys page (0) rather than the text input page
     */
    boolean isTerminalPage();

    /**
     * @return whether the screen is still coming up from its creation
     */
    boolean isResumePending();

    void updateExtraKeysVisibility();

    /**
     * Sends the terminal's new size to the remote side.
     */
    void resize(int columns, int rows);

    /**
     * Sends typed bytes to the remote side.
     */
    void write(byte[] data, int offset, int count);
}
