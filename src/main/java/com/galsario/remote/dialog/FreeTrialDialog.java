/*
 * Alert dialog used in three forms picked by the id given to the constructor: a free-trial prompt,
 * a success notice, and a promo-event failure whose title and message come later through
 * onPrepareDialog. On the prompt's positive button it starts a CloudAccess thread that redeems the
 * Android rating promo code and shows a blocking spinner. The thread's result comes back through
 * onStateChanged, which is posted to the Handler made in the constructor. Success opens the rating
 * page and closes this dialog and its parent; failure closes this dialog and hands the failure
 * details to the parent UpsellDialog.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.galsario.remote.bean.PromoRequestBean;
import com.galsario.remote.cloud.CloudAccess;
import com.galsario.remote.cloud.PromoAgent;
import com.galsario.remote.utils.Common;
import com.galsario.remote.v2.R;

@SuppressWarnings("static-access")
public class FreeTrialDialog extends AlertDialog implements DialogInterface.OnClickListener,
                                                            CloudAccess.BaseCAThread.OnStateChangedListener
{
    private static final boolean DEBUG  = false;
    private static final String TAG     = "IRISView";

    /**
     * These three ids pick both the content built in onCreate and the button handling in onClick;
     * any other id gets an empty dialog.
     */
    private static final int DIALOG_ID_FREE_TRIAL_PROMPT = 24;
    private static final int DIALOG_ID_FREE_TRIAL_SUCC = 25;
    private static final int DIALOG_ID_PROMOEVENT_FAILED = 26;

    private CloudAccess.usePromoCodeThread mUsePromoThread = null;
    private CommonProgressDialog mRatingProgress;
    private int id;
    private Dialog mParentDialog;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the dialog.
     */
    private Handler mHandler = null;

    public FreeTrialDialog(Context context, Dialog parentDialog, Activity activity, int id) {
        super(context);
        setOwnerActivity(activity);
        this.id = id;
        mParentDialog = parentDialog;
        mHandler = new Handler();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The window title bar is turned off before super.onCreate installs the content, since
        // requestWindowFeature must come before that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        switch (id) {
        case DIALOG_ID_FREE_TRIAL_PROMPT: {
            setTitle(R.string.free_trial_title);

            String rating_msg = getContext().getString(R.string.free_trial_content);
            // The prompt text is a format string filled in with the rating market name from
            // Common.
            String rating_msg_format = String.format(rating_msg, Common.getRatingMarket(getContext()));
            setMessage(rating_msg_format);

            setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.free_trial_rate_now), this);
            } break;

        case DIALOG_ID_FREE_TRIAL_SUCC: {
            setTitle(R.string.free_trial_succ_title);
            setMessage(getContext().getString(R.string.free_trial_succ_content));
            setButton(getContext().getString(R.string.ok_button), this);
            } break;

        case DIALOG_ID_PROMOEVENT_FAILED: {
            // Only the OK button is set here; the title and message come from onPrepareDialog.
            setButton(getContext().getString(R.string.ok_button), this);
            } break;

        default:
            break;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when args is null; for the failure form it reads a PromoRequestBean stored
     * under "Result" and shows its title and message.
     */
    public void onPrepareDialog(Bundle args) {
        if (args != null) {
            switch (id) {
            case DIALOG_ID_FREE_TRIAL_PROMPT:
                break;
            case DIALOG_ID_PROMOEVENT_FAILED: {
                PromoRequestBean bean = (PromoRequestBean)args.getSerializable("Result");
                if (bean != null) {
                    setTitle(bean.promoTitle);
                    setMessage(bean.promoMsg);
                }
            } break;
            default:
                break;
            }
        }
    }

    private void switchRatingPage() {
        // Clears the SP_KEY_RATING_FREE_AAP flag in the default preferences before the rating page
        // is opened.
        SharedPreferences settings = com.galsario.remote.utils.Common.getDefaultPrefs(getOwnerActivity());
        settings.edit()
                .putBoolean("SP_KEY_RATING_FREE_AAP", false)
                .commit();

        Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Common.getRatingURI(this.getContext()));
        // FLAG_ACTIVITY_NO_HISTORY keeps the opened rating activity out of the back stack once the
        // user leaves it.
        ratingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            // Both dialogs close only when startActivity returns; if it throws, the exception is
            // dropped and both stay open.
            getOwnerActivity().startActivity(ratingIntent);
            this.dismiss();
            if (mParentDialog != null) {
                mParentDialog.dismiss();
            }
        } catch(Exception e) {
        }
    }

    private void usePromoCode() {
        // With no status registered for the Android rating event, the positive button starts
        // nothing.
        if (PromoAgent.getStatus(PromoAgent.PROMO_EVENT_RATE_US_FOR_ANDROID) == null)
            return;
        CloudAccess mCA = CloudAccess.getInstance(this.getContext());

        // The thread is an inner class of CloudAccess, so it has to be built from a CloudAccess
        // instance.
        mUsePromoThread = mCA.new usePromoCodeThread();
        mUsePromoThread.init(PromoAgent.getStatus(PromoAgent.PROMO_EVENT_RATE_US_FOR_ANDROID).pBean, 0);
        mUsePromoThread.setOnStateChangedListener(this);
        mUsePromoThread.start();

        mRatingProgress = new CommonProgressDialog(this.getContext());
        mRatingProgress.setIndeterminate(true);
        mRatingProgress.setCancelable(false);
        // The spinner cannot be cancelled by the user; only onStateChanged dismisses it.
        mRatingProgress.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (id) {
        case DIALOG_ID_FREE_TRIAL_PROMPT: {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                usePromoCode();
            }
            else if(which == DialogInterface.BUTTON_NEGATIVE) {
                this.dismiss();
            }
            } break;

        case DIALOG_ID_FREE_TRIAL_SUCC:
        case DIALOG_ID_PROMOEVENT_FAILED:
            this.dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the promo thread, so all UI work is posted to mHandler; when the dialog was built
     * and clicked on the same looper thread, the posted block runs after usePromoCode has assigned
     * mRatingProgress.
     */
    @Override
    public void onStateChanged(final CloudAccess.BEResponse bean) {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if(mRatingProgress != null)
                    mRatingProgress.dismiss();

                // A null response only removes the spinner and leaves this dialog open.
                if(bean != null) {
                    // sessionST true counts as success and leads to the rating page.
                    if(bean.sessionST ==  true) {
                        switchRatingPage();
                    }
                    else {
                        FreeTrialDialog.this.dismiss();
                        if(bean.sessionArgv != null) {
                            PromoRequestBean req = (PromoRequestBean)bean.sessionArgv.getSerializable("Result");
                            // The parent must be an UpsellDialog here, or the cast below throws.
                            if(req != null && mParentDialog != null) {
                                ((UpsellDialog)mParentDialog).onFreeTrialFailed(req);
                            }
                        }
                    }
                }
            }
        });
    }
}
