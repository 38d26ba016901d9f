package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ComputerPagerBinding;
import com.galsario.remote.pad.v2.R;

/**
 * Binds R.layout.joystick_key_map_dialog: the close button over the tabs and pages of the key map.
 */
public final class JoystickKeyMapDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ComputerPagerBinding tabPager;

    private JoystickKeyMapDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageButton
                closeButton, @NonNull ComputerPagerBinding tabPager) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.tabPager = tabPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static JoystickKeyMapDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.tab_pager;
            View tabPagerView = ViewBindings.findChildViewById(rootView, id);
            if (tabPagerView == null) {
                break missingId;
            }
            ComputerPagerBinding tabPager = ComputerPagerBinding.bind(tabPagerView);

            return new JoystickKeyMapDialogBinding((LinearLayout) rootView, closeButton, tabPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static JoystickKeyMapDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static JoystickKeyMapDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.joystick_key_map_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
