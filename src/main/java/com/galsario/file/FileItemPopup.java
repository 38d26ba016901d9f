/*
 * Shows a fixed-width popup with four actions next to an anchor view. When one is tapped, the
 * popup passes that action and the item from the latest showAt call to an optional listener, then
 * dismisses itself. The constructor inflates the layout and sets up size, focus and click handlers
 * once. showAt then stores the item, enables or disables the download entry based on isExist, and
 * places the window using computePosition. Download, rename, select and remove are wired to the
 * binding's name, date, type and size views, in that order.
 */
package com.galsario.file;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.binding.PathBarBinding;
import com.galsario.remote.AppResources;
import com.galsario.file.datalist.SelectableFileItem;
import com.galsario.remote.utils.ResourceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileItemPopup extends PopupWindow {
    private final Logger logger = LoggerFactory.getLogger("ST-Trans");

    private Context context;
    private SelectableFileItem item;
    private PathBarBinding binding;
    /**
     * Optional; when null, a tap only dismisses the popup.
     */
    private ActionListener listener;

    public FileItemPopup(Context context) {
        this.context = context;
        binding = PathBarBinding.inflate(LayoutInflater.from(context));
        setContentView(        binding.getRoot());
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), AppResources.DrawableRes.popup_background, null));

        setupButtons(context);
    }

    /**
     * Returns window coordinates for the popup's top-left corner. The popup opens above the anchor
     * when the space below the anchor is smaller than the popup's measured height, and below it
     * otherwise.
     */
    private int[] computePosition(View anchor, View contentView) {
        int[] position = new int[2];
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);

        DisplayMetrics metrics = new DisplayMetrics();
        anchor.getDisplay().getMetrics(metrics);

        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // Measured without constraints because the popup has not been laid out yet, which gives
        // its natural height.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        boolean aboveAnchor = (screenHeight - loc[1] - anchorHeight) < popupHeight;
        int spaceRight = screenWidth - loc[0];
        // Screen width minus the 120dp popup width minus half the space to the right of the
        // anchor's left edge; e.g. a 1080px screen, a 360px popup and an anchor at x 600 give 1080
        // - 360 - 240 = 480.
        position[0] = screenWidth - ResourceUtils.dpToPxRounded(anchor.getContext(), 120) - spaceRight / 2;

        position[1] = aboveAnchor ? (loc[1] - popupHeight) : (loc[1] + anchorHeight);
        return position;
    }

    private void setupButtons(Context context) {
        // Must match the 120dp used in computePosition; changing only one shifts the popup
        // sideways.
        setWidth(ResourceUtils.dpToPxRounded(context, 120));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside touch dismisses the window, and being focusable lets it receive key events
        // such as back.
        setOutsideTouchable(true);
        setFocusable(true);
        setElevation(10f);
        // Each handler passes the item from the latest showAt call and dismisses the popup whether
        // or not a listener is set.
        binding.nameText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction(PopupAction.DOWNLOAD, item);
            }
            dismiss();
        });
        binding.dateText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction(PopupAction.RENAME, item);
            }
            dismiss();
        });
        binding.typeText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction(PopupAction.SELECT, item);
            }
            dismiss();
        });
        binding.sizeText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction(PopupAction.REMOVE, item);
            }
            dismiss();
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor, SelectableFileItem item, boolean isExist) {
        this.item = item;
        // For an item that does not exist, the download entry is disabled, and tapping the icon
        // frame shows the download-unavailable string as a toast instead.
        binding.nameText.setEnabled(isExist);
        binding.nameText.setClickable(isExist);
        binding.nameText.setFocusable(isExist);
        // Clearing the handler for existing items removes any toast handler left by an earlier
        // call with isExist false.
        if (isExist) {
            binding.iconFrame.setOnClickListener(null);
        } else {
            binding.iconFrame.setOnClickListener(v -> {
                String downloadPath = context.getString(AppResources.StringRes.download_unavailable);
                Toast.makeText(context, downloadPath, Toast.LENGTH_LONG).show();
            });
        }
        int[] position = computePosition(anchor, binding.getRoot());
        // With START|TOP gravity, the offsets are the absolute top-left position within the
        // anchor's window.
        showAtLocation(anchor, Gravity.START | Gravity.TOP, position[0], position[1]);
    }

    public interface ActionListener {
        void onAction(PopupAction action, SelectableFileItem item);
    }

    public enum PopupAction {
        DOWNLOAD,
        SELECT,
        RENAME,
        REMOVE
    }
}
