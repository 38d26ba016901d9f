/*
 * Inflates or wraps the layout Res.Menu2.search_bar and exposes its LinearLayout root plus six
 * child views: a button, a text input, a clear button, an empty-state text, a list and a footer
 * text. Both inflate overloads delegate to bind. bind looks each child up in that order and throws
 * on the first one absent, so every field of a returned binding is non-null.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.Res;

public final class SearchBarBinding2 implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final Button actionButton;

	@NonNull
	public final EditText searchInput;

	@NonNull
	public final ImageButton clearButton;

	@NonNull
	public final TextView emptyText;

	@NonNull
	public final RecyclerView listView;

	@NonNull
	public final TextView footerText;

	private SearchBarBinding2(@NonNull LinearLayout rootView, @NonNull Button actionButton,
			@NonNull EditText searchInput, @NonNull ImageButton clearButton,
			@NonNull TextView emptyText, @NonNull RecyclerView listView,
			@NonNull TextView footerText) {
		this.rootView = rootView;
		this.actionButton = actionButton;
		this.searchInput = searchInput;
		this.clearButton = clearButton;
		this.emptyText = emptyText;
		this.listView = listView;
		this.footerText = footerText;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static SearchBarBinding2 inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static SearchBarBinding2 inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Inflated without attaching so that parent only contributes layout params. The explicit
		// addView attaches the view only when attachToParent is true, and then parent must not be
		// null.
		View root = inflater.inflate(Res.Menu2.search_bar, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static SearchBarBinding2 bind(@NonNull View rootView) {
		int id;
		// id is set before each lookup and read only after a break, so the message names the first
		// view not found. For example, if action_button, search_input and clear_button are found
		// but empty_text is not, id holds Res.Mipmap.empty_text and list_view and footer_text are
		// never looked up.
		missingId: {
			id = Res.Mipmap.action_button;
			Button actionButton = ViewBindings.findChildViewById(rootView, id);
			if (actionButton == null) {
				break missingId;
			}

			id = Res.Mipmap.search_input;
			EditText searchInput = ViewBindings.findChildViewById(rootView, id);
			if (searchInput == null) {
				break missingId;
			}

			id = Res.Mipmap.clear_button;
			ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
			if (clearButton == null) {
				break missingId;
			}

			id = Res.Mipmap.empty_text;
			TextView emptyText = ViewBindings.findChildViewById(rootView, id);
			if (emptyText == null) {
				break missingId;
			}

			id = Res.Mipmap.list_view;
			RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
			if (listView == null) {
				break missingId;
			}

			id = Res.Mipmap.footer_text;
			TextView footerText = ViewBindings.findChildViewById(rootView, id);
			if (footerText == null) {
				break missingId;
			}

			// Reached only after all six lookups succeed. The cast requires the inflated root to
			// be a LinearLayout, and any other type throws ClassCastException here.
			return new SearchBarBinding2(
				(LinearLayout) rootView,
				actionButton,
				searchInput,
				clearButton,
				emptyText,
				listView,
				footerText
			);
		}
		// getResourceName converts the failing numeric ID into its resource name, so the error
		// identifies the view rather than an opaque integer.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
