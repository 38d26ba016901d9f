/*
 * Shows one centered toast at a time, holding either an image or a line of text. The wrapper
 * layout, image view and text view are created once and reused. Each show call cancels the current
 * toast before building a new Toast around the shared layout, so a new message replaces the old
 * one at once.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.galsario.remote.pad.v2.R;

public class Toaster {
    private final Logger LOG = LoggerFactory.getLogger("ST-Toast");

    private final boolean enabled = false;
    private final Context context;

    private Toast           toast;

    private RelativeLayout  layout;
    private ImageView       imageView;
    private TextView        textView;

    public Toaster(final Context context) {
        this.context = context;
    }

    /**
     * A background resource of 0 selects the default toast background. When the view is not
     * already the layout's child, all children are removed first, so the layout holds the image or
     * the text view, never both.
     */
    private View wrapInLayout(@NonNull final View view, @DrawableRes final int backgroundResource) {
        if (null == layout) {
            layout = new RelativeLayout(context);
        }

        if (backgroundResource == 0) {
            layout.setBackgroundResource(R.drawable.toast_background);
        } else {
            layout.setBackgroundResource(backgroundResource);
        }

        if (-1 == layout.indexOfChild(view)) {
            layout.removeAllViews();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, params);
        }

        return layout;
    }

    private View createImageView(@DrawableRes final int imageResource, @DrawableRes final int backgroundResource) {
        if (null == imageView) {
            imageView = new ImageView(context);
        }

        imageView.setImageResource(imageResource);

        return wrapInLayout(imageView, backgroundResource);
    }

    private View createTextView(final String text, @DrawableRes final int backgroundResource) {
        if (null == textView) {
            textView = new TextView(context);
        }

        textView.setTextColor(Color.WHITE);
        // setTextSize(float) uses scaled pixels, so 32 follows the user's font scale.
        textView.setTextSize(32);
        textView.setText(text);

        return wrapInLayout(textView, backgroundResource);
    }

    private static Toast createToast(final Context context) {
        Toast toast = new Toast(context);

        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        return toast;
    }

    /**
     * Does nothing before the first show; the shared views are kept for the next call.
     */
    public void cancel() {
        if (null != toast) {
            toast.cancel();
        }
    }

    /**
     * Passes 0 so wrapInLayout uses the default toast background.
     */
    public void showImage(@DrawableRes final int imageResource) {
        showImageWithBackground(imageResource, 0);
    }

    public void showImageWithBackground(@DrawableRes final int imageResource, @DrawableRes final int backgroundResource) {
        // Cancelling first keeps only one toast visible; the new Toast is given the same layout
        // object the old one displayed.
        if (null != toast) {
            toast.cancel();
        }

        toast = createToast(context);
        final View imageLayout = createImageView(imageResource, backgroundResource);
        toast.setView(imageLayout);
        toast.show();
    }

    public void showText(final String text) {
        showTextWithBackground(text, 0);
    }

    public void showTextWithBackground(final String text, @DrawableRes final int backgroundResource) {
        if (null != toast) {
            toast.cancel();
        }

        toast = createToast(context);
        final View textLayout = createTextView(text, backgroundResource);
        toast.setView(textLayout);
        toast.show();
    }
}
