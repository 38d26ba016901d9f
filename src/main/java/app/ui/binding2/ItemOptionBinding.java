/*
 * Turns an inflated item_option layout into eight typed view references under a LinearLayout root:
 * three text views, a separator, a checked text view and three LinearLayout panels. bind does all
 * the lookups and is the single point of failure; inflate and inflateAttached only create the view
 * tree and forward its root. ScrollListBinding2 uses bind directly on a child view, so this layout
 * is also expected to appear nested inside another one.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

public final class ItemOptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView screenButton;

    @NonNull
    public final View separator;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView hint;

    @NonNull
    public final AppCompatCheckedTextView lockOrientation;

    @NonNull
    public final LinearLayout monitor;

    @NonNull
    public final LinearLayout quality;

    @NonNull
    public final LinearLayout fps;

    /**
     * Arguments are stored by position under differently named fields: label goes to screenButton,
     * checkedItem to lockOrientation, and firstPanel, secondPanel and thirdPanel to monitor,
     * quality and fps. Changing the argument order in bind without changing this mapping would
     * silently swap panels, since all three share one type.
     */
    private ItemOptionBinding(@NonNull LinearLayout root, @NonNull TextView label,
            @NonNull View separator, @NonNull TextView summary, @NonNull TextView hint,
            @NonNull AppCompatCheckedTextView checkedItem, @NonNull LinearLayout firstPanel,
            @NonNull LinearLayout secondPanel, @NonNull LinearLayout thirdPanel) {
        this.root = root;
        this.screenButton = label;
        this.separator = separator;
        this.summary = summary;
        this.hint = hint;
        this.lockOrientation = checkedItem;
        this.monitor = firstPanel;
        this.quality = secondPanel;
        this.fps = thirdPanel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Eight lookups run label, separator, summary, hint, checked item and then the three panels,
     * each nested inside the success of the one before. For example, if the second panel is
     * missing, the first six succeed, id holds option_second_panel and the exception names it; the
     * third panel is never looked up. Because the separator is declared as View, any view class
     * with that id passes.
     */
    @NonNull
    public static ItemOptionBinding bind(@NonNull View rootView) {
        // A failed lookup leaves id holding the missing view's id for the error below.
        int id;
        missingId: {
            id = R.id.option_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label != null) {
                id = R.id.option_separator;
                View separator = ViewBindings.findChildViewById(rootView, id);
                if (separator != null) {
                    id = R.id.option_summary;
                    TextView summary = ViewBindings.findChildViewById(rootView, id);
                    if (summary != null) {
                        id = R.id.option_hint;
                        TextView hint = ViewBindings.findChildViewById(rootView, id);
                        if (hint != null) {
                            id = R.id.option_checked_item;
                            // The checked item must be an AppCompatCheckedTextView or a subclass;
                            // the assignment casts the generic result.
                            AppCompatCheckedTextView checkedItem = ViewBindings.findChildViewById(rootView, id);
                            if (checkedItem != null) {
                                id = R.id.option_first_panel;
                                LinearLayout firstPanel = ViewBindings.findChildViewById(rootView, id);
                                if (firstPanel != null) {
                                    id = R.id.option_second_panel;
                                    LinearLayout secondPanel = ViewBindings.findChildViewById(rootView, id);
                                    if (secondPanel != null) {
                                        id = R.id.option_third_panel;
                                        LinearLayout thirdPanel = ViewBindings.findChildViewById(rootView, id);
                                        if (thirdPanel != null) {
                                            // The root must itself be a LinearLayout; the panels
                                            // are found among its descendants, not as the root.
                                            return new ItemOptionBinding((LinearLayout) rootView, label, separator, summary, hint, checkedItem, firstPanel, secondPanel, thirdPanel);
                                        }
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static ItemOptionBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        View root = inflater.inflate(R.layout.item_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
