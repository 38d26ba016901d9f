/*
 * Drives the subscription screen, which shows the yearly plan price, the current subscription
 * state and the purchase flow. It observes three view-model LiveData streams: the plan item, which
 * sets the price texts; the expiry status, which switches between the purchase layout and the
 * subscribed-info layout and chooses the URI for the store link; and the purchase results, which
 * open error dialogs. A purchase starts from the subscribe button and passes through either one
 * confirmation dialog or a warning dialog followed by the confirmation dialog. The chosen product
 * id is kept across recreation so that results arriving later still match it. Loading runs between
 * onStart and onStop.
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.SubscriptionBinding2;
import app.businfo.SkuMode;
import common.CommonResources;
import app.license.ExpiryStatus;

import com.galsario.remote.AppResources;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.iap.common.Feature;
import com.galsario.remote.iap.viewmodel.IapViewModel;
import com.galsario.remote.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseFragment extends Fragment implements View.OnClickListener {
    private final Logger logger = LoggerFactory.getLogger("ST-IAP");

    private SubscriptionBinding2 binding;
    private IapViewModel viewModel;

    /**
     * Product id of the purchase in progress. Purchase-result events are matched against it, the
     * failed dialog retries with it, and it is saved in the instance state bundle under the
     * class's simple name.
     */
    private String selectedProductId;
    /**
     * Set by the status observer only for status 1 or 0. While it is null, the store link click
     * does nothing.
     */
    private Uri actionUri;

    private static final String purchaseDialogTag = "PurchaseConfirmTag";
    // Dialog tag
    private final String failedDialogTag = "FAILED_DIALOG";
    private final String uploadFailedDialogTag = "UPLOAD_FAILED_DIALOG";
    private final String notSupportDialogTag = "NOT_SUPPORT_DIALOG";
    private final String subscriptionDialogTag = "STBSubscriptionWarningDialog";

    /**
     * Looking up the tag first prevents a second copy when failures repeat.
     * executePendingTransactions commits the show at once, so a call made right afterwards finds
     * the dialog by its tag. The positive button retries the purchase with the remembered product
     * id.
     */
    private void showFailedDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(failedDialogTag);
            if (dialogFragment == null) {
                final CommonDialog.Builder dialogBuilder = new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.iap_error_title))
                        .setMessage(getString(AppResources.StringIds.iap_purchase_failed_message))
                        .setPositiveButton(getString(CommonResources.StringIds.dialog_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewModel.purchase(getActivity(), selectedProductId);
                            }
                        })
                        .setNegativeButton(getString(CommonResources.StringIds.dialog_negative), null)
                        .setCancelable(true);

                final DialogFragment downloadDialog = dialogBuilder.create();
                downloadDialog.show(fragmentManager, failedDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showFailedDialog exception:\n", e);
        }
    }

    /**
     * The positive listener is empty, so either button only closes the dialog.
     */
    private void showNotSupportDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(notSupportDialogTag);
            if (dialogFragment == null) {
                final CommonDialog.Builder dialogBuilder = new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.iap_error_title))
                        .setMessage(getString(AppResources.StringIds.iap_not_support_message))
                        .setPositiveButton(getString(CommonResources.StringIds.dialog_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton(getString(CommonResources.StringIds.dialog_negative), null)
                        .setCancelable(true);

                final DialogFragment downloadDialog = dialogBuilder.create();
                downloadDialog.show(fragmentManager, notSupportDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showUploadFailedDialog exception:\n", e);
        }
    }

    /**
     * This dialog is created only when no dialog with this tag exists yet. On confirm, the yearly
     * item's product name is stored as the selected id before purchase is called, so the result
     * events for that sku pass the filter in the purchase-result observer.
     */
    private void showPurchaseConfirmDialog(String message) {
        final FragmentManager fragmentManager = getParentFragmentManager();

        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(purchaseDialogTag);

        if (dialogFragment == null) {
            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder()
                    .setMessage(message)
                    .setPositiveButton(getString(CommonResources.StringIds.dialog_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Feature.FeatureItem featureItem = viewModel.getPpYearlyItem();
                            selectedProductId = featureItem.productName;
                            viewModel.purchase(getActivity(), featureItem.productName);
                        }
                    })
                    .setNegativeButton(getString(AppResources.StringIds.iap_purchase_confirm_cancel), null)
                    .setCancelable(true);

            final DialogFragment dialog = dialogBuilder.create();
            try {
                dialog.show(fragmentManager, purchaseDialogTag);

            } catch (Exception e) {
                logger.error("show PurchaseConfirmDialog error :\n", e);
            }
        }
    }

    /**
     * Confirming this warning opens the regular purchase confirmation, so the user accepts two
     * dialogs before the purchase starts.
     */
    private void showSubscriptionWarningDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(subscriptionDialogTag);
            if (dialogFragment == null) {
                final CommonDialog.Builder dialogBuilder = new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.iap_subscription_warning_title))
                        .setMessage(getString(AppResources.StringIds.iap_subscription_warning_message))
                        .setPositiveButton(getString(CommonResources.StringIds.dialog_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPurchaseConfirmDialog(getString(AppResources.StringIds.iap_purchase_confirm_message));
                            }
                        })
                        .setNegativeButton(getString(CommonResources.StringIds.dialog_negative), null)
                        .setCancelable(true);

                final DialogFragment downloadDialog = dialogBuilder.create();
                downloadDialog.show(fragmentManager, subscriptionDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showUploadFailedDialog exception:\n", e);
        }
    }

    /**
     * The positive button asks the view model to restore purchases instead of retrying the
     * purchase itself.
     */
    private void showUploadFailedDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(uploadFailedDialogTag);
            if (dialogFragment == null) {
                final CommonDialog.Builder dialogBuilder = new CommonDialog.Builder()
                        .setTitle(getString(AppResources.StringIds.iap_error_title))
                        .setMessage(getString(AppResources.StringIds.iap_upload_failed_message))
                        .setPositiveButton(getString(CommonResources.StringIds.dialog_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                viewModel.restorePurchases();
                            }
                        })
                        .setNegativeButton(getString(CommonResources.StringIds.dialog_negative), null)
                        .setCancelable(true);

                final DialogFragment downloadDialog = dialogBuilder.create();
                downloadDialog.show(fragmentManager, uploadFailedDialogTag);
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showUploadFailedDialog exception:\n", e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from a fragment-scoped provider, so the instance survives
        // configuration changes together with the restored product id.
        viewModel = new ViewModelProvider(this).get(IapViewModel.class);

        // The bundle is null on the first creation. Afterwards the key is present only if a
        // non-empty id was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PurchaseFragment.class.getSimpleName())) {
                this.selectedProductId = savedInstanceState.getString(PurchaseFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Wires both click targets and registers three observers on the view lifecycle. It needs the
     * binding, so it must run after inflation.
     */
    void setupObservers() {
        binding.doSubscribe.setOnClickListener(this);
        binding.googlePlaySub.setPaintFlags(binding.googlePlaySub.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.googlePlaySub.setOnClickListener(this);

        final Observer<Feature.FeatureItem> ePlanMonthlyItemObserver = new Observer<Feature.FeatureItem>() {
            @Override
            public void onChanged(Feature.FeatureItem item) {
                logger.trace("");
                // Float.compare(...) > 0 leaves the texts unchanged for a null item or a
                // non-positive price. For example, a price of 0.0 compares as 0 and is skipped, so
                // no zero price is shown.
                if (item != null && Float.compare(item.getPrice(), 0) > 0) {
                    binding.ppTitle.setText(item.getFormatPrice());

                    binding.ppYearlyPrice.setText(IapViewModel.formatMonthlyPrice(getContext(), item.getPrice()));
                }
            }
        };

        viewModel.getPpYearlyItemLiveData().observe(getViewLifecycleOwner(), ePlanMonthlyItemObserver);

        final Observer<ExpiryStatus> ePlanStatusObserver = new Observer<ExpiryStatus>() {
            @Override
            public void onChanged(@Nullable ExpiryStatus iapPurchaseStatus) {
                logger.trace("");
                // With no status yet, the purchase controls are shown and the subscribed panel is
                // hidden.
                if (iapPurchaseStatus == null) {
                    binding.doSubscribe.setVisibility(View.VISIBLE);
                    binding.iapProductLayout.setVisibility(View.VISIBLE);
                    binding.subscribedInfoLayout.setVisibility(View.GONE);
                    return;
                }

                int status = iapPurchaseStatus.getStatus();
                String statusText = iapPurchaseStatus.getStatusText();
                String expiredDate = iapPurchaseStatus.getExpiredDate();
                switch (status) {
                    case 1:
                        binding.doSubscribe.setVisibility(View.GONE);
                        binding.iapProductLayout.setVisibility(View.GONE);
                        binding.subscribedInfoLayout.setVisibility(View.VISIBLE);
                        binding.subscribedStatus.setText(statusText);
                        binding.expiredDate.setText(expiredDate);
                        binding.expiredHintView.setVisibility(View.GONE);

                        binding.subscribedImage.setVisibility(View.VISIBLE);

                        binding.googlePlaySub.setVisibility(View.VISIBLE);
                        // The manage-subscription URI is built by formatting the resource with
                        // this app's package name.
                        actionUri = Uri.parse(getString(AppResources.StringIds.iap_manage_subscription_uri, getActivity().getPackageName()));
                        break;
                    case 3:
                        // This case changes only these views. doSubscribe and subscribedInfoLayout
                        // keep whatever state an earlier status left them in.
                        binding.iapProductLayout.setVisibility(View.GONE);
                        binding.subscribedImage.setVisibility(View.GONE);
                        binding.subscribedStatus.setText(statusText);
                        binding.expiredHintView.setVisibility(View.GONE);
                        break;
                    // The purchase controls come back and the expiry hint shows the date text. The
                    // store link switches to the general subscription URI.
                    case 0:
                        binding.doSubscribe.setVisibility(View.VISIBLE);
                        binding.iapProductLayout.setVisibility(View.VISIBLE);
                        binding.subscribedInfoLayout.setVisibility(View.GONE);
                        binding.expiredHintView.setVisibility(View.VISIBLE);
                        binding.expiredHintView.setText(expiredDate);

                        binding.googlePlaySub.setVisibility(View.VISIBLE);
                        actionUri = Uri.parse(getString(AppResources.StringIds.iap_subscription_uri));
                        break;
                }
            }
        };
        viewModel.getPpStatusLiveData().observe(getViewLifecycleOwner(), ePlanStatusObserver);

        final Observer<SkuMode> purchaseModeObserver = new Observer<SkuMode>() {
            @Override
            public void onChanged(SkuMode mode) {
                // Only events for the product this screen started are handled, so with no selected
                // id nothing matches. Modes 1, 3 and 4 each open their own dialog, and any other
                // mode is ignored.
                if (mode.sku.equals(selectedProductId)) {
                    switch (mode.mode) {
                        case 1:
                            showFailedDialog();
                            break;
                        case 3:
                            showUploadFailedDialog();
                            break;
                        case 4:
                            showNotSupportDialog();
                            break;
                    }
                }
            }
        };
        viewModel.getSkuLiveData().observe(getViewLifecycleOwner(), purchaseModeObserver);

        // LinkMovementMethod makes the links in the description text respond to taps.
        binding.ppDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SubscriptionBinding2.inflate(inflater, container, false);

        View view = binding.getRoot();
        setupObservers();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null id is not saved, so onCreate then finds no key and leaves the field
        // null.
        if (!StringUtils.isEmpty(selectedProductId)) {
            outState.putString(PurchaseFragment.class.getSimpleName(), selectedProductId);
        }
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        // Loading starts in onStart and is cancelled in onStop, so it runs only while the fragment
        // is started.
        viewModel.loadIapInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.cancelLoading();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == AppResources.Id.do_subscribe) {
            // The confirmation opens directly only when both the business_team and support_team
            // features are disabled. If either one is enabled, the warning dialog is shown first.
            if (!FeatureViewModel.getInstance().getFeatureSet().isFeatureEnabled("business_team")
                    && !FeatureViewModel.getInstance().getFeatureSet().isFeatureEnabled("support_team")) {

                showPurchaseConfirmDialog(getString(AppResources.StringIds.iap_purchase_confirm_message));

            } else {
                showSubscriptionWarningDialog();
            }
        } else if (viewId == AppResources.Id.google_play_sub) {

            // actionUri stays null until a status of 1 or 0 has arrived, and until then tapping
            // the link does nothing.
            if (actionUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, actionUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    logger.error("startActivity error :\n", e);
                }
            }
        }
    }
}
