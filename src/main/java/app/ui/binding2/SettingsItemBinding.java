/*
 * Inflates or wraps the layout Res.Menu2.settings_item and exposes its LinearLayout root with a
 * title, two CheckedTextView options, a SeekBar, two FrameLayouts and a summary text. bind finds
 * seven children in a fixed order and throws on the first one absent. The containerLayout field is
 * not looked up: it is the root view cast to LinearLayout.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.Res;

public final class SettingsItemBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final LinearLayout containerLayout;

	@NonNull
	public final CheckedTextView optionOne;

	@NonNull
	public final CheckedTextView optionTwo;

	@NonNull
	public final SeekBar seekBar;

	@NonNull
	public final FrameLayout frameOne;

	@NonNull
	public final FrameLayout frameTwo;

	@NonNull
	public final TextView summaryText;

	private SettingsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
			@NonNull LinearLayout containerLayout, @NonNull CheckedTextView optionOne,
			@NonNull CheckedTextView optionTwo, @NonNull SeekBar seekBar,
			@NonNull FrameLayout frameOne, @NonNull FrameLayout frameTwo,
			@NonNull TextView summaryText) {
		this.rootView = rootView;
		this.titleText = titleText;
		this.containerLayout = containerLayout;
		this.optionOne = optionOne;
		this.optionTwo = optionTwo;
		this.seekBar = seekBar;
		this.frameOne = frameOne;
		this.frameTwo = frameTwo;
		this.summaryText = summaryText;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToRoot stays false so parent only shapes layout params. The view is attached by
		// hand when attachToParent is true, which requires a non-null parent.
		View root = inflater.inflate(Res.Menu2.settings_item, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static SettingsItemBinding bind(@NonNull View rootView) {
		int id;
		// Each required lookup assigns id before searching, and a null result breaks out here. For
		// example, if title_text, option_one and option_two are found but seek_bar is not, the
		// exception names seek_bar and the frames and summary are never searched.
		missingId: {
			id = Res.Mipmap.title_text;
			TextView titleText = ViewBindings.findChildViewById(rootView, id);
			if (titleText == null) {
				break missingId;
			}

			// The container is the root itself, so it is cast instead of searched for. No ID is
			// assigned for it, and a non-LinearLayout root fails here with ClassCastException.
			LinearLayout containerLayout = (LinearLayout) rootView;

			id = Res.Mipmap.option_one;
			CheckedTextView optionOne = ViewBindings.findChildViewById(rootView, id);
			if (optionOne == null) {
				break missingId;
			}

			id = Res.Mipmap.option_two;
			CheckedTextView optionTwo = ViewBindings.findChildViewById(rootView, id);
			if (optionTwo == null) {
				break missingId;
			}

			id = Res.Mipmap.seek_bar;
			SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
			if (seekBar == null) {
				break missingId;
			}

			id = Res.Mipmap.frame_one;
			FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
			if (frameOne == null) {
				break missingId;
			}

			id = Res.Mipmap.frame_two;
			FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
			if (frameTwo == null) {
				break missingId;
			}

			id = Res.Mipmap.summary_text;
			TextView summaryText = ViewBindings.findChildViewById(rootView, id);
			if (summaryText == null) {
				break missingId;
			}

			// rootView and containerLayout are the same object, so getRoot() and containerLayout
			// return identical references.
			return new SettingsItemBinding(
				(LinearLayout) rootView,
				titleText,
				containerLayout,
				optionOne,
				optionTwo,
				seekBar,
				frameOne,
				frameTwo,
				summaryText
			);
		}
		// Only reachable through a break, so id always holds the ID whose lookup returned null,
		// and getResourceName turns it into a readable name.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
