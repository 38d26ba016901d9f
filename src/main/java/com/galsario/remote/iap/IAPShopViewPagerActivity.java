/*
 * Activity that shows the in-app shop through a ShopPagerController, which supplies and may
 * replace the content view and receives this activity's lifecycle calls. Purchase outcomes arrive
 * from the FeatureShop singleton through a listener registered in onCreate and cleared in
 * onDestroy, and are passed on to the controller. Activity results go to FeatureShop first. Two
 * managed dialogs report shop errors (id 28) and confirm closing the shop with result 5 (id 29).
 */
package com.galsario.remote.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.galsario.remote.ActivityLayoutHelper;
import com.galsario.remote.dialog.ConfirmDialog;
import com.galsario.remote.dialog.ShopErrorDialog;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.iap.common.FeatureShop.OnPurchaseDoneListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IAPShopViewPagerActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger("ST-View");

	public static final String relayExtraKey = "NEED_AAP_FOR_RELAY";

	ShopPagerController pageController;

	private OnPurchaseDoneListener purchaseDoneListener = new OnPurchaseDoneListener() {

		@Override
		public void onPurchaseSucceeded() {
			pageController.onPurchaseSucceeded();
		}

		@Override
		public void onPurchaseCancelled() {
			pageController.onPurchaseCancelled();
		}

		@Override
		public void onPurchaseFailed() {
			pageController.onPurchaseFailed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FeatureShop.getInstance().setPurchaseDoneListener(purchaseDoneListener);

		// Created before setupContent because setContentView triggers onContentChanged, which
		// calls into pageController.
		pageController = new ShopPagerController(getApplicationContext(), this) {
			@Override
			protected void onContentViewChanged() {
				super.onContentViewChanged();
				// When the controller swaps its view, the activity installs the new one as its
				// content.
				setContentView(pageController.getContentView());
			}
		};

		setupContent();
	}

	private void setupContent() {
		setContentView(pageController.getContentView());

		ActivityLayoutHelper layoutHelper = new ActivityLayoutHelper(this);
		layoutHelper.setTitleEnabled(false);
		layoutHelper.setHomeEnabled(true, 0);

		// Pages are built from the launching intent's extras, which may be null.
		pageController.initPages(getIntent().getExtras());
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		pageController.onContentChanged();
	}

	@Override
	protected void onStart() {
		pageController.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		pageController.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		pageController.onDestroy();

		// Dropping the controller and clearing the listener keeps the FeatureShop singleton from
		// holding on to this destroyed activity.
		pageController = null;

		FeatureShop.getInstance().setPurchaseDoneListener(null);

		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case 28:
				dialog = new ShopErrorDialog(this);
				break;
			case 29:
				dialog = new ConfirmDialog(this) {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						super.onClick(dialog, which);
						dialog.dismiss();
						// Any button of the confirmation closes the shop and returns result code 5
						// to the caller.
						setResult(5);
						finish();
					}
				};
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);

		String message;
		switch (id) {
			case 29:
				// The message comes from the args passed when the dialog is shown. When they are
				// absent or the message is empty, the dialog keeps its previous text.
				if (args != null) {
					if (!TextUtils.isEmpty(message = args.getString("Message")))
						((AlertDialog) dialog).setMessage(message);
				}
				break;
		}
	}

	private void refreshPages() {
		pageController.refreshPages();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Pages are rebuilt for the new configuration and then set up again without the intent
		// extras.
		refreshPages();

		pageController.initPages(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean dealed = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				dealed = true;
				break;
		}
		// Only home is handled; any other item returns false without reaching super.
		return dealed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FeatureShop sees the result first, and super runs only when FeatureShop does not claim
		// it.
		if (!FeatureShop.getInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
