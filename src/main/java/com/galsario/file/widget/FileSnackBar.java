/*
 * Builds a snackbar on Material's BaseTransientBottomBar whose content is inflated from a layout
 * rooted in SimpleSnackBarContentLayout, which also acts as the bar's content view callback for
 * the fades. Every static factory goes through createSnackBar, which climbs from the given view to
 * a parent, inflates the content, sets message, duration and background, and clears the bar's
 * padding. Message and action views are reached through the content layout, the first child of the
 * bar's view. An action shows only with both text and listener, and tapping it dismisses the bar.
 */
package com.galsario.file.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import fileresources.R;

public class FileSnackBar extends BaseTransientBottomBar<FileSnackBar>
{
    /**
     * Private so instances come only from the factories, which pass the inflated content as both
     * content view and callback.
     */
    private FileSnackBar(@NonNull Context context, @NonNull ViewGroup parent,
                         @NonNull View content,
                         @NonNull ContentViewCallback contentViewCallback)
    {
        super(context, parent, content, contentViewCallback);
    }

    @NonNull
    public static FileSnackBar makeFromResource(@NonNull View view, @StringRes int resId,
                                            int duration)
    {
        return makeWithText(view, view.getResources().getText(resId), duration);
    }

    @NonNull
    public static FileSnackBar makeWithText(@NonNull View view, @NonNull CharSequence text, int duration)
    {
        // A null context makes createSnackBar take the context from the parent it finds.
        return createSnackBar(null, view, text, duration);
    }

    @NonNull
    public static FileSnackBar make(@NonNull Context context, @NonNull View view,
                                    @NonNull CharSequence text, int duration)
    {
        return createSnackBar(context, view, text, duration);
    }

    @NonNull
    private static FileSnackBar createSnackBar(@Nullable Context context, @NonNull View view,
                                               @NonNull CharSequence text, int duration)
    {
        // With no CoordinatorLayout or FrameLayout between the view and the root there is nowhere
        // to attach the bar, so this fails with an exception.
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        if (context == null) {
            context = parent.getContext();
        }

        // The cast holds only while the layout's root is a SimpleSnackBarContentLayout;
        // attachToRoot is false because the base bar adds the content to its own view.
        SimpleSnackBarContentLayout snackBarContentLayout = (SimpleSnackBarContentLayout) LayoutInflater.from(context)
                .inflate(R.layout.file_snake_bar_content, parent, false);

        final FileSnackBar snackBar = new FileSnackBar(context, parent, snackBarContentLayout, snackBarContentLayout);
        snackBar.setMessage(text);
        snackBar.setDuration(duration);
        snackBar.getView().setBackgroundColor(snackBarContentLayout.getResources().getColor(commonresources.R.color.snackbar_background));

        ViewGroup.MarginLayoutParams snackLayoutMarginParams = (ViewGroup.MarginLayoutParams) snackBar.view.getLayoutParams();
        snackBar.view.setLayoutParams(snackLayoutMarginParams);
        snackBar.view.setPadding(0, 0, 0, 0);

        return snackBar;
    }

    private static ViewGroup findSuitableParent(View view)
    {
        // Walks toward the root and returns the first CoordinatorLayout or the decor content
        // frame; otherwise fallback ends as the last FrameLayout passed, the one closest to the
        // root, or null if there was none.
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                // A parent that is not a View, such as the view root, ends the walk.
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    private TextView getActionView()
    {
        return getContentLayout().getActionView();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    @NonNull
    public FileSnackBar setActionRes(@StringRes int resId, final View.OnClickListener listener)
    {
        return setAction(getContext().getText(resId), listener);
    }

    @NonNull
    public FileSnackBar setAction(@Nullable CharSequence text, @Nullable final View.OnClickListener listener)
    {
        final TextView actionView = getActionView();
        // Either blank text or a null listener hides the action and drops any earlier listener, so
        // calling this with nulls removes an action.
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The caller's listener runs before the dismiss, and
                            // DISMISS_EVENT_ACTION tells dismiss callbacks the bar closed through
                            // its action.
                            listener.onClick(view);
                            // Now dismiss the Snackbar
                            dispatchDismiss(BaseCallback.DISMISS_EVENT_ACTION);
                        }
                    });
        }
        return this;
    }

    @NonNull
    public FileSnackBar setMessageRes(@StringRes int resId)
    {
        return setMessage(getContext().getText(resId));
    }

    @NonNull
    public FileSnackBar setMessage(CharSequence s)
    {
        this.getMessageView().setText(s);
        return this;
    }

    @Override
    protected int getSnackbarBaseLayoutResId()
    {
        return super.getSnackbarBaseLayoutResId();
    }

    @Override
    public boolean isShown()
    {
        return super.isShown();
    }

    @Override
    public void show()
    {
        super.show();
    }

    public SimpleSnackBarContentLayout getContentLayout()
    {
        // Relies on the base bar having put the content view at index 0 of its view.
        return (SimpleSnackBarContentLayout) view.getChildAt(0);
    }

    public TextView getMessageView()
    {
        return getContentLayout().getMessageView();
    }

    /**
     * Fixes the callback's type parameter to FileSnackBar so callers can extend it without naming
     * the generic type.
     */
    public static class SnackBarCallback extends BaseTransientBottomBar.BaseCallback<FileSnackBar>
    {

    }
}
