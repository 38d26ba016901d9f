package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.pad.v2.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.StartRunner;

/**
 * Every view-binding class inflates its layout and binds it: each view that bind() looks up is
 * there, of the type it casts to, under the root type it returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BindingInflateTest {
    private static final String[] PACKAGES = {"app.ui.binding", "app.ui.binding2", "app.ui.binding3",
            "app.binding", "databinding", "dialogbinding", "commonbinding"};

    /** A layout may hold a screen's fragment, which runs in the app's own RemoteApp. */
    @Before
    public void device() {
        StartRunner.device();
        StartRunner.providers();
    }

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        List<String> failures = new ArrayList<>();
        int bound = 0;
        for (Class<?> c : bindingClasses()) {
            // A fragment host in a layout needs a FragmentActivity around it, one per layout.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
            Context context = new ContextThemeWrapper(activity, R.style.AppTheme);
            LayoutInflater inflater = LayoutInflater.from(context);
            try {
                FrameLayout parent = new FrameLayout(context);
                Object binding = inflate(c, inflater, parent);
                View root = (View) c.getMethod("getRoot").invoke(binding);
                assertTrue(c.getName(), root != null);
                bound++;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(c.getName() + ": " + cause);
            }
        }
        assertEquals(String.join("\n", failures), Collections.emptyList(), failures);
        assertTrue("bindings found: " + bound, bound >= 200);
    }

    /** bind() names the first view that its layout lacks, and a root of the wrong type is refused. */
    @Test
    public void bindReportsTheFirstMissingViewAndAWrongRoot() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        FrameLayout empty = new FrameLayout(activity);
        try {
            CheckItemBinding.bind(empty);
            fail("bound a layout without its views");
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: "
                    + activity.getResources().getResourceName(R.id.checkbox), e.getMessage());
        }
        // every view is there, under a FrameLayout where the layout has a ConstraintLayout
        View item = CheckItemBinding.inflate(LayoutInflater.from(activity)).getRoot();
        ViewGroup wrongRoot = new FrameLayout(activity);
        while (((ViewGroup) item).getChildCount() > 0) {
            View child = ((ViewGroup) item).getChildAt(0);
            ((ViewGroup) item).removeViewAt(0);
            wrongRoot.addView(child);
        }
        try {
            CheckItemBinding.bind(wrongRoot);
            fail("bound a root of the wrong type");
        } catch (ClassCastException expected) {
            // the root cast comes after the lookups
        }
    }

    /** The three-argument inflate, whatever its name; a merge layout's binding takes (inflater, parent). */
    private static Object inflate(Class<?> c, LayoutInflater inflater, ViewGroup parent) throws Exception {
        for (Method m : c.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (Modifier.isStatic(m.getModifiers()) && p.length == 3 && p[0] == LayoutInflater.class
                    && p[1] == ViewGroup.class && p[2] == boolean.class) {
                return m.invoke(null, inflater, parent, false);
            }
        }
        return c.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
    }

    private static List<Class<?>> bindingClasses() throws Exception {
        java.util.Set<Class<?>> found = new java.util.LinkedHashSet<>();
        ClassLoader loader = BindingInflateTest.class.getClassLoader();
        for (String pkg : PACKAGES) {
            Enumeration<URL> dirs = loader.getResources(pkg.replace('.', '/'));
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                File[] files = "file".equals(url.getProtocol()) ? new File(url.toURI()).listFiles() : null;
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    String n = f.getName();
                    if (!n.endsWith(".class") || n.contains("$")) {
                        continue;
                    }
                    Class<?> c = Class.forName(pkg + "." + n.substring(0, n.length() - 6), false, loader);
                    if (androidx.viewbinding.ViewBinding.class.isAssignableFrom(c)) {
                        found.add(c);
                    }
                }
            }
        }
        return new ArrayList<>(found);
    }
}
