/*
 * Binds the recycler_list layout, a LinearLayout root holding a TextView and a RecyclerView. bind
 * finds both by ID, text first and then recycler_view, and returns an instance only when both
 * exist; otherwise it throws a NullPointerException naming the first ID it could not find. Both
 * inflate overloads expand the layout and end in bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class RecyclerListBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView textView;

    /**
     * The RecyclerView found under R.id.recycler_view; no adapter or layout manager is set on it
     * here.
     */
    @NonNull
    public final RecyclerView arrayList;

    private RecyclerListBinding2(@NonNull LinearLayout rootView, @NonNull TextView textView,
            @NonNull RecyclerView arrayList) {
        this.rootView = rootView;
        this.textView = textView;
        this.arrayList = arrayList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerListBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is never attached by the inflater; attachToParent true adds it through
     * parent.addView and needs a non-null parent.
     */
    @NonNull
    public static RecyclerListBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycler_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerListBinding2 bind(@NonNull View rootView) {
        // Any missing child view breaks out to the exception below.
        int id;
        // If both children are missing, the break happens at the first lookup and the message
        // names text.
        missingId: {
            id = R.id.text;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView arrayList = ViewBindings.findChildViewById(rootView, id);
            if (arrayList == null) {
                break missingId;
            }

            return new RecyclerListBinding2((LinearLayout) rootView, textView, arrayList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
