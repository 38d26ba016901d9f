/*
 * Shows a detail page with an image, a text naming a user, a title, a subtitle, a footer and an
 * action button, filled from a serializable WaitRemoteUserAccessArgs. build stores the args in the
 * fragment's Bundle, and onCreateView inflates the page and calls populateViews to copy the values
 * into it. applyOrientation then sizes two text views for the current orientation, and
 * onConfigurationChanged applies it again on later changes. Button taps are forwarded to a
 * listener field that can be set at any time.
 */
package com.galsario.remote.player.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.utils.ResourceUtils;

import java.io.Serializable;

import com.galsario.remote.pad.v2.R;

import app.ui.binding2.DetailPageBinding;

public class WaitRemoteUserAccessFragment extends Fragment {
    public static final  String FRAGMENT_TAG = "WaitRemoteUserAccessDialog";

    private DetailPageBinding binding;
    private View.OnClickListener clickListener;

    public WaitRemoteUserAccessFragment() {
    }

    /**
     * Resource ids stay 0 and userName stays null when their setters are not called.
     */
    public static class WaitRemoteUserAccessArgs implements Serializable {
        private int    titleRes;
        private int    messageRes;
        private String userName;
        private int    imageRes;
        private int    textColorRes;

        public WaitRemoteUserAccessArgs() {
        }

        public WaitRemoteUserAccessArgs setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public WaitRemoteUserAccessArgs setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public WaitRemoteUserAccessArgs setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public WaitRemoteUserAccessArgs setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public WaitRemoteUserAccessArgs setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public static WaitRemoteUserAccessArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (WaitRemoteUserAccessArgs) bundle.getSerializable(WaitRemoteUserAccessArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(WaitRemoteUserAccessArgs.class.getCanonicalName(), this);
        }

        public WaitRemoteUserAccessFragment build() {
            WaitRemoteUserAccessFragment fragment = new WaitRemoteUserAccessFragment();
            Bundle   args     = new Bundle();
            writeToBundle(args);
            fragment.setArguments(args);
            return fragment;
        }
    }


    private void populateViews() {
        Bundle args = getArguments();
        if (args != null) {
            WaitRemoteUserAccessArgs access = WaitRemoteUserAccessArgs.fromBundle(args);

            binding.image.setImageResource(access.imageRes);
            // The user name is formatted into the contents string. The footer string receives the
            // message text and is parsed as HTML, so markup in it renders.
            binding.detailText.setText(getString(R.string.fragment_waiting_remote_user_contents, access.userName));
            String footer = getString(R.string.fragment_waiting_remote_user_footer,
                    getString(access.messageRes));
            binding.footerText.setText(Html.fromHtml(footer));

            binding.subtitleText.setText(access.titleRes);
            // messageRes feeds both the footer and titleText, while titleRes goes to subtitleText.
            // textColorRes is resolved to a colour before it is applied.
            binding.titleText.setText(access.messageRes);
            binding.titleText.setTextColor(getResources().getColor(access.textColorRes));
        }

        // The listener is set even without arguments. The clickListener field is read at click
        // time, so a listener set after the view exists still gets taps.
        binding.actionButton.setOnClickListener(v -> {
            if(clickListener!=null)
                clickListener.onClick(v);
        });
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DetailPageBinding.inflateAttached(inflater, container, false);
        populateViews();

        Configuration configuration = getActivity().getResources().getConfiguration();
        applyOrientation(configuration);
        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // binding is null before onCreateView runs, so there is nothing to resize then.
        if (binding != null) {
            applyOrientation(newConfig);
        }
    }

    /**
     * Landscape sets both widths to two thirds of the window width, so a width of 1800 gives 1200.
     * Portrait sets both to 0, and any other orientation leaves them unchanged.
     */
    private void applyOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.subtitleText.getLayoutParams().width = (int) (ResourceUtils.getWindowWidth(getActivity()) / 3d * 2d);
            binding.footerText.getLayoutParams().width = (int) (ResourceUtils.getWindowWidth(getActivity()) / 3d * 2d);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.subtitleText.getLayoutParams().width = 0;
            binding.footerText.getLayoutParams().width = 0;
        }
    }

}
