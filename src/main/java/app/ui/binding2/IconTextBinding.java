/*
 * Inflates or wraps the layout Res.Menu2.icon_text_linear and exposes its LinearLayout root with
 * two icon/label pairs as final fields. Both inflate overloads funnel into bind. bind finds the
 * four children in a fixed order and throws on the first one that is absent, so a returned binding
 * always has every field set.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.Res;

public final class IconTextBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final ImageView leftIcon;

	@NonNull
	public final TextView leftLabel;

	@NonNull
	public final ImageView rightIcon;

	@NonNull
	public final TextView rightLabel;

	private IconTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
			@NonNull TextView leftLabel, @NonNull ImageView rightIcon, @NonNull TextView rightLabel) {
		this.rootView = rootView;
		this.leftIcon = leftIcon;
		this.leftLabel = leftLabel;
		this.rightIcon = rightIcon;
		this.rightLabel = rightLabel;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static IconTextBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static IconTextBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Inflating with attachToRoot false lets parent supply layout params without adding the
		// view. The manual addView then attaches it only on request, which requires a non-null
		// parent.
		View root = inflater.inflate(Res.Menu2.icon_text_linear, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static IconTextBinding bind(@NonNull View rootView) {
		int id;
		// id is reassigned before each lookup, so after a break it names the view that failed. For
		// example, if left_icon and left_label are found but right_icon is not, id holds
		// Res.Mipmap.right_icon and right_label is never searched.
		missingId: {
			id = Res.Mipmap.left_icon;
			ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
			if (leftIcon == null) {
				break missingId;
			}

			id = Res.Mipmap.left_label;
			TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
			if (leftLabel == null) {
				break missingId;
			}

			id = Res.Mipmap.right_icon;
			ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
			if (rightIcon == null) {
				break missingId;
			}

			id = Res.Mipmap.right_label;
			TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
			if (rightLabel == null) {
				break missingId;
			}

			// The cast assumes the layout's root is a LinearLayout. Any other root type fails here
			// with ClassCastException rather than the missing-ID exception.
			return new IconTextBinding((LinearLayout) rootView, leftIcon, leftLabel, rightIcon,
				rightLabel);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
