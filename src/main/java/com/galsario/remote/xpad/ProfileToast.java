/*
 * Shows a profile's title as a custom toast: white 32sp text centered inside a layout with the
 * toast background, with the toast centered horizontally. The constructor builds a text layout and
 * an image layout once. Each show call then sets the text and swaps the layout in as the toast's
 * view.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import res.R;

public class ProfileToast {
    private final Toast toast;
    private final RelativeLayout textLayout;
    private final RelativeLayout imageLayout;
    private TextView textView;
    private ImageView imageView;

    public ProfileToast(final Context context) {
        // One LayoutParams object that centers in the parent is shared by both child views.
        RelativeLayout.LayoutParams viewParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageLayout = new RelativeLayout(context);
        imageLayout.setBackgroundResource(R.drawable.toast_bg);

        textLayout = new RelativeLayout(context);
        textLayout.setBackgroundResource(R.drawable.toast_bg);

        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        imageView = new ImageView(context);
        imageLayout.addView(imageView, viewParam);

        textView = new TextView(context);
        textLayout.addView(textView, viewParam);
        textView.setTextColor(Color.WHITE);
        // With no unit given, the size is in scaled pixels (sp).
        textView.setTextSize(32);
    }

    private void showTitle(ProfileInfo info) {
        // A null profile shows nothing.
        if (info == null) return;

        textView.setText(info.getTitle());
        toast.setView(textLayout);
        toast.show();
    }

    private void showImage(int resId) {
        imageView.setImageResource(resId);
        toast.setView(imageLayout);
        toast.show();
    }

    public void show(ProfileInfo info) {
        showTitle(info);
    }
}
