/*
 * Inflates or wraps the layout Res.Menu2.table and exposes its LinearLayout root, a TableLayout
 * and a footer text. bind looks up the table, then the footer, and throws an exception naming the
 * first one missing.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.Res;

public final class TableBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final TableLayout table;

	@NonNull
	public final TextView footerText;

	private TableBinding(@NonNull LinearLayout rootView, @NonNull TableLayout table,
			@NonNull TextView footerText) {
		this.rootView = rootView;
		this.table = table;
		this.footerText = footerText;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static TableBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static TableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflated with attachToRoot false, so parent only supplies layout params. The view is
		// attached below only when attachToParent is true, and parent must then be non-null.
		View root = inflater.inflate(Res.Menu2.table, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static TableBinding bind(@NonNull View rootView) {
		int id;
		// A null lookup breaks here with id holding that view's ID. If the table is found but
		// table_footer_text is not, the message names table_footer_text.
		missingId: {
			id = Res.Mipmap.table;
			TableLayout table = ViewBindings.findChildViewById(rootView, id);
			if (table == null) {
				break missingId;
			}

			id = Res.Mipmap.table_footer_text;
			TextView footerText = ViewBindings.findChildViewById(rootView, id);
			if (footerText == null) {
				break missingId;
			}

			// Reached only when both children exist. The root must be a LinearLayout, or the cast
			// throws ClassCastException.
			return new TableBinding((LinearLayout) rootView, table, footerText);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
