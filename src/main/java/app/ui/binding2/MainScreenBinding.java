/*
 * Inflates or wraps the layout Res.Menu2.main_screen_linear and exposes its LinearLayout root plus
 * eighteen child views as final fields. bind looks the children up in declaration order. Fifteen
 * of them are required, and the first one that is absent aborts with an exception naming its ID.
 * The divider, badge and footer are looked up without a check and may be null, so layout variants
 * without them still bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import app.resources4.Res;

public final class MainScreenBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final AppBarLayout appBar;

	/**
	 * Nullable because bind stores whatever the lookup returns for this view without checking it.
	 */
	@Nullable
	public final View divider;

	@NonNull
	public final Toolbar toolbar;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final ConstraintLayout contentContainer;

	@NonNull
	public final RecyclerView recyclerView;

	@NonNull
	public final ImageView avatar;

	@NonNull
	public final LinearLayout header;

	@NonNull
	public final TextView subtitle;

	@NonNull
	public final ConstraintLayout panelOne;

	@NonNull
	public final ProgressBar progressBar;

	@NonNull
	public final TextView statusText;

	@NonNull
	public final ConstraintLayout panelTwo;

	@NonNull
	public final RecyclerView secondaryList;

	/**
	 * Nullable for the same reason as divider: bind accepts a missing badge.
	 */
	@Nullable
	public final ImageView badge;

	@NonNull
	public final TextView caption;

	/**
	 * Nullable: a missing footer is passed to the constructor as null instead of aborting the
	 * bind.
	 */
	@Nullable
	public final ConstraintLayout footer;

	@NonNull
	public final TextView hintText;

	private MainScreenBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
			@Nullable View divider, @NonNull Toolbar toolbar, @NonNull TextView titleText,
			@NonNull ConstraintLayout contentContainer, @NonNull RecyclerView recyclerView,
			@NonNull ImageView avatar, @NonNull LinearLayout header, @NonNull TextView subtitle,
			@NonNull ConstraintLayout panelOne, @NonNull ProgressBar progressBar,
			@NonNull TextView statusText, @NonNull ConstraintLayout panelTwo,
			@NonNull RecyclerView secondaryList, @Nullable ImageView badge,
			@NonNull TextView caption, @Nullable ConstraintLayout footer, @NonNull TextView hintText) {
		this.rootView = rootView;
		this.appBar = appBar;
		this.divider = divider;
		this.toolbar = toolbar;
		this.titleText = titleText;
		this.contentContainer = contentContainer;
		this.recyclerView = recyclerView;
		this.avatar = avatar;
		this.header = header;
		this.subtitle = subtitle;
		this.panelOne = panelOne;
		this.progressBar = progressBar;
		this.statusText = statusText;
		this.panelTwo = panelTwo;
		this.secondaryList = secondaryList;
		this.badge = badge;
		this.caption = caption;
		this.footer = footer;
		this.hintText = hintText;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToRoot is always false here, so parent only provides layout params. The view is
		// added to parent below only when attachToParent is true, which needs a non-null parent.
		View root = inflater.inflate(Res.Menu2.main_screen_linear, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static MainScreenBinding bind(@NonNull View rootView) {
		int id;
		// Each required lookup sets id first, then breaks out of this block on null, so the throw
		// after the block reports the exact view that was missing. For example, if app_bar and
		// toolbar are found but main_title_text is not, the message names main_title_text and
		// nothing later is searched.
		missingId: {
			id = Res.Mipmap.app_bar;
			AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
			if (appBar == null) {
				break missingId;
			}

			// The ID is passed directly instead of through id. A missing divider therefore neither
			// triggers the throw nor changes what a later failure reports.
			View divider = ViewBindings.findChildViewById(rootView, Res.Mipmap.divider);

			id = Res.Mipmap.toolbar;
			Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null) {
				break missingId;
			}

			id = Res.Mipmap.main_title_text;
			TextView titleText = ViewBindings.findChildViewById(rootView, id);
			if (titleText == null) {
				break missingId;
			}

			id = Res.Mipmap.content_container;
			ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
			if (contentContainer == null) {
				break missingId;
			}

			id = Res.Mipmap.recycler_view;
			RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
			if (recyclerView == null) {
				break missingId;
			}

			id = Res.Mipmap.avatar;
			ImageView avatar = ViewBindings.findChildViewById(rootView, id);
			if (avatar == null) {
				break missingId;
			}

			id = Res.Mipmap.header;
			LinearLayout header = ViewBindings.findChildViewById(rootView, id);
			if (header == null) {
				break missingId;
			}

			id = Res.Mipmap.subtitle;
			TextView subtitle = ViewBindings.findChildViewById(rootView, id);
			if (subtitle == null) {
				break missingId;
			}

			id = Res.Mipmap.panel_one;
			ConstraintLayout panelOne = ViewBindings.findChildViewById(rootView, id);
			if (panelOne == null) {
				break missingId;
			}

			id = Res.Mipmap.progress_bar;
			ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
			if (progressBar == null) {
				break missingId;
			}

			id = Res.Mipmap.status_text;
			TextView statusText = ViewBindings.findChildViewById(rootView, id);
			if (statusText == null) {
				break missingId;
			}

			id = Res.Mipmap.panel_two;
			ConstraintLayout panelTwo = ViewBindings.findChildViewById(rootView, id);
			if (panelTwo == null) {
				break missingId;
			}

			id = Res.Mipmap.secondary_list;
			RecyclerView secondaryList = ViewBindings.findChildViewById(rootView, id);
			if (secondaryList == null) {
				break missingId;
			}

			// Optional like divider: a null result is kept and id is left at its previous value.
			ImageView badge = ViewBindings.findChildViewById(rootView, Res.Mipmap.badge);

			id = Res.Mipmap.caption;
			TextView caption = ViewBindings.findChildViewById(rootView, id);
			if (caption == null) {
				break missingId;
			}

			// Optional lookup; a null footer flows into the constructor unchanged.
			ConstraintLayout footer = ViewBindings.findChildViewById(rootView, Res.Mipmap.footer);

			id = Res.Mipmap.hint_text;
			TextView hintText = ViewBindings.findChildViewById(rootView, id);
			if (hintText == null) {
				break missingId;
			}

			// Reached only when every required view was found. The cast assumes the inflated root
			// is a LinearLayout, and any other type fails with ClassCastException.
			return new MainScreenBinding(
				(LinearLayout) rootView,
				appBar,
				divider,
				toolbar,
				titleText,
				contentContainer,
				recyclerView,
				avatar,
				header,
				subtitle,
				panelOne,
				progressBar,
				statusText,
				panelTwo,
				secondaryList,
				badge,
				caption,
				footer,
				hintText
			);
		}
		// getResourceName turns the failing numeric ID into its full resource name for the
		// message. It is only reached through a break, so id is always an ID that has been
		// assigned.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
