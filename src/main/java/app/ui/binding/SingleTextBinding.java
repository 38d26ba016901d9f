/*
 * Wraps a layout whose root is itself a TextView, so bind has no children to find: it casts the
 * root and stores it as both root and text. inflate creates the view and passes it straight to
 * bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources;

/**
 * 返回SingleTextBinding实例。
 * ```
 * SingleTextBinding binding = SingleTextBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = SingleTextBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class SingleTextBinding implements ViewBinding {
    @NonNull
    private final TextView root;

    /**
     * Same object as root, so setting text through either reference changes the same view.
     */
    @NonNull
    public final TextView text;

    private SingleTextBinding(@NonNull TextView root, @NonNull TextView text) {
        this.root = root;
        this.text = text;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return root;
    }

    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the TextView itself reaches bind; attaching afterwards
        // needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.single_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleTextBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not checked at run time, so a null root is rejected here with
        // the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView throws ClassCastException here.
        TextView textView = (TextView) rootView;

        return new SingleTextBinding(textView, textView);
    }
}
