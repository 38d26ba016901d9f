/*
 * Inflates or wraps the layout Res.Menu2.scroll, whose root is a NestedScrollView, and exposes a
 * title and two CheckedTextView options. bind finds the three children in a fixed order and throws
 * on the first missing one. The root itself is exposed twice, as getRoot() and as the scrollView
 * field.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.Res;

public final class ScrollBinding implements ViewBinding {
	@NonNull
	private final NestedScrollView rootView;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final NestedScrollView scrollView;

	@NonNull
	public final CheckedTextView optionOne;

	@NonNull
	public final CheckedTextView optionTwo;

	private ScrollBinding(@NonNull NestedScrollView rootView, @NonNull TextView titleText,
			@NonNull NestedScrollView scrollView, @NonNull CheckedTextView optionOne,
			@NonNull CheckedTextView optionTwo) {
		this.rootView = rootView;
		this.titleText = titleText;
		this.scrollView = scrollView;
		this.optionOne = optionOne;
		this.optionTwo = optionTwo;
	}

	@Override
	@NonNull
	public NestedScrollView getRoot() {
		return rootView;
	}

	@NonNull
	public static ScrollBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ScrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// parent is used only for layout params during inflation. Attaching happens by hand when
		// attachToParent is true, which then requires a non-null parent.
		View root = inflater.inflate(Res.Menu2.scroll, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ScrollBinding bind(@NonNull View rootView) {
		int id;
		// A failed lookup breaks here with id set to the ID just searched, so the throw below
		// names that view. If title_text is present but scroll_option_one is not, the message
		// names scroll_option_one.
		missingId: {
			id = Res.Mipmap.title_text;
			TextView titleText = ViewBindings.findChildViewById(rootView, id);
			if (titleText == null) {
				break missingId;
			}

			// The scroll view is the root itself, so it is cast rather than looked up among the
			// children. A root of any other type fails with ClassCastException.
			NestedScrollView scrollView = (NestedScrollView) rootView;

			id = Res.Mipmap.scroll_option_one;
			CheckedTextView optionOne = ViewBindings.findChildViewById(rootView, id);
			if (optionOne == null) {
				break missingId;
			}

			id = Res.Mipmap.scroll_option_two;
			CheckedTextView optionTwo = ViewBindings.findChildViewById(rootView, id);
			if (optionTwo == null) {
				break missingId;
			}

			// scrollView is passed twice, making rootView and scrollView the same object.
			return new ScrollBinding(
				scrollView,
				titleText,
				scrollView,
				optionOne,
				optionTwo
			);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
