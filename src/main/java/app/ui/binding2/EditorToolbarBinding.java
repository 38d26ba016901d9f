/*
 * Binds the editor_toolbar layout: a LinearLayout holding an EditorEditText for the title and four
 * ImageView buttons. It can be inflated on its own, and EditorFrameBinding also calls its bind on
 * an included view. bind resolves all five children or throws, and the private constructor copies
 * them into the public final fields.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

import com.galsario.remote.xpad.editor.EditorEditText;

public final class EditorToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView cancelButton;

    @NonNull
    public final ImageView saveButton;

    @NonNull
    public final EditorEditText titleEdit;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final ImageView saveAsButton;

    /**
     * Constructor parameters map to fields by position, not by name: leftIcon becomes
     * cancelButton, rightIcon saveButton, editor titleEdit, undoButton deleteButton and redoButton
     * saveAsButton. Keep this order in step with the argument order in bind when adding or moving
     * a view.
     */
    private EditorToolbarBinding(@NonNull LinearLayout root, @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon, @NonNull EditorEditText editor,
            @NonNull ImageView undoButton, @NonNull ImageView redoButton) {
        this.root = root;
        this.cancelButton = leftIcon;
        this.saveButton = rightIcon;
        this.titleEdit = editor;
        this.deleteButton = undoButton;
        this.saveAsButton = redoButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Lookup order is cancel, save, toolbar_editor, delete and then save_as, and each result is
     * stored under the local name passed to the constructor. When called from EditorFrameBinding,
     * rootView is the included toolbar view, so the LinearLayout cast applies to that view and not
     * to the frame.
     */
    @NonNull
    public static EditorToolbarBinding bind(@NonNull View rootView) {
        // A failed lookup leaves id holding the missing view's id for the error below.
        int id;
        missingId: {
            id = R.id.cancel_button;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon != null) {
                id = R.id.save_button;
                ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
                if (rightIcon != null) {
                    id = R.id.toolbar_editor;
                    // Declaring the local as EditorEditText makes the generic lookup cast to it,
                    // so a plain EditText with this id throws ClassCastException.
                    EditorEditText editor = ViewBindings.findChildViewById(rootView, id);
                    if (editor != null) {
                        id = R.id.delete_button;
                        ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
                        if (undoButton != null) {
                            id = R.id.save_as_button;
                            ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
                            if (redoButton != null) {
                                return new EditorToolbarBinding((LinearLayout) rootView, leftIcon, rightIcon, editor, undoButton, redoButton);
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
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EditorToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static EditorToolbarBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated roots go through the same bind as included ones, so standalone and nested
        // toolbars are checked identically.
        View root = inflater.inflate(R.layout.editor_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
