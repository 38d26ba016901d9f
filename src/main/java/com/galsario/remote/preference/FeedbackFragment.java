/*
 * Feedback form that gathers four ratings and free text, then mails them with an optional
 * attachment. Radio-group listeners store 8, 6 or 4 for each category, and Send asks
 * FeedbackViewModel to prepare an attachment in the cache directory. resultObserver follows
 * attachmentResult: LOADING shows a progress dialog and other statuses hide it. A fresh SUCCESS
 * reports a tracking entry, builds the mail body from the account, app version, device, language
 * and ratings, and hands it to EmailHelper. The view model is created in setupListeners during
 * onCreateView and released in onDestroy.
 */
package com.galsario.remote.preference;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import resources.AppResourceIds;
import app.ui.binding.FeedbackFormBinding;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.EmailHelper;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.mail.Resource;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;

import feedback.FeedbackViewModel;
import feedback.FeedbackViewModelFactory;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackFragment extends androidx.fragment.app.Fragment {
    public static final String TAG = "FeedbackFragment";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    /**
     * Created in setupListeners, so it stays null until a view has been built; onDestroy checks
     * for that.
     */
    private FeedbackViewModel viewModel;
    // Result already held by the view model when this view started observing.
    private Resource<String> handledResult;
    private FeedbackFormBinding binding;

    /**
     * Each rating holds a RatingLevel score, or null while its group has never been checked; only
     * overallRating gets a default.
     */
    private Integer overallRating;
    private Integer performanceRating;
    private Integer qualityRating;
    private Integer connectionRating;

    /**
     * Scores written for the three radio choices; the same scale applies to every category.
     */
    private enum RatingLevel {
        GOOD_LEVEL(8),
        FAIR_LEVEL(6),
        BAD_LEVEL(4);
        public final int level;

        RatingLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Closes the dialog fragment with the given tag if one is present. Errors are swallowed, such
     * as the IllegalStateException from a fragment with no parent manager, so the observer keeps
     * running.
     */
    private void dismissDialog(String tag) {
        LOG.trace("tag:{}", tag);
        try {
            final androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private final Observer<Resource<String>> resultObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> value) {
            // The default branch covers every status other than LOADING and SUCCESS and hides the
            // progress dialog. Case order does not matter in a Java switch.
            switch (value.status) {
                default:
                    dismissDialog("ProgressDialogFragment");
                    break;
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    dismissDialog("ProgressDialogFragment");
                    // Identity check: LiveData hands a SUCCESS that was already stored when this
                    // view subscribed to the new observer. Skipping it keeps one result from
                    // sending a second mail after the view is rebuilt.
                    if (value == handledResult) {
                        break;
                    }
                    //send report mail
                    TrackingHelper.report(TrackingEntryFactory.createBaseEntry().setOptionLevel(overallRating)
                            .setUiMode(performanceRating)
                            .setVideoQuality(qualityRating)
                            .setReconnectCount(connectionRating));
                    // The ratings have just been reported to tracking. The body below is built
                    // line by line, each format string filled with one value and followed by a
                    // newline.
                    final String mailTitle = getString(AppResources.StringIds.feedbackMailSubject);
                    StringBuilder mailContent = new StringBuilder();
                    String accountName = "";
                    // Any failure to get the account, such as a null context or a null account,
                    // leaves the name empty.
                    try {
                        final AccountItem accountItem = ((RemoteApp) getContext().getApplicationContext()).getAccount();
                        accountName = accountItem.accountId;
                    } catch (Exception e) {
                    }
                    // accountId itself may be null, and String.format would print "null" for it.
                    if (accountName == null) {
                        accountName = "";
                    }
                    mailContent.append(String.format(getString(AppResourceIds.Style.accountFormat), accountName));
                    mailContent.append("\n");
                    // This placeholder is kept when the package lookup fails.
                    String appVersion = "*e.g. Galsario  v*.*.*.*";
                    try {
                        final PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                        appVersion = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    mailContent.append(String.format(getString(AppResourceIds.Style.versionFormat), appVersion));
                    mailContent.append("\n");
                    // Takes the shape "MANUFACTURER MODEL/RELEASE PRODUCT (DEVICE - HARDWARE)",
                    // with each Build field substituted.
                    final String deviceInfo = android.os.Build.MANUFACTURER + " " +
                            android.os.Build.MODEL + "/" +
                            android.os.Build.VERSION.RELEASE + " " +
                            android.os.Build.PRODUCT + " (" +
                            android.os.Build.DEVICE + " - " +
                            Build.HARDWARE + ")";
                    mailContent.append(String.format(getString(AppResourceIds.Style.deviceFormat), deviceInfo));
                    mailContent.append("\n");
                    mailContent.append(String.format(getString(AppResourceIds.Style.languageFormat), Locale.getDefault().getLanguage()));
                    mailContent.append("\n");
                    mailContent.append("---------------------------------------------");
                    mailContent.append("\n");
                    // Unrated categories print as empty through valueOrEmpty. For example,
                    // choosing only Good overall gives "8" followed by three blanks.
                    mailContent.append(String.format(getString(AppResources.StringIds.overallRatingFormat), valueOrEmpty(overallRating)));
                    mailContent.append("\n");
                    mailContent.append(String.format(getString(AppResources.StringIds.performanceRatingFormat), valueOrEmpty(performanceRating)));
                    mailContent.append("\n");
                    mailContent.append(String.format(getString(AppResources.StringIds.qualityRatingFormat), valueOrEmpty(qualityRating)));
                    mailContent.append("\n");
                    mailContent.append(String.format(getString(AppResources.StringIds.connectionRatingFormat), valueOrEmpty(connectionRating)));
                    mailContent.append("\n");
                    mailContent.append(getString(AppResources.StringIds.commentsLabel));
                    mailContent.append("\n");
                    // The comments label is always written, but the typed text is appended only
                    // when it is non-empty.
                    if (!TextUtils.isEmpty(binding.moreInput.getText().toString())) {
                        mailContent.append(binding.moreInput.getText().toString());
                    }
                    // An empty data path means no attachment, and null is passed instead of a
                    // File.
                    EmailHelper.sendEmail(getActivity(), mailContent.toString(), false, mailTitle, TextUtils.isEmpty(value.data) ? null : new File(value.data));
                    break;
            }
        }
    };

    /**
     * Turns a possibly null rating into text: null gives "" and 8 gives "8".
     */
    public static String valueOrEmpty(Object o) {
        if (o == null) {
            return "";
        }
        return o.toString();
    }

    private void setupListeners() {
        // Each listener maps the three button ids of its group to RatingLevel scores. Any other
        // id, such as -1 after the check is cleared, leaves the stored rating unchanged.
        binding.overallRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == AppResources.Id.overallGood) {
                overallRating = RatingLevel.GOOD_LEVEL.level;
            } else if (checkedId == AppResources.Id.overallFair) {
                overallRating = RatingLevel.FAIR_LEVEL.level;
            } else if (checkedId == AppResources.Id.overallBad) {
                overallRating = RatingLevel.BAD_LEVEL.level;
            }
        });
        binding.uiRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == AppResources.Id.performanceGood) {
                performanceRating = RatingLevel.GOOD_LEVEL.level;
            } else if (checkedId == AppResources.Id.performanceFair) {
                performanceRating = RatingLevel.FAIR_LEVEL.level;
            } else if (checkedId == AppResources.Id.performanceBad) {
                performanceRating = RatingLevel.BAD_LEVEL.level;
            }
        });

        // The rc group fills connectionRating and the vq group fills qualityRating.
        binding.rcRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == AppResources.Id.connectionGood) {
                connectionRating = RatingLevel.GOOD_LEVEL.level;
            } else if (checkedId == AppResources.Id.connectionFair) {
                connectionRating = RatingLevel.FAIR_LEVEL.level;
            } else if (checkedId == AppResources.Id.connectionBad) {
                connectionRating = RatingLevel.BAD_LEVEL.level;
            }
        });
        binding.vqRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == AppResources.Id.qualityGood) {
                qualityRating = RatingLevel.GOOD_LEVEL.level;
            } else if (checkedId == AppResources.Id.qualityFair) {
                qualityRating = RatingLevel.FAIR_LEVEL.level;
            } else if (checkedId == AppResources.Id.qualityBad) {
                qualityRating = RatingLevel.BAD_LEVEL.level;
            }
        });
        // Send only starts attachment loading; resultObserver composes the mail later, when the
        // load succeeds. The application context must be an AppComponent for the cache-directory
        // lookup.
        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadAttachment(((AppComponent) getContext().getApplicationContext()).getCacheDir());
            }
        });
        binding.useBetaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before opening the beta page; the negative button only closes the dialog.
                new AlertDialog.Builder(getActivity(), AppResourceIds.Theme.dialogTheme)
                        .setTitle(getString(AppResources.StringIds.betaDialogTitle))
                        .setMessage(getString(AppResources.StringIds.betaDialogMessage))
                        .setPositiveButton(getString(AppResources.StringIds.betaDialogConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(AppResources.StringIds.betaUrl)));
                                // NO_HISTORY keeps the launched activity out of the task history
                                // once the user leaves it, and NO_USER_ACTION suppresses the
                                // user-leaving callback on the current activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                // When no app can view the URL, the failure is logged and the
                                // dialog simply closes.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ie) {
                                    LOG.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", ie);
                                }
                            }
                        })
                        .setNegativeButton(getString(AppResources.StringIds.betaDialogCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        });

        // Scoped to this fragment, so the same view model and its last result survive view
        // recreation while the fragment lives.
        viewModel = new ViewModelProvider(this,
                new FeedbackViewModelFactory())
                .get(FeedbackViewModel.class);
        // Read before the observer is registered; resultObserver compares incoming values against
        // this exact object.
        handledResult = viewModel.attachmentResult.getValue();
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // never touches a stale binding.
        viewModel.attachmentResult.observe(getViewLifecycleOwner(), resultObserver);
        // With no result yet, any progress dialog still registered under the tag is closed so it
        // does not linger.
        if (viewModel.attachmentResult.getValue() == null) {
            dismissDialog("ProgressDialogFragment");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before setupListeners, which wires its views and creates the view
        // model.
        binding = FeedbackFormBinding.inflate(inflater, container, false);
        setupListeners();
        binding.useBetaText.setPaintFlags(binding.useBetaText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Overall defaults to Good once the listeners are attached; the other three ratings stay
        // null until chosen.
        overallRating = RatingLevel.GOOD_LEVEL.level;
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // viewModel is null when no view was ever created.
        if (viewModel != null) {
            viewModel.release();
        }
        super.onDestroy();
    }

    public void showProgressDialog() {
        LOG.trace("");
        // Nothing is shown without an attached activity.
        if (getActivity() != null) {
            try {
                final androidx.fragment.app.FragmentManager fm = getParentFragmentManager();
                final DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
                // Repeated LOADING updates reuse the dialog already under this tag instead of
                // stacking another.
                if (dialogFragment != null) {
                    LOG.trace("still show, go skip");
                    return;
                }
                ProgressDialogFragment.newInstance(new ProgressDialogFragment.ProgressInfo.ProgressInfoBuilder()
                        .setMessage(getString(AppResources.StringIds.progressMessage))
                        .setCancelable(false)
                        .build()).show(fm, "ProgressDialogFragment");
                // Commits now so the next lookup by tag sees the dialog. Exceptions are ignored,
                // such as the one from showing after state is saved.
                fm.executePendingTransactions();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");
        // Assumes the host is an AppCompatActivity, since the cast fails otherwise. The title is
        // set again on every start.
        final ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppResources.StringIds.feedbackTitle);
        }
    }
}
