/*
 * Shows a status card whose header, title text, subtitle, icon and action button all come from a
 * serializable FreezeArgs. Callers chain FreezeArgs setters and call build, which writes the args
 * into a Bundle under the class's canonical name and sets that Bundle as the fragment arguments.
 * onCreateView inflates the card, reads the args back and applies each value through a chained
 * private setter. A resource id of 0 hides the matching view, except for the icon, where 0 shows a
 * progress bar instead. Button taps go through a listener field that can be set before or after
 * the view exists.
 */
package com.galsario.remote.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

import app.ui.binding2.StatusCardBinding;
import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreezeFragment extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    public static final String FRAGMENT_TAG = "FreezeFragment";

    private StatusCardBinding          binding;
    private View.OnClickListener clickListener;

    public FreezeFragment() {
    }

    /**
     * Holds five resource ids; any field whose setter is never called stays 0, which the fragment
     * treats as "hide this view" or, for the icon, "show the progress bar".
     */
    public static class FreezeArgs implements Serializable {
        @StringRes
        private int          titleRes;
        @StringRes
        private int          headerRes;
        @StringRes
        private int          subtitleRes;
        @DrawableRes
        private int          iconRes;
        @StringRes
        private int          buttonRes;

        public FreezeArgs setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public FreezeArgs setHeaderRes(@StringRes int headerRes) {
            this.headerRes = headerRes;
            return this;
        }

        public FreezeArgs setSubtitleRes(@StringRes int subtitleRes) {
            this.subtitleRes = subtitleRes;
            return this;
        }

        public FreezeArgs setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public FreezeArgs setButtonRes(@StringRes int buttonRes) {
            this.buttonRes = buttonRes;
            return this;
        }

        /**
         * Reads back the object stored by writeToBundle under the canonical class name; the cast
         * throws ClassCastException if a different Serializable sits under that key.
         */
        public static FreezeArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (FreezeArgs) bundle.getSerializable(FreezeArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(FreezeArgs.class.getCanonicalName(), this);
        }

        /**
         * Each call creates a new FreezeFragment and writes this object into its arguments, so the
         * values reach onCreateView through the standard fragment arguments.
         */
        public Fragment build() {
            Fragment fragment = new FreezeFragment();
            Bundle   args     = new Bundle();
            writeToBundle(args);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * The header id fills titleText, not a header view; 0 sets it to GONE so that row takes no
     * space in the layout.
     */
    private FreezeFragment setHeader(@StringRes int headerRes) {
        if (headerRes == 0) {
            binding.titleText.setVisibility(View.GONE);
        } else {
            binding.titleText.setVisibility(View.VISIBLE);
            binding.titleText.setText(headerRes);
        }
        return this;
    }

    private FreezeFragment setButton(@StringRes int buttonRes) {
        if (buttonRes == 0) {
            binding.actionButton.setVisibility(View.GONE);
        } else {
            binding.actionButton.setVisibility(View.VISIBLE);
            binding.actionButton.setText(buttonRes);
            // The inner listener logs and then forwards to clickListener, which is read at click
            // time. A listener set with setClickListener after the view is built still receives
            // taps, and with none set taps are ignored.
            binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.trace("");
                    if(clickListener!=null)
                        clickListener.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * With iconRes 0, for example when setIconRes was never called, the progress bar is shown and
     * the image hidden; any other id shows the image and hides the bar.
     */
    private FreezeFragment setIcon(@DrawableRes int iconRes) {
        if (iconRes == 0) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.iconImage.setVisibility(View.GONE);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.iconImage.setImageResource(iconRes);
            binding.iconImage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The title id goes to subtitleText and the subtitle id to statusText. Each private setter
     * returns this so onCreateView can chain them.
     */
    private FreezeFragment setTitle(@StringRes int titleRes) {
        if (titleRes == 0) {
            binding.subtitleText.setVisibility(View.GONE);
        } else {
            binding.subtitleText.setVisibility(View.VISIBLE);
            binding.subtitleText.setText(titleRes);
        }
        return this;
    }

    private FreezeFragment setSubtitle(@StringRes int subtitleRes) {
        if (subtitleRes == 0) {
            binding.statusText.setVisibility(View.GONE);
        } else {
            binding.statusText.setVisibility(View.VISIBLE);
            binding.statusText.setText(subtitleRes);
        }
        return this;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status_card, container, false);

        // binding must be assigned before the setters run, since each of them dereferences it.
        binding = StatusCardBinding.bind(rootView);

        Bundle args = getArguments();
        // Without arguments, for example a fragment made by the no-arg constructor alone, every
        // view keeps its layout default.
        if (args != null) {
            FreezeArgs freeze = FreezeArgs.fromBundle(args);

            setTitle(freeze.titleRes)
                    .setSubtitle(freeze.subtitleRes)
                    .setHeader(freeze.headerRes)
                    .setIcon(freeze.iconRes)
                    .setButton(freeze.buttonRes);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
