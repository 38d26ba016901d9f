/*
 * Shows a first-run hint screen inside the shared account frame and reports the outcome to a
 * target fragment. Pressing next records in the app's preferences that the first run is over and
 * reports RESULT_OK. Pressing back goes through a callback that is registered on the activity's
 * back dispatcher when the view is created and removed on destroy, and it reports RESULT_CANCELED.
 * In both cases the result goes straight to the target's onActivityResult, and then this fragment
 * is popped from the back stack.
 */
package com.galsario.remote.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;

import com.galsario.remote.PortalActivity;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstOOBEFragment extends Fragment implements OnClickListener {

	private static final Logger logger = LoggerFactory.getLogger("ST-Main");

	private LinearLayout panelContent;
	private TextView title;

	/**
	 * The callback is enabled from construction, so it intercepts every back press for as long as
	 * it stays registered.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			finishWithResult(Activity.RESULT_CANCELED);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		Activity act = getActivity();
		// The activity is cast to PortalActivity to reach its back dispatcher. If the cast or the
		// registration throws, the error is only printed and the callback stays unregistered.
		try {
			((PortalActivity) act).getOnBackPressedDispatcher().addCallback(backCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		View root = inflater.inflate(R.layout.account_frame, container, false);

		panelContent = (LinearLayout) root.findViewById(R.id.pannel_content);
		LinearLayout linearContent = (LinearLayout) inflater.inflate(R.layout.account_content_streamer_hint, null);
		panelContent.removeAllViews();
		panelContent.addView(linearContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return root;
	}

	@Override
	public void onDestroy() {
		Activity act = getActivity();
		// Removes the callback so the activity stops routing back presses to this destroyed
		// fragment.
		try {
			backCallback.remove();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);

	}

	private void initViews(View view) {

		title = (TextView) view.findViewById(R.id.pannel_title);
		title.setText(R.string.login_hint_title);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On large screens the picture block gets equal left and right margins equal to the shadow
		// dimension scaled by density. For example, 12.0 with density 2.0 gives round(24.0) = 24
		// on each side.
		if (ViewUtil.isLargeScreen(getActivity().getApplicationContext())) {
			LinearLayout oobe_content_pic = (LinearLayout) view.findViewById(R.id.oobe_content_pic);
			ViewGroup.MarginLayoutParams parmas = (ViewGroup.MarginLayoutParams) oobe_content_pic.getLayoutParams();
			float shadowWidth = getResources().getDimension(R.dimen.oobe_panel_shadow_default_width);
			int panelHPadding = Math.round(dm.density * shadowWidth);
			parmas.setMargins(panelHPadding, 0, panelHPadding, 0);
		}

		final LinearLayout oobe_panel = (LinearLayout) view.findViewById(R.id.frame_content_panel);
		ScrollView oobe_content_scrollview = (ScrollView) view.findViewById(R.id.content_scrollview);

		oobe_panel.setVisibility(View.VISIBLE);
		oobe_content_scrollview.setVisibility(View.VISIBLE);
		view.findViewById(R.id.next_btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn: {
			// commit() writes the FIRSTRUN flag synchronously before the result is reported, so
			// later reads of the preferences see false.
			Common.getPreferences(getActivity().getApplicationContext()).edit().putBoolean("FIRSTRUN", false).commit();
			finishWithResult(Activity.RESULT_OK);
		}
			break;
		}
	}

	private void finishWithResult(int resultCode) {
		// Requires a target fragment to be set before this fragment is shown. No result Intent is
		// passed, so the receiver gets null data.
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
		getActivity().getFragmentManager().popBackStack();
	}

}
