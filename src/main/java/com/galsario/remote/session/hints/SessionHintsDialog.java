/*
 * Shows one or two hint pages in a ViewPager inside a full-screen, translucent dialog, with a
 * confirm button that dismisses it and reports the never-show choice. Mode, index and the starting
 * never-show value arrive as a serialized HintArguments in the fragment arguments, or come from
 * saved state after recreation. onViewCreated reads them, and populateHints builds the pages and
 * wires the controls. A configuration change rebuilds the pages, starting from the indicator's
 * current item.
 */
package com.galsario.remote.session.hints;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.binding2.PagerBinding;
import com.galsario.remote.pad.v2.R;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionHintsDialog extends DialogFragment {
    public static final String TAG = "SessionHintsDialog";
    /**
     * MODE_ALL shows both pages with the checkbox hidden; MODE_SINGLE shows the page picked by the
     * index, with the checkbox visible.
     */
    public static final int MODE_ALL = 1;
    public static final int MODE_SINGLE = 2;
    private final Logger logger = LoggerFactory.getLogger("ST-Hint");
    private PagerBinding binding;
    private HintListener hintListener;
    private List<HintPagerAdapter.HintPage> hintPages = new ArrayList<>();
    private int currentMode;
    private int currentIndex;
    /**
     * Starting never-show value; the checkbox starts checked when this is false.
     */
    private boolean neverShow;

    @IntDef(flag = false, value = {INDEX_FIRST, INDEX_SECOND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HintIndex {
    }

    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;

    @IntDef(flag = false, value = {MODE_ALL, MODE_SINGLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HintMode {
    }

    /**
     * Travels through the Bundle as one Serializable stored under its own canonical class name.
     */
    public static class HintArguments implements Serializable {
        private final int mode;
        private final int index;
        private final boolean neverShow;

        public static HintArguments fromBundle(@NonNull Bundle bundle) {
            // Returns whatever is stored under the class-name key; a Bundle without that key
            // yields null.
            return (HintArguments) bundle.getSerializable(HintArguments.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(HintArguments.class.getCanonicalName(), this);
        }

        @Override
        public String toString() {
            return "Creator{" +
                "mode=" + mode +
                ", index=" + index +
                ", neverShow=" + neverShow +
                '}';
        }

        private HintArguments(HintArgumentsBuilder builder) {
            this.mode = builder.mode;
            this.index = builder.index;
            this.neverShow = builder.neverShow;
        }

        /**
         * Fields left unset stay 0 and false; mode 0 matches neither mode, so populateHints then
         * adds no pages and leaves the button text and checkbox as they were.
         */
        public static class HintArgumentsBuilder {
            private int mode;
            private int index;
            private boolean neverShow;

            public HintArguments build() {
                return new HintArguments(this);
            }


            public HintArgumentsBuilder setIndex(@HintIndex int index) {
                this.index = index;
                return this;
            }

            public HintArgumentsBuilder setMode(@HintMode int mode) {
                this.mode = mode;
                return this;
            }

            public HintArgumentsBuilder setNeverShow(boolean neverShow) {
                this.neverShow = neverShow;
                return this;
            }
        }
    }

    public static Fragment newInstance(@NonNull HintArguments creator) {
        final Fragment fragment = new SessionHintsDialog();
        final Bundle args = new Bundle();
        creator.toBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Can run more than once: the page list is cleared first, and a new adapter is built from it
     * each time.
     */
    private void populateHints() {
        logger.trace("mode:{}, index:{}", currentMode, currentIndex);
        binding.agreeCheckBox.setChecked(!neverShow);

        // The checkbox value is inverted on the way out. Example: neverShow false starts the box
        // checked; if the user unchecks it, onNeverShowChanged(true) is sent and then onClose. In
        // MODE_ALL the box is hidden, so the reported value equals the incoming neverShow.
        binding.confirmButton.setOnClickListener(v -> {
            dismiss();

            if (hintListener != null) {
                hintListener.onNeverShowChanged(!binding.agreeCheckBox.isChecked());

                hintListener.onClose();
            }
        });

        hintPages.clear();

        switch (currentMode) {
            case MODE_ALL:
                hintPages.add(new HintPagerAdapter.HintPage(R.string.hint_high_title,
                    R.layout.session_hint_high));
                hintPages.add(new HintPagerAdapter.HintPage(R.string.hint_quality_title,
                    R.layout.session_hint_quality));

                binding.agreeCheckBox.setVisibility(View.INVISIBLE);
                binding.confirmButton.setText(R.string.button_ok);
                break;

            case MODE_SINGLE:
                if (currentIndex == INDEX_FIRST) {
                    hintPages.add(new HintPagerAdapter.HintPage(R.string.hint_high_title,
                        R.layout.session_hint_high));
                } else if (currentIndex == INDEX_SECOND) {
                    hintPages.add(
                        new HintPagerAdapter.HintPage(R.string.hint_quality_title, R.layout.session_hint_quality));
                } else {
                    // An index other than the two constants leaves the pager empty.
                    logger.error("index error:{}", currentIndex);
                }

                binding.confirmButton.setText(R.string.button_confirm);
                binding.agreeCheckBox.setVisibility(View.VISIBLE);
                break;
        }

        final HintPagerAdapter adapter =
            new HintPagerAdapter(getLayoutInflater(), hintPages);

        binding.pager.setAdapter(adapter);

        // The indicator starts at currentIndex.
        binding.indicator.attachViewPager(binding.pager, currentIndex);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, with the theme taken from
        // R.style.SessionHintsDialog.
        setStyle(0, R.style.SessionHintsDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PagerBinding.inflate(inflater, container, false);
        // Alpha 125 of 255 gives a roughly half-transparent black backdrop.
        binding.getRoot().setBackgroundColor(Color.argb(125, 0, 0, 0));
        return binding.getRoot();
    }


    public void setHintListener(HintListener hintListener) {
        this.hintListener = hintListener;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onViewCreated.
        outState.putInt("mode", currentMode);
        outState.putInt("index", currentIndex);
        outState.putBoolean("neverShow", neverShow);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to full width and height once the dialog exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes priority over the original arguments.
        if (savedInstanceState != null) {
            currentMode = savedInstanceState.getInt("mode");
            currentIndex = savedInstanceState.getInt("index");
            neverShow = savedInstanceState.getBoolean("neverShow");
        } else if (getArguments() != null) {
            final HintArguments args = HintArguments.fromBundle(getArguments());
            currentMode = args.mode;
            currentIndex = args.index;
            neverShow = args.neverShow;
        }

        populateHints();

        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Pads the root by the display cutout and navigation bar insets, then consumes
                // them so child views receive no further insets.
                final Insets bars = insets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.navigationBars());

                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);

                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (binding != null) {
            // The indicator's current item replaces currentIndex, and the old adapter is detached
            // before populateHints builds a fresh one.
            currentIndex = binding.indicator.getCurrentItem();
            binding.pager.setAdapter(null);

            populateHints();
        }
    }

    public interface HintListener {
        /**
         * Receives the inverted checkbox value just before onClose, both after the dialog is
         * dismissed.
         */
        void onNeverShowChanged(boolean neverShow);

        void onClose();
    }
}
