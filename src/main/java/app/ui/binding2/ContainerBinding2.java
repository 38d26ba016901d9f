/*
 * Inflates or wraps the layout Res.Menu2.container and keeps typed references to its LinearLayout
 * root and its one required child, Res.Mipmap.content_layout. Both inflate overloads end in bind,
 * which either builds the immutable holder or throws an exception naming the missing ID.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.Res;

public final class ContainerBinding2 implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final LinearLayout contentLayout;

	private ContainerBinding2(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout) {
		this.rootView = rootView;
		this.contentLayout = contentLayout;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ContainerBinding2 inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ContainerBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflating with attachToRoot false means parent only supplies layout params. Attaching is
		// done by hand below, so a true attachToParent needs a non-null parent.
		View root = inflater.inflate(Res.Menu2.container, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ContainerBinding2 bind(@NonNull View rootView) {
		int id;
		// Any failed lookup breaks out of this labeled block, skipping the return, and reaches the
		// shared throw. At that point id still holds the ID that was not found.
		missingId: {
			id = Res.Mipmap.content_layout;
			LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
			if (contentLayout == null) {
				break missingId;
			}

			return new ContainerBinding2(
				(LinearLayout) rootView,
				contentLayout
			);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
