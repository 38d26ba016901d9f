package com.galsario.remote.keyboard.mvp.view.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPreferences;
import com.galsario.remote.session.input.RecordingInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImeKeyboardViewTest {
    private final RecordingInput input = new RecordingInput();
    private InputConnection connection;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        KeyboardPreferences settings = new KeyboardPreferences(
                context.getSharedPreferences("keyboard", Context.MODE_PRIVATE));
        settings.setMode(0);
        ImeKeyboardView keyboard = new ImeKeyboardView(input);
        keyboard.init(context, 0, settings);
        connection = keyboard.createInputConnection(new View(context), new EditorInfo(), input);
    }

    @Test
    public void committedWordsAndSingleCharactersGoOutAsText() {
        connection.commitText("hello", 1);
        connection.commitText("a", 1);

        assertEquals(List.of("text hello", "text a"), input.sent);
    }

    @Test
    public void compositionIsSentOnceItIsFinishedAndBackspaceEditsItLocally() {
        connection.setComposingText("abc", 1);
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        connection.finishComposingText();

        assertEquals(List.of("text ab"), input.sent);
    }

    @Test
    public void deletingAroundTheCursorSendsDeleteKeys() {
        connection.deleteSurroundingText(1, 1);

        assertEquals(List.of(
                "key " + KeyEvent.KEYCODE_DEL + " down", "key " + KeyEvent.KEYCODE_DEL + " up",
                "key " + KeyEvent.KEYCODE_FORWARD_DEL + " down", "key " + KeyEvent.KEYCODE_FORWARD_DEL + " up"),
                input.sent);
    }

    @Test
    public void extendedModeTypesACharacterAsKeyEvents() {
        input.active = true;

        connection.commitText("a", 1);

        assertEquals("key " + KeyEvent.KEYCODE_A + " down", input.sent.get(0));
        assertEquals("key " + KeyEvent.KEYCODE_A + " up", input.sent.get(1));
    }
}
