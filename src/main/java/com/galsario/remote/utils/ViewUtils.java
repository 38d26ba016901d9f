package com.galsario.remote.utils;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.pad.v2.R;

import java.util.Locale;

/**
 * RecyclerView scrolling and TextView highlight helpers.
 */
public class ViewUtils {
    /**
     * Scrolls a RecyclerView to bring the specified item into view.
     * @param recyclerView the RecyclerView
     * @param position the position of the item to scroll into view
     */
    public static void scrollItemIntoView(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Only LinearLayoutManager is handled. Other layout managers leave the view unscrolled.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            View itemView = linearLayoutManager.findViewByPosition(position);
            if (itemView == null) {
                // The item is not currently visible, scroll to it
                recyclerView.scrollToPosition(position);
            } else {
                int itemTop = itemView.getTop();
                int itemBottom = itemView.getBottom();
                int recyclerViewHeight = recyclerView.getHeight();

                // Coordinates are relative to the RecyclerView, so a negative top means clipped at
                // the top edge. An item that overflows both edges takes this first branch.
                if (itemTop < 0) {
                    // The item is partially above the visible area, scroll up
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                } else if (itemBottom > recyclerViewHeight) {
                    // The item is partially below the visible area, scroll down
                    linearLayoutManager.scrollToPositionWithOffset(position, recyclerViewHeight - itemView.getHeight());
                }
            }
        }
    }

    public static int highlightMatches(TextView textView, String fullText, String subText,
                                        int color, boolean ignoreCase, boolean isFg) {
        // BufferType.SPANNABLE is what makes the cast on the next line valid.
        textView.setText( fullText, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        // Lowercasing happens after setText, so the displayed text keeps its case and only the
        // search ignores it.
        if (ignoreCase) {
            fullText = fullText.toLowerCase(Locale.US);
            subText = subText.toLowerCase(Locale.US);
        }
        int idx = fullText.indexOf(subText);
        // A color of 0 selects the default highlight resource.
        if (color == 0) {
            color = textView.getResources().getColor(R.color.highlight);
        }
        int count = 0;
        // An empty subText would match at the same index forever
        while (!subText.isEmpty() && idx >= 0 && idx + subText.length() - 1 < fullText.length()) {
            if (fullText.substring(idx, idx+subText.length()).contentEquals(subText)) {
                ++count;
                if (isFg) {
                    spannable.setSpan(new ForegroundColorSpan(color), idx, idx + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new BackgroundColorSpan(color), idx, idx + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The next search starts after the current match, so matches never overlap. "aaa" with
            // "aa" counts 1.
            idx = fullText.indexOf(subText, idx + subText.length());
        }
        return count;
    }
}
