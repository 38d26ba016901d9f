/*
 * Shows the subscription plans, yearly or monthly, with prices and current subscription state
 * taken from IapViewModel LiveData, and starts a purchase for the chosen plan. The SKU last sent
 * to purchase is kept in selectedSku, which survives recreation through the saved state bundle.
 * Purchase results from the view model are matched against that SKU to pick a failure dialog, and
 * those dialogs can retry the purchase with it. A price-increase listener on the shared
 * PurchaseViewModel is registered in onStart and removed in onStop, and it hands UI work to
 * PriceAlertRunnable.
 */
package com.galsario.remote.iap.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.businfo.SkuMode;
import app.license.ExpiryStatus;
import resources.AppResourceIds;
import app.ui.binding.SubscriptionBinding;

import com.galsario.remote.AppResources;
import com.galsario.remote.PurchaseViewModel;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.PriceAlertBean;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.iap.common.Feature.FeatureItem;
import com.galsario.remote.iap.viewmodel.IapViewModel;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IAPPlanFragment extends Fragment implements View.OnClickListener {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");

    /**
     * Package-private so PriceAlertRunnable can reach the alert view. It is set in onCreateView,
     * so it must not be used before the view exists.
     */
    SubscriptionBinding binding;

    private IapViewModel viewModel;

    private AppPreferences preferences = null;

    /**
     * Registered with observeForever, so it is not tied to a lifecycle and depends on onStop to
     * remove it. A positive stored timeout replaces the bean's price increase time; for example, a
     * timeout of 0 keeps the bean's own value. The alert is only shown when the bean then reports
     * itself valid.
     */
    private final Observer<PriceAlertBean> priceAlertListener = (priceAlertBean) -> {
        long priceIncreaseTime = preferences.getTimeoutValue();
        if (priceIncreaseTime > 0) {
            priceAlertBean.setPriceIncreaseTime(priceIncreaseTime);
        }

        if (priceAlertBean.isPriceAlertValid()) {
            getActivity().runOnUiThread(new PriceAlertRunnable(this, priceAlertBean));
        }
    };

    /**
     * Each dialog tag is looked up before showing, so a dialog whose tag is already in the
     * fragment manager is not shown a second time.
     */
    private final String failedDialogTag = "FAILED_DIALOG";
    private final String uploadFailedDialogTag = "UPLOAD_FAILED_DIALOG";
    private final String notSupportDialogTag = "NOT_SUPPORT_DIALOG";
    private final String stbWarningDialogTag = "STBSubscriptionWarningDialog";
    /**
     * This is the SKU of the most recent purchase attempt. SkuMode results are only acted on when
     * they match it, and the retry buttons purchase it again.
     */
    private String selectedSku;
    /**
     * This stays null until the status observer reports status 0 or 1, so taps on googlePlaySub
     * before then do nothing.
     */
    private Uri linkUri;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The key is the class simple name, the same key onSaveInstanceState writes. The value
            // is only present when a SKU had been chosen.
            String key = IAPPlanFragment.class.getSimpleName();
            if (savedInstanceState.containsKey(key)) {
                selectedSku = savedInstanceState.getString(key);
            }
        }

        viewModel = new ViewModelProvider(this)
                .get(IapViewModel.class);

        // priceAlertListener reads these preferences, so they must be set here before onStart
        // registers that listener.
        preferences = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = SubscriptionBinding.inflate(inflater, container, false);

        NestedScrollView view = binding.getRoot();
        // Observers are bound to the view lifecycle owner, so they are attached after binding
        // exists and are dropped with the view.
        observeViewModel();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null SKU is not saved, which is why onCreate checks containsKey before
        // reading it.
        if (!StringUtils.isEmpty(selectedSku)) {
            String key = IAPPlanFragment.class.getSimpleName();
            outState.putString(key, selectedSku);
        }
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        // Loading restarts on every start and is cancelled in onStop, so the two calls are kept in
        // pairs.
        viewModel.loadIapInfo();

        // listen for price alert updates
        PurchaseViewModel.getInstance().get().observeForever(priceAlertListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.cancelLoading();

        // remove price alert listener
        final PurchaseViewModel purchaseViewModel = PurchaseViewModel.getInstance();
        // This must mirror the observeForever call in onStart; otherwise the singleton's LiveData
        // would keep calling into a stopped fragment.
        purchaseViewModel.get().removeObserver(priceAlertListener);
    }

    @Override
    public void onClick(View view) {
        int r_id = view.getId();
        // The two plan views act as a radio pair with exactly one selected. The subscribe branch
        // only checks the yearly view, so monthly is bought whenever yearly is not selected.
        if (r_id == AppResources.Id.aapYearly) {
            binding.aapYearly.setSelected(true);
            binding.aapMonthly.setSelected(false);
        } else if (r_id == AppResources.Id.aapMonthly) {
            binding.aapMonthly.setSelected(true);
            binding.aapYearly.setSelected(false);
        } else if (r_id == AppResources.Id.doSubscribe) {
            FeatureItem aapItem = binding.aapYearly.isSelected() ? viewModel.getAapYearlyItem() : viewModel.getAapMonthItem();
            // The SKU is recorded before any dialog, so the warning dialog's positive button and
            // any later SkuMode result use this plan.
            selectedSku = aapItem.productName;
            // Accounts entitled to either team get a warning first, and the purchase only starts
            // if its positive button is pressed.
            if (FeatureViewModel.getInstance().getFeatureSet().isTeamEntitled("business_team") || FeatureViewModel.getInstance().getFeatureSet().isTeamEntitled("support_team")) {
                showStbSubscriptionWarningDialog();
            } else {
                this.viewModel.purchase(this.getActivity(), aapItem.productName);
            }
        } else if (r_id == AppResources.Id.googlePlaySub) {
            if (linkUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
                // With NO_HISTORY, the opened page is not kept in the back stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    logger.error("startActivity error :\n", e);
                }
            }
        }
    }

    private void observeViewModel() {
        // Yearly starts selected, so a subscribe tap with no plan choice buys the yearly item.
        binding.aapYearly.setSelected(true);
        binding.aapYearly.setOnClickListener(this);
        binding.aapMonthly.setOnClickListener(this);
        binding.doSubscribe.setOnClickListener(this);

        // The underline flag is OR-ed in so the view's other paint flags are kept.
        binding.googlePlaySub.setPaintFlags(binding.googlePlaySub.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.googlePlaySub.setOnClickListener(this);

        viewModel.getAapMonthItemLiveData().observe(getViewLifecycleOwner(), new Observer<FeatureItem>() {
            @Override
            public void onChanged(FeatureItem featureItem) {
                logger.trace("");
                if (featureItem != null) {
                    // A price of zero or less leaves the existing text in place, so an item that
                    // has not loaded a price yet does not overwrite the layout.
                    if (Float.compare(featureItem.getPrice(), 0.0F) > 0) {
                        binding.aapMonthlyPrice.setText(featureItem.getFormatPrice());
                    }
                }
            }
        });

        viewModel.getAapYearlyItemLiveData().observe(getViewLifecycleOwner(), new Observer<FeatureItem>() {
            @Override
            public void onChanged(FeatureItem featureItem) {
                logger.trace("");
                if (featureItem != null) {
                    if (Float.compare(featureItem.getPrice(), 0.0F) > 0) {
                        binding.aapYearlyPrice.setText(featureItem.getFormatPrice());
                        // The per-month figure is derived from the yearly price by IapViewModel,
                        // not taken from the monthly item.
                        String pricePerMonth = IapViewModel.formatMonthlyPrice(getContext(), featureItem.getPrice());
                        binding.aapYearlyPricePerMonth.setText(pricePerMonth);
                    }
                }
            }
        });

        viewModel.getAapStatusLiveData().observe(getViewLifecycleOwner(), new Observer<ExpiryStatus>() {
            @Override
            public void onChanged(ExpiryStatus aapPurchaseStatus) {
                logger.trace("");

                // With no status, the fragment shows the purchase controls and hides the
                // subscribed info, the same as an unsubscribed user.
                if (aapPurchaseStatus == null) {
                    binding.doSubscribe.setVisibility(View.VISIBLE);
                    binding.iapProductLayout.setVisibility(View.VISIBLE);
                    binding.subscribedInfoLayout.setVisibility(View.GONE);
                    return;
                }

                int status = aapPurchaseStatus.getStatus();
                String statusText = aapPurchaseStatus.getStatusText();
                String expiredDate = aapPurchaseStatus.getExpiredDate();

                // Status 0 shows the purchase controls, the expiry hint and the link from string
                // z6. Status 1 shows subscribed info with its date and builds the y6 link around
                // the app's package name. Status 3 hides the product list and image and shows the
                // status text, leaving the other views as they were. Any other status changes
                // nothing.
                switch (status) {
                    case 0:
                        binding.doSubscribe.setVisibility(View.VISIBLE);
                        binding.iapProductLayout.setVisibility(View.VISIBLE);
                        binding.subscribedInfoLayout.setVisibility(View.GONE);
                        binding.expiredHintView.setVisibility(View.VISIBLE);
                        binding.expiredHintView.setText(expiredDate);
                        binding.googlePlaySub.setVisibility(View.VISIBLE);
                        linkUri = Uri.parse(IAPPlanFragment.this.getString(AppResources.StringIds.z6));
                        break;
                    case 1:
                        binding.doSubscribe.setVisibility(View.GONE);
                        binding.iapProductLayout.setVisibility(View.GONE);
                        binding.subscribedInfoLayout.setVisibility(View.VISIBLE);
                        binding.subscribedStatus.setText(statusText);
                        binding.expiredDate.setText(expiredDate);
                        binding.expiredHintView.setVisibility(View.GONE);
                        binding.googlePlaySub.setVisibility(View.VISIBLE);
                        binding.subscribedImage.setVisibility(View.VISIBLE);
                        String packageName = IAPPlanFragment.this.getActivity().getPackageName();
                        linkUri = Uri.parse(IAPPlanFragment.this.getString(AppResources.StringIds.y6, packageName));
                        break;
                    case 3:
                        binding.iapProductLayout.setVisibility(View.GONE);
                        binding.subscribedImage.setVisibility(View.GONE);
                        binding.subscribedStatus.setText(statusText);
                        binding.expiredHintView.setVisibility(View.GONE);
                        break;
                }
            }
        });

        this.viewModel.getSkuLiveData().observe(getViewLifecycleOwner(), new Observer<SkuMode>() {
            @Override
            public void onChanged(SkuMode bean) {
                // When no purchase has been attempted, selectedSku is null, equals returns false,
                // and no dialog appears. Mode 1 offers a purchase retry, mode 3 offers to restore
                // purchases, mode 4 only informs, and any other mode is ignored.
                if (bean.sku.equals(selectedSku)) {
                    if (bean.mode == 1) {
                        showFailedDialog();
                    } else if (bean.mode == 3) {
                        showUploadFailedDialog();
                    } else if (bean.mode == 4) {
                        showNotSupportDialog();
                    }
                }
            }
        });
        // This makes links inside the description text clickable.
        binding.aapDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();
        // The banner appears only when galsario_freemium is on and anywhere_access is off.
        if (featureManager.isFeatureEnabled("galsario_freemium") && !featureManager.isFeatureEnabled("anywhere_access")) {
            binding.upsellTopBanner.setVisibility(View.VISIBLE);
        } else {
            binding.upsellTopBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The tag check guards against duplicate dialogs. executePendingTransactions commits the show
     * at once, so an immediate second call already finds the tag. Any exception while showing is
     * logged instead of crashing.
     */
    private void showStbSubscriptionWarningDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment existedDialog = (DialogFragment) fragmentManager.findFragmentByTag(stbWarningDialogTag);
            if (existedDialog == null) {
                new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.yh))
                        .setMessage(getString(AppResources.StringIds.C1))
                        .setPositiveButton(getString(AppResourceIds.Style.G1), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This uses selectedSku, which onClick set before opening the
                                // dialog.
                                viewModel.purchase(getActivity(), selectedSku);
                            }
                        })
                        .setNegativeButton(getString(AppResourceIds.Style.I), null)
                        .setCancelable(true)
                        .create()
                        .show(fragmentManager, stbWarningDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showSTBSubscriptionWarningDialog exception:\n", e);
        }
    }

    private void showFailedDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment existedDialog = (DialogFragment) fragmentManager.findFragmentByTag(failedDialogTag);
            if (existedDialog == null) {
                new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.Y))
                        .setMessage(getString(AppResources.StringIds.Z))
                        .setPositiveButton(getString(AppResourceIds.Style.G1), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button retries the purchase with the same SKU that
                                // failed.
                                viewModel.purchase(getActivity(), selectedSku);
                            }
                        })
                        .setNegativeButton(getString(AppResourceIds.Style.I), null)
                        .setCancelable(true)
                        .create()
                        .show(fragmentManager, failedDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showFailedDialog exception:\n", e);
        }
    }

    private void showUploadFailedDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment existedDialog = (DialogFragment) fragmentManager.findFragmentByTag(uploadFailedDialogTag);
            if (existedDialog == null) {
                new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.Y))
                        .setMessage(getString(AppResources.StringIds.hj))
                        .setPositiveButton(getString(AppResourceIds.Style.G1), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the purchase failure dialog, this one retries by
                                // restoring purchases rather than buying again.
                                viewModel.restorePurchases();
                            }
                        })
                        .setNegativeButton(getString(AppResourceIds.Style.I), null)
                        .setCancelable(true)
                        .create()
                        .show(fragmentManager, uploadFailedDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showUploadFailedDialog exception:\n", e);
        }
    }

    private void showNotSupportDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment existedDialog = (DialogFragment) fragmentManager.findFragmentByTag(notSupportDialogTag);
            if (existedDialog == null) {
                new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.Y))
                        .setMessage(getString(AppResources.StringIds.a0))
                        .setPositiveButton(getString(AppResourceIds.Style.G1), new DialogInterface.OnClickListener() {
                            // The positive button only dismisses the dialog; no further action
                            // follows.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton(getString(AppResourceIds.Style.I), null)
                        .setCancelable(true)
                        .create()
                        .show(fragmentManager, notSupportDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showNotSupportDialog exception:\n", e);
        }
    }

}
