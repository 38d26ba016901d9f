/*
 * Shows a paged upsell dialog for the anywhere_access feature pack, with monthly and yearly
 * purchase buttons and a free-trial button that can be hidden. Between onStart and onStop it
 * registers a broadcast receiver and starts up to two CloudAccess threads, one for a promo code
 * and one for store prices; onStop unregisters the receiver and closes the threads. Thread results
 * come back through onStateChanged, which routes them by API id to handlers that post UI changes
 * through mHandler. Prices are read from the shared FeatureShop singleton, so a price reply
 * updates that cache and then the labels. Purchase taps and broadcasts go to the
 * OnPurchaseListener, which must be set before either can happen.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.bean.DisplayInfoBean;
import com.galsario.remote.bean.PromoRequestBean;
import com.galsario.remote.cloud.CloudAccess;
import com.galsario.remote.cloud.FeatureShop;
import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.v2.R;

public class UpsellDialog extends FlipperDialog implements android.view.View.OnClickListener, CloudAccess.BaseCAThread.OnStateChangedListener {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	private SharedPreferences mSettings = null;
	/**
	 * Window y position read once in onCreate; checkDialogSize always adds its offset to this
	 * value, so showing the dialog again does not push it further down.
	 */
	private int mYOffset;

	private View mSubMonth;
	private View mSubYear;
	private TextView mAccountInfo;

	private TextView mTextPriceMonth;
	private TextView mTextPriceYear;
	private TextView mTextAgeMonth;
	private TextView mTextAgeYear;

	private AlertDialog mTrialDialog = null;

	/**
	 * Last promo-lookup result, kept so that onContentChanged sets the same trial button
	 * visibility when the content views are looked up again.
	 */
	private boolean mTrialButtonShow = false;
	private Button mTrialButton ;

	private AlertDialog mTrialFailedDialog = null;
	
	/**
	 * Chooses which anywhere-access title showFlipperPage sets; set by onBindArgs and cleared by
	 * dismiss.
	 */
	private boolean mIsPrompt = false;
	
	/**
	 * Bound to the thread that builds the dialog; the CloudAccess callbacks post their view
	 * changes through it so they run on that thread.
	 */
	private Handler mHandler = new Handler();
	private CloudAccess.getPromoCodeThread mGetPromoThread = null;
	private CloudAccess.GetIAPPriceThread mGetPriceThread = null;
	
	
	private String mProductId;
	private String mPrice;

    public static interface OnPurchaseListener {
        void sendPurchaseRequest(String productId , String price);
    }

	private OnPurchaseListener mOnPurchaseListener;


	/**
	 * Forwards each BC_CLOUD_PURCHAGE broadcast to the purchase listener with the stored product
	 * id and price; it only receives while registered between onStart and onStop.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("BC_CLOUD_PURCHAGE") ) {
                mOnPurchaseListener.sendPurchaseRequest(mProductId, mPrice);
			}
		}
	};

    public UpsellDialog(Context context) {
		// API 11 and above use the light transparent theme, older platforms the plain transparent
		// one.
		super(context, Build.VERSION.SDK_INT >= 11 ?R.style.TransparentLightDialog:R.style.TransparentDialog);
		mSettings = Common.getDefaultPrefs(getContext());
    }

	@Override
	protected int getLayoutResId() {
		return R.layout.upsell_framework;
	}

	@Override
	public int getIndicatorResId() {
		return R.drawable.upsell_indicator_selector;
	}

	@Override
	protected void onAddSubContentView() {
		super.onAddSubContentView();
		// Added after the base pages, in this order, so the anywhere-access page comes before the
		// bridging-cloud page.
		addFlipperPage(R.layout.upsell_anywhere_access);
		addFlipperPage(R.layout.upsell_bridging_cloud);
	}

	@Override
	public LinearLayout.LayoutParams createItemParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixel values, 8 on each side, with no dp conversion.
		params.leftMargin = 8;
		params.rightMargin = 8;
		return params;
	}

    public void setOnPurchaseListener (OnPurchaseListener listener) {
        mOnPurchaseListener = listener;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();
        // Reads the y position from a copy of the attributes, so the window itself is left
        // unchanged.
        lp.copyFrom(getWindow().getAttributes());
        mYOffset = lp.y;

    }

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mSubMonth = (View) getContentView().findViewById(R.id.left);
		mSubYear = (View) getContentView().findViewById(R.id.right);
		mAccountInfo= (TextView) getContentView().findViewById(R.id.account_info);
		mTextPriceMonth = (TextView) getContentView().findViewById(R.id.price_left);
		mTextPriceYear = (TextView) getContentView().findViewById(R.id.price_right);
		mTextAgeMonth = (TextView) getContentView().findViewById(R.id.price_left_age);
		mTextAgeYear = (TextView) getContentView().findViewById(R.id.price_right_age);

		mTrialButton = (Button) getContentView().findViewById(R.id.free_trial);

		// Fills the price labels from the cached FeatureShop items; if they are not usable, the
		// layout's own text stays.
		labeledPrice();


		// Falls back to an empty email when none is stored in preferences.
		String ainfo = String.format(getContext().getString(R.string.upsell_user_info), mSettings.getString("SP_KEY_CLOUD_EMAIL", "") );
		mAccountInfo.setText(ainfo);

		mSubMonth.setOnClickListener(this);
		mSubYear.setOnClickListener(this);

		mTrialButton.setOnClickListener(this);
		// Reapplies the stored promo result, because the trial button view may have just been
		// looked up again.
		if (mTrialButtonShow ) {
			mTrialButton.setVisibility(View.VISIBLE);
		} else {
			mTrialButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void showFlipperPage ( int page ) {
		super.showFlipperPage(page);

		TextView text ;

		//anywhere access page
		text = (TextView) findViewById (R.id.anywhere_title);
		// Both titles check for null because the page being shown may not hold this view.
		if ( mIsPrompt ) {
			if ( text != null )
				text.setText(R.string.upsell_anywhere_access_title1);
		} else {
			if ( text != null )
				text.setText(R.string.upsell_anywhere_access_title);
		}

		//bridging cloud page
		String pattern = "Galsario Bridging CloudTM";
		text = (TextView) findViewById (R.id.birdging_cloud_title);
		if ( text != null ) {
			String info = String.format(getContext().getString(R.string.upsell_bridging_cloud), pattern);
			int pos = info.indexOf(pattern);
			int len = pattern.length();
			SpannableString msp = new SpannableString(info);
			msp.setSpan(new SuperscriptSpan(), pos+len-2, pos+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new RelativeSizeSpan(1.1f), pos, pos + len -2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new StyleSpan(Typeface.BOLD), pos, pos+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.rgb(0x50,0x50,0x50)), pos, pos+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setText(msp);
		}
	}

	private void getPromoCodeStart() {
		CloudAccess mCA = CloudAccess.getInstance(getContext());
		mGetPromoThread = mCA.new getPromoCodeThread();
		mGetPromoThread.init(3, 0);
		mGetPromoThread.setOnStateChangedListener(this);
		mGetPromoThread.start();
	}

	private void getPromoCodeStop() {
		if ( mGetPromoThread != null ) {
			mGetPromoThread.close(false);
		}
	}

	private void getDynamicPrice() {
		FeatureShop.FeaturePack aap = FeatureShop.getInstance().getFeaturePack("anywhere_access");
		String skuList = FeatureShop.getInstance().joinSkus(aap);
		// The price thread starts only when the pack gives a non-empty SKU list; otherwise no
		// lookup runs and the cached prices stay.
		if ( !TextUtils.isEmpty(skuList) ) {
			CloudAccess mCA = CloudAccess.getInstance(getContext());
			mGetPriceThread = mCA.new GetIAPPriceThread ();
			mGetPriceThread.init(aap.packStore, skuList, 0);
			mGetPriceThread.setOnStateChangedListener(this);
			mGetPriceThread.start();
		}
	}

	private void getDynamicPriceStop() {
		if ( mGetPriceThread != null ) {
			mGetPriceThread.close(false);
		}
	}

	
	@Override
	public void onBindArgs ( Bundle args ) {
		if (args != null ) {
			// A bundle without the "prompt" key counts as a prompt; a null bundle leaves the
			// current flag as it is.
			mIsPrompt = args.getBoolean("prompt", true);
		}
	}
	
	
	private void cancelUpsell () {
		FlurryAgentWrapper.logUserChoose("UPSELL", "CANCEL");
	}

	@Override
	public void dismiss () {
		super.dismiss();
		// Cleared after dismissal, so the next showing uses the normal title unless onBindArgs
		// sets the flag again.
		mIsPrompt = false;
	}

	@Override
	public void cancel () {
		super.cancel();
		// Only cancel logs the CANCEL choice; a plain dismiss logs nothing.
		cancelUpsell();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.free_trial:
			// Opens a FreeTrialDialog owned by this dialog and the owner activity;
			// onFreeTrialFailed uses the same class with 26 in place of 24.
			mTrialDialog = new FreeTrialDialog(getContext(), this, getOwnerActivity(), 24);
			mTrialDialog.show();
			break;
		case R.id.left:
			FlurryAgentWrapper.logUserChoose("UPSELL", "REQUEST_30");
            // Passes a null price here, unlike the broadcast path, which passes mPrice.
            mOnPurchaseListener.sendPurchaseRequest("aap.monthly" , null);
			break;
		case R.id.right:
			FlurryAgentWrapper.logUserChoose("UPSELL", "REQUEST_365");
            mOnPurchaseListener.sendPurchaseRequest("aap.yearly", null);
			break;
		}
	}

	
	/**
	 * Shows the trial-failure dialog; the bean is handed over under "Result" through
	 * onPrepareDialog before show.
	 */
	public void onFreeTrialFailed ( PromoRequestBean bean ) {
		mTrialFailedDialog = new FreeTrialDialog(getContext(), this, getOwnerActivity(), 26);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Result", bean);
		((FreeTrialDialog)mTrialFailedDialog).onPrepareDialog(bundle);
		mTrialFailedDialog.show();
	}
	

	@Override
	protected void onStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC_CLOUD_PURCHAGE");
		getContext().registerReceiver(mReceiver, filter);
		// The trial button stays hidden until a promo reply decides otherwise.
		mTrialButton.setVisibility(View.GONE);
		// The promo lookup runs only while SP_KEY_RATING_FREE_AAP is true; it counts as true when
		// the key is unset.
		if (mSettings.getBoolean("SP_KEY_RATING_FREE_AAP", true) ) {
			getPromoCodeStart();
		}
		getDynamicPrice();
		// commit writes synchronously, recording that the upsell has been shown before the dialog
		// starts.
		mSettings.edit().putBoolean("SP_KEY_ANYWHERE_UPSELL_SHOW", true).commit();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Matches the registration in onStart; both threads are closed as well, so their replies
		// are not handled after the dialog stops.
		getContext().unregisterReceiver(mReceiver);
		getPromoCodeStop();
		getDynamicPriceStop();
		super.onStop();
	}

	private void onGetPromoDone(final CloudAccess.BEResponse bean) {
		mHandler.post( new Runnable(){
			@Override
			public void run() {
				// sessionST alone decides whether the trial is offered; it is stored so that
				// onContentChanged can apply it again.
				mTrialButtonShow = bean.sessionST;
				mTrialButton.setVisibility(mTrialButtonShow ? View.VISIBLE : View.GONE);

			}
		});
	}

	private void labeledPrice() {
		FeatureShop.FeatureItem itemMonthly = FeatureShop.getInstance().getFeatureItem("anywhere_access", "aap.monthly");
		FeatureShop.FeatureItem itemYearly = FeatureShop.getInstance().getFeatureItem("anywhere_access", "aap.yearly");
		// Both items need a positive price, otherwise neither label changes, so the two labels are
		// never updated one without the other. A price of 4.99f shows as "$4.99" and 5.0f as
		// "$5.0", because Float.toString is used.
		if (itemMonthly != null && itemYearly != null && itemMonthly.itemPrice > 0 && itemYearly.itemPrice > 0 ) {
			mTextPriceMonth.setText("$" + Float.toString(itemMonthly.itemPrice));
			mTextPriceYear.setText("$" + Float.toString(itemYearly.itemPrice));
		}

	}

	private void onGetPriceDone(final CloudAccess.BEResponse bean) {
		mHandler.post( new Runnable(){
			@Override
			public void run() {
				if ( bean.sessionArgv != null ) {
					// Each SKU price from the reply's "Price" pack is written into the shared
					// FeatureShop before the labels are read again from it.
					FeatureShop.FeaturePack pack = (FeatureShop.FeaturePack) bean.sessionArgv.getSerializable("Price");
					if ( pack != null ) {
						for ( FeatureShop.FeatureItem item : pack.packList ) {
							FeatureShop.getInstance().setPriceBySku(item.itemSku, item.itemPrice);
						}
						labeledPrice();
					}
				}
			}
		});

	}


	@Override
	public void onStateChanged(CloudAccess.BEResponse bean) {

		// A null response is ignored.
		if ( bean == null )
			return ;

		// Id 18 goes to the promo handler whatever its status; id 20 is used only when sessionST
		// is true; any other id is ignored.
		switch ( bean.sessionApiId ) {
		case 18:
			onGetPromoDone(bean);
			break;
		case 20:
			if ( bean.sessionST  ) {
				onGetPriceDone(bean);
			}
			break;
		default :
			break;
		}

	}
	
	@Override
	public void show() {
		super.show();
		// Runs after super.show so that the window attributes it changes are the ones in use.
		checkDialogSize();
	}

	/**
	 * Fits the dialog to the panel background, limited by the screen size, and moves it down by half the action bar height.
	 */
	private void checkDialogSize() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();
		lp.copyFrom(getWindow().getAttributes());
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		// With inJustDecodeBounds, decodeResource only fills in the image size and options,
		// without loading pixels.
		opts.inJustDecodeBounds = true;
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg, opts);
		} else {
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.oobe_pannel_bg_l, opts);
		}

		// The decoded size is multiplied by the target density and divided by the source density
		// using integer math: a width of 600 with densities 480 and 320 gives 900.
		lp.width = opts.outWidth*opts.inTargetDensity/opts.inDensity;
		lp.height = opts.outHeight*opts.inTargetDensity/opts.inDensity;
		DisplayInfoBean mInfoBean = ViewUtil.getDisplayInfo(getWindow().getWindowManager().getDefaultDisplay(), getContext());
		// If the current orientation matches the one in the display info, the raw width and height
		// are used as they are; otherwise they are swapped.
		int srcWidth = getContext().getResources().getConfiguration().orientation == mInfoBean.mOrientation ? mInfoBean.mRawWidthByPix:mInfoBean.mRawHeightByPix;
		int srcHeight = getContext().getResources().getConfiguration().orientation == mInfoBean.mOrientation ? mInfoBean.mRawHeightByPix:mInfoBean.mRawWidthByPix;
		srcHeight -= mInfoBean.mStatusBarHeight;
		// The width limit removes the margin from both sides; the height limit removes the status
		// bar, action bar and shadow heights.
		int maxPanelWidth = (int) (srcWidth - 2*getContext().getResources().getDimension(R.dimen.server_list_margin_left));
		int maxPanelHeight = (int) (srcHeight - getContext().getResources().getDimension(R.dimen.action_bar_size) 
				- getContext().getResources().getDimension(R.dimen.title_footer_shadow));
		// Each side is clamped on its own: with a limit of 1000, 900 stays 900 and 1200 becomes
		// 1000.
		lp.width = lp.width > maxPanelWidth ?maxPanelWidth:lp.width;
		lp.height = lp.height > maxPanelHeight ?maxPanelHeight:lp.height;
		// An action_bar_size of 56 pixels gives a downward shift of 28.
		int	offset = (int) getContext().getResources().getDimension(R.dimen.action_bar_size)/2;
		lp.y= mYOffset+ offset;
		getWindow().setAttributes(lp);
	}

}
