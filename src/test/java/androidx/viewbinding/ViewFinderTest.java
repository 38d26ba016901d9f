package androidx.viewbinding;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lookup every binding runs: children only, any depth, nothing from a plain view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewFinderTest {

    @Test
    public void findsDescendantsButNeverTheRoot() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        root.setId(7);
        LinearLayout row = new LinearLayout(root.getContext());
        TextView deep = new TextView(root.getContext());
        deep.setId(8);
        row.addView(deep);
        root.addView(row);

        assertSame(deep, ViewFinder.findDescendantById(root, 8));
        assertNull(ViewFinder.findDescendantById(root, 7));
        assertNull(ViewFinder.findDescendantById(deep, 8));
    }
}
