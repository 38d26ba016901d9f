package com.galsario.remote.xpad.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.input.RecordingInput;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.xmlparse.ProfileXmlCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The gamepad's profile editor, as the xpad bar opens it on the current profile (bindProfile, showEditor): the builtin
 * Office profile can only be saved under a new name, and what is saved is the edited profile with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XpadEditorTest {
    private final List<ProfileInfo> saved = new ArrayList<>();
    private final List<Boolean> addedAsNew = new ArrayList<>();

    private final XpadEditor.EditorCallback callback = new XpadEditor.EditorCallback() {
        @Override
        public void cancel() {
        }

        @Override
        public void delete() {
        }

        @Override
        public void save(ProfileInfo profileInfo, boolean addNew, Bitmap bitmap) {
            saved.add(profileInfo);
            addedAsNew.add(addNew);
        }

        @Override
        public void onShown() {
        }
    };

    @Test
    public void theBuiltinProfileIsSavedAsANewProfileWithItsButtons() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        XpadEditor editor = new XpadEditor(activity, frame, callback, new Handler(Looper.getMainLooper()), 0, new RecordingInput());
        ProfileInfo office;
        try (InputStream in = activity.getAssets().open("profiles/win/01_Office_(Win).xml")) {
            office = new ProfileXmlCodec().parse(in);
        }
        editor.bindProfile(office, true);
        editor.showEditor(false);
        frame.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1280, 720);

        assertTrue("a builtin profile can't be saved over", frame.findViewById(R.id.save_button).getVisibility() != View.VISIBLE);
        frame.findViewById(R.id.save_as_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.profile_name)).setText("Mine");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, saved.size());
        assertTrue(addedAsNew.get(0));
        assertEquals("Mine", saved.get(0).getTitle());
        assertEquals(2, saved.get(0).getWidgetList().size());
        assertEquals("Enter", ((ButtonInfo) saved.get(0).getWidgetList().get(1)).getTitle());
    }
}
