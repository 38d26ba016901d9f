/*
 * Builds the two-page pager shown under an SSH terminal and keeps keyboard focus on the visible
 * page. ExtraKeysPagerAdapter makes page 0 an extra-keys row wired to the host's keyboard helper.
 * It makes page 1 a text field whose editor action sends its text to the host's terminal session.
 * FocusPageListener, attached to the same ViewPager, focuses the terminal view on page 0 and that
 * text field on any other page. Both classes reach their collaborators through the shared
 * SshSessionHost.
 */
package com.galsario.remote.session.ssh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.AppResources;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

public class SshTerminalPages {
    public static class FocusPageListener extends ViewPager.SimpleOnPageChangeListener {
        final SshSessionHost host;
        final ViewPager viewPager;

        public FocusPageListener(SshSessionHost host, ViewPager viewPager) {
            this.host = host;
            this.viewPager = viewPager;
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 holds the extra keys, whose presses go to the terminal, so the terminal view
            // takes focus rather than the keys row.
            if (position == 0) {
                host.getTerminalView().requestFocus();
            } else {
                // The field is searched for across the whole pager, not one page; it is null if
                // the text page has not been instantiated, and focus is then left unchanged.
                EditText addedInput = viewPager.findViewById(AppResources.Id.text_input);
                if (addedInput != null) {
                    addedInput.requestFocus();
                }
            }
        }
    }

    public static class ExtraKeysPagerAdapter extends PagerAdapter {
        final Context context;
        final SshSessionHost host;
        /**
         * Text put back into the field the first time the text page is built; it is cleared after
         * use, so a page rebuilt later starts empty.
         */
        String savedTextInput;

        public ExtraKeysPagerAdapter(Context context, SshSessionHost host, String savedTextInput) {
            this.context = context;
            this.host = host;
            this.savedTextInput = savedTextInput;
        }

        @Override
        public int getCount() {
            // Exactly two pages; instantiateItem treats every position other than 0 as the text
            // input page.
            return 2;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key object: instantiateItem returns the inflated view, so
            // identity comparison is enough and destroyItem can cast the object back to a View.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View page;
            if (position == 0) {
                page = layoutInflater.inflate(AppResources.Layout2.extra_keys_page, container, false);
                // The cast requires the root of this layout to be an ExtraKeysView.
                ExtraKeysView extraKeysView = (ExtraKeysView) page;
                extraKeysView.setExtraKeysViewClient(host.getKeyboardHelper());
                extraKeysView.setButtonTextAllCaps(false);
                // The host keeps this view; reload then fills it with the helper's current key
                // layout.
                host.setExtraKeysView(extraKeysView);
                extraKeysView.reload(host.getKeyboardHelper().getExtraKeysInfo());
            } else {
                page = layoutInflater.inflate(AppResources.Layout2.text_input_page, container, false);
                final EditText textInputView = page.findViewById(AppResources.Id.text_input);
                if (savedTextInput != null) {
                    textInputView.setText(savedTextInput);
                    savedTextInput = null;
                }
                textInputView.setOnEditorActionListener((v, actionId, event) -> {
                    TerminalEmulator emulator = host.getTerminalSession();
                    if (emulator != null) {
                        if (emulator.isRunning()) {
                            String input = textInputView.getText().toString();
                            // An empty field sends a bare carriage return, so the action key on an
                            // empty line acts like Enter; otherwise the text is sent with no line
                            // ending added.
                            emulator.write(input.length() == 0 ? "\r" : input);
                        } else {
                            // A stopped session is reported to the SSH session instead of being
                            // written to.
                            host.getSshSession().onEmulatorStopped(emulator);
                        }
                        textInputView.setText("");
                    }
                    // Returning true consumes every editor action, even when there is no session,
                    // so the keyboard performs no default action.
                    return true;
                });
            }
            container.addView(page);
            return page;
        }
    }
}
