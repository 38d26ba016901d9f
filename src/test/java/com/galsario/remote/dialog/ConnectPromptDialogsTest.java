package com.galsario.remote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.StartRunner;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.connector.mvvm.delegate.BaseDialogDelegate;

import java.util.concurrent.atomic.AtomicReference;

import session.connector.progress.ConnectionProgressDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The prompts of the connect flow. The Windows (AD) password must be typed twice alike before it
 * can be sent; the answer to "another session is running" carries the request key that ends the
 * other session. Each answer, or a cancel, comes back as a fragment result. The security code
 * (PSC) prompt is reached by the user's route, from the main screen's row, in RemoteSessionTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectPromptDialogsTest {
    private FragmentActivity activity;
    private final AtomicReference<InputADPasswordDialogFragment.Result> result = new AtomicReference<>();

    @Before
    public void setUp() {
        ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        activity.getSupportFragmentManager().setFragmentResultListener(InputADPasswordDialogFragment.TAG, activity,
                (key, bundle) -> result.set(InputADPasswordDialogFragment.Result.fromBundle(bundle)));
    }

    private Dialog show() {
        ServerBean server = new ServerBean().setUserName("alice").setDomain("CORP");
        DialogFragment fragment = InputADPasswordDialogFragment.newInstance(new InputADPasswordDialogFragment.Args.Builder()
                .setServerBean(server).setSessionId(42L).build());
        fragment.show(activity.getSupportFragmentManager(), InputADPasswordDialogFragment.TAG);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return fragment.getDialog();
    }

    @Test
    public void matchingPasswordsAreSentWithTheAccount() {
        Dialog dialog = show();
        View send = dialog.findViewById(R.id.action_button);
        ((EditText) dialog.findViewById(R.id.password_text)).setText("s3cret");
        ((EditText) dialog.findViewById(R.id.input_text)).setText("s3cre");
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.footer_text).getVisibility());
        assertEquals(activity.getString(R.string.password_mismatch),
                ((TextView) dialog.findViewById(R.id.footer_text)).getText().toString());

        ((EditText) dialog.findViewById(R.id.input_text)).setText("s3cret ");
        assertTrue(send.isEnabled());
        StartRunner.tap(send);
        ShadowLooper.idleMainLooper();

        InputADPasswordDialogFragment.Result answer = result.get();
        assertTrue(answer.confirmed);
        assertEquals("alice", answer.userName);
        assertEquals("CORP", answer.domain);
        assertEquals("s3cret", answer.password);
        assertEquals(42L, answer.sessionId);
    }

    @Test
    public void concurrentSessionAnswerCarriesTheRequestKey() {
        AtomicReference<FailedDialog.FailedResult> failed = new AtomicReference<>();
        activity.getSupportFragmentManager().setFragmentResultListener("ALL_SESSION_TAG", activity,
                (key, bundle) -> failed.set(FailedDialog.FailedResult.fromBundle(bundle)));
        DialogFragment fragment = new FailedDialog.FailedBuilder().setRequestKey("req-1")
                .setTitle("Sessions").setMessage("Another session is running")
                .setPositiveButton("Wait", null).setNegativeButton("Disconnect it", null)
                .setTag("ALL_SESSION_TAG").build(FailedDialog.class);
        fragment.show(activity.getSupportFragmentManager(), "ALL_SESSION_TAG");
        activity.getSupportFragmentManager().executePendingTransactions();

        StartRunner.tap(((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();

        assertEquals("req-1", failed.get().requestKey);
        assertFalse(failed.get().positive);
    }

    @Test
    public void cancelAnswersUnconfirmed() {
        Dialog dialog = show();
        StartRunner.tap(dialog.findViewById(R.id.close_button));
        ShadowLooper.idleMainLooper();

        InputADPasswordDialogFragment.Result answer = result.get();
        assertFalse(answer.confirmed);
        assertNull(answer.password);
    }

    @Test
    public void aSessionTimeoutShowsItsFailureDialog() {
        new ConnectionProgressDelegate(() -> activity, activity, (key, bundle) -> { }).onSessionTimeout(7L);
        ShadowLooper.idleMainLooper();

        DialogFragment failed = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BaseDialogDelegate.FAILED_DIALOG_TAG);
        assertEquals(activity.getString(R.string.timeout_message),
                ((TextView) failed.getDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
