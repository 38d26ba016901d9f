package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.galsario.remote.fragment.CreateFragment;

/**
 * The older sign-in screen's sign-up: the sign-up form (fragment/CreateFragment, which goes on to its success page)
 * on a screen of its own, which closes when the form goes back.
 */
public class CreateAccountActivity extends Activity implements FragmentManager.OnBackStackChangedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().addOnBackStackChangedListener(this);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new CreateFragment(), "CreateFragment")
					.addToBackStack(null).commit();
		}
	}

	@Override
	public void onBackStackChanged() {
		if (getFragmentManager().getBackStackEntryCount() == 0)
			finish();
	}
}
