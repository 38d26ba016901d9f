/*
 * Inflates or wraps the layout Res.Menu2.title_linear and exposes its LinearLayout root and a
 * single required text view. bind looks the text up and throws with its resource name if it is
 * absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.Res;

public final class TitleBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final TextView titleText;

	private TitleBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText) {
		this.rootView = rootView;
		this.titleText = titleText;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static TitleBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// parent only provides layout params during inflation. The view is added to it by hand
		// when attachToParent is true, which requires parent to be non-null.
		View root = inflater.inflate(Res.Menu2.title_linear, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static TitleBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			// The titleText field is bound to the ID heading_text, not title_text. Renaming either
			// the field or the ID in the layout must keep this pairing.
			id = Res.Mipmap.heading_text;
			TextView titleText = ViewBindings.findChildViewById(rootView, id);
			if (titleText == null) {
				break missingId;
			}

			// Reached only when heading_text was found. A root that is not a LinearLayout fails
			// here with ClassCastException.
			return new TitleBinding((LinearLayout) rootView, titleText);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
