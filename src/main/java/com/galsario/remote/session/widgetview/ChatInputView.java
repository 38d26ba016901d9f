/*
 * Shows a chat input bar pinned to the bottom of a RelativeLayout, and hands typed text to a
 * SendListener. The send button is visible only while the trimmed text is non-empty. Sending
 * forwards the text and clears the field, and the image button hides the bar and the soft
 * keyboard. While shown, the bar reports its own height under id 103 to a HeightListener after
 * each layout pass, and reports 0 on hide. setOffset and setKeyboardBounds both rebuild the bar's
 * layout params in posted runnables. They share keyboardOffset, keyboardBounds and the location
 * buffer, so each re-layout uses the latest values of both.
 */
package com.galsario.remote.session.widgetview;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import app.ui.binding2.LinearLayoutButtonsBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatInputView implements View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger("ST-Chat");
    /**
     * Bottom offsets reported by other ids, keyed by id. Their sum becomes the bar's bottom
     * margin; id 103 is never stored here.
     */
    private final SparseIntArray offsets = new SparseIntArray();
    private Context context;
    private RelativeLayout parent;
    /**
     * Gates the height reports in onGlobalLayout, so a hidden bar does not report a non-zero
     * height after hide() has reported 0.
     */
    private boolean shown = false;
    private final LinearLayoutButtonsBinding binding;

    public ChatInputView(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;

        final RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached on the next step, so the bottom-aligned rParam is
        // the layout the root actually gets.
        this.binding = LinearLayoutButtonsBinding.inflate(inflater, null, false);

        parent.addView(binding.getRoot(), rParam);

        offsets.clear();
        bindListeners();
    }


    public interface HeightListener {
        void onHeightChanged(int id, int height);
    }

    private SendListener sendListener;

    public interface SendListener {
        void onSend(String text);
    }

    /**
     * Reports height 0 so listeners stop reserving space for the bar, then closes the keyboard
     * using the bar's window token.
     */
    public void hide() {
        shown = false;
        binding.getRoot().setVisibility(View.GONE);
        if (heightListener != null) {
            // 103 is the id under which this view reports its own height
            heightListener.onHeightChanged(103, 0);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == binding.button) {
            // The check uses the untrimmed length, so whitespace-only text is still sent if the
            // button can be clicked; empty text sends nothing and leaves the field as is.
            if (binding.editText.getText().length() != 0) {
                if (sendListener != null) {
                    sendListener.onSend(binding.editText.getText().toString());
                }
                binding.editText.setText("");
            }
        } else if (v == binding.imageButton) {
            hide();
        }
    }

    void bindListeners() {
        binding.button.setOnClickListener(this);
        binding.imageButton.setOnClickListener(this);
        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so text made only of spaces hides the send button just like empty text.
                String text = editable.toString().trim();
                if (binding.button == null) {
                    return;
                }
                if (text.isEmpty()) {
                    binding.button.setVisibility(View.GONE);
                } else {
                    binding.button.setVisibility(View.VISIBLE);
                }
            }
        });

        // Fires on every layout pass of the tree, so height changes caused by the keyboard or by
        // multi-line text reach the listener without extra calls.
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (heightListener != null && shown) {
                    heightListener.onHeightChanged(103,
                            binding.getRoot().getHeight());
                }
            }
        });
    }

    /**
     * Receives the parent's on-screen position; a left of 0 is what lets keyboardBounds.left
     * become the bar's left margin.
     */
    int[] location = new int[]{0, 0};

    /**
     * Ignores id 103 and unchanged values, so a repeated report does no work. Otherwise it stores
     * the value and sums all stored offsets; e.g. offsets {1: 200, 2: 50} give a bottom margin of
     * 250. Reporting 0 for an id keeps the entry but removes its share of the sum.
     */
    public void setOffset(int id, int offset) {
        parent.getLocationOnScreen(location);
        // the own height (id 103) is not counted into the bottom offset
        if (id != 103 && offsets.get(id) != offset) {
            offsets.put(id, offset);
            logger.trace("SparseIntArray:{}", offsets);

            int totalOffset = 0;
            for (int i = 0; i < offsets.size(); i++) {
                int key = offsets.keyAt(i);
                int value = offsets.get(key);
                totalOffset += value;
            }

            keyboardOffset = totalOffset;
            // Deferred to the view's queue; the runnable reads keyboardOffset when it runs, so if
            // several calls queue up, each applies the latest total.
            binding.getRoot().post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams rParam
                            = new RelativeLayout.LayoutParams(keyboardBounds == null ? ViewGroup.LayoutParams.MATCH_PARENT : keyboardBounds.right - keyboardBounds.left, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // With bounds left=100 and right=700 and the parent at screen x 0, the bar is
                    // 600 px wide with a 100 px left margin. Without bounds, it is full width with
                    // margin 0.
                    rParam.setMargins(location[0] == 0 && keyboardBounds != null ? keyboardBounds.left : 0, 0, 0, keyboardOffset);
                    binding.getRoot().setLayoutParams(rParam);
                }
            });
        }
    }

    /**
     * Last summed offset from setOffset; setKeyboardBounds reuses it so changing the bounds keeps
     * the current bottom margin.
     */
    private int keyboardOffset;
    private HeightListener heightListener;
    private Rect keyboardBounds;

    public void setHeightListener(HeightListener heightListener) {
        this.heightListener = heightListener;
    }


    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Passing null returns the bar to full width and a zero left margin. Unlike setOffset, this
     * reads the parent's screen position inside the runnable, at apply time.
     */
    public void setKeyboardBounds(Rect bounds) {
        this.keyboardBounds = bounds;

        binding.getRoot().post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams rParam
                        = new RelativeLayout.LayoutParams(keyboardBounds == null ? ViewGroup.LayoutParams.MATCH_PARENT : keyboardBounds.right - keyboardBounds.left, ViewGroup.LayoutParams.WRAP_CONTENT);
                rParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parent.getLocationOnScreen(location);
                rParam.setMargins(location[0] == 0 && keyboardBounds != null ? keyboardBounds.left : 0, 0, 0, keyboardOffset);
                binding.getRoot().setLayoutParams(rParam);
            }
        });
    }

    public void show() {
        shown = true;
        binding.getRoot().setVisibility(View.VISIBLE);
        // Focus is requested first so the soft keyboard opened next targets the text field.
        binding.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(binding.editText, 0);
        }
    }
}
