package com.galsario.remote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.StartRunner;
import com.galsario.remote.pad.v2.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Renaming a computer: a name with a reserved character or longer than 64 characters can't be
 * confirmed; a new valid name comes back under the dialog's tag, an unchanged one not at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RenameDialogFragmentTest {

    @Test
    public void onlyANewValidNameIsReported() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        List<String> names = new ArrayList<>();
        activity.getSupportFragmentManager().setFragmentResultListener(RenameDialogFragment.FRAGMENT_TAG, activity,
                (key, bundle) -> names.add(bundle.getString(RenameDialogFragment.FRAGMENT_TAG)));

        RenameDialogFragment fragment = RenameDialogFragment.newInstance("Office PC", null);
        fragment.show(activity.getSupportFragmentManager(), RenameDialogFragment.FRAGMENT_TAG);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText edit = ((TextInputLayout) dialog.findViewById(R.id.rename_edittext)).getEditText();

        edit.setText("Office:PC");
        assertFalse(ok.isEnabled());
        edit.setText(new String(new char[65]).replace('\0', 'a'));
        assertFalse(ok.isEnabled());
        edit.setText("   ");
        assertFalse(ok.isEnabled());

        edit.setText("Office PC");
        assertTrue(ok.isEnabled());
        StartRunner.tap(ok);
        ShadowLooper.idleMainLooper();
        assertTrue(names.isEmpty());

        fragment = RenameDialogFragment.newInstance("Office PC", null);
        fragment.show(activity.getSupportFragmentManager(), RenameDialogFragment.FRAGMENT_TAG);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) fragment.getDialog();
        ((TextInputLayout) dialog.findViewById(R.id.rename_edittext)).getEditText().setText(new String(new char[64]).replace('\0', 'b'));
        StartRunner.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertEquals(1, names.size());
        assertEquals(64, names.get(0).length());
    }

    @Test
    public void aNameThatOnlyTheDisabledCharacterRuleRejectsCanBeConfirmedAtOnce() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();

        // a computer's name, as the main screen's rename opens it: the character rule is off
        RenameDialogFragment fragment = RenameDialogFragment.newInstanceWithOptions("Team:A", "Rename", "", "", null, false);
        fragment.show(activity.getSupportFragmentManager(), RenameDialogFragment.FRAGMENT_TAG);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertTrue(((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
