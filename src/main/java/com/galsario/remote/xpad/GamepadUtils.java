/*
 * Static helpers for the gamepad. They create and initialize a widget for each WidgetInfo type,
 * and build button-face drawables from resources, modifier overlays or text rendered to a bitmap.
 * They also capture, scale and save bitmaps, and supply input filters for names. The methods share
 * no mutable state, and the static fields are only read.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.view.InsetImageView;
import com.galsario.remote.xpad.view.RotationView;

import java.io.File;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import drawables.DrawableHelper;
import xpad.grid.XpadGridIcon;
import res.R;

public class GamepadUtils {
    /**
     * Height in pixels of every bitmap from captureView; the width follows the view's aspect
     * ratio.
     */
    public static final int CAPTURE_HEIGHT = 180;
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * If any of these appears anywhere in the inserted text, the name filter drops the whole
     * insertion.
     */
    private static String[] ILLEGAL_CHARS = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|", ";", "\n"};
    private static int NAME_MAX_LENGTH = 20;


    static void applyLayout(RelativeLayout.LayoutParams layoutParams) {
    }

    public static Bitmap captureView(View view) {
        // The scale maps the view's height onto CAPTURE_HEIGHT: a 1080 by 720 view gives a scale
        // of 0.25 and a 270 by 180 bitmap.
        float scale = (float) CAPTURE_HEIGHT / view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), CAPTURE_HEIGHT, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.setDensity(view.getResources().getDisplayMetrics().densityDpi);
        // RGB_565 has no alpha channel, so white is painted first as the background behind any
        // transparent parts of the view.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static Drawable getDrawable(Context context, int resId) {
        LOG.trace("");
        return DrawableHelper.getDrawable(context, resId);
    }

    /**
     * Layers the modifier overlay named by {@link #getCombineName} over the drawable {@code res}.
     * Without an overlay the drawable {@code res} is returned alone.
     *
     * @param res : resourceId
     * @return Drawable : combined drawable, or null if res is 0
     */
    public static Drawable buildCombinedDrawable(int res, EditableButtonInfo info, Context context) {
        final ResourceResolver resolver = new ResourceResolver(context);
        final String name = getCombineName(info);

        // Resolves the overlay named by getCombineName. A result of 0 means no such drawable
        // exists, and then only res is used.
        int combine = resolver.getDrawableId(name);
        LOG.trace("combinedName:{}, combineResId:{}, combineId:{}", name, combine, res);

        if (combine != 0 && res != 0) {
            LOG.info("Generate combined layerDrawable with {} and {}", combine, res);

            // Layer 0 is the base drawable and layer 1 is the overlay drawn over it; zero insets
            // make both fill the same bounds.
            Drawable[] layers = new Drawable[2];
            layers[0] = DrawableHelper.getDrawable(context, res);
            layers[1] = DrawableHelper.getDrawable(context, combine);
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1, 0, 0, 0, 0);

            return layerDrawable;
        } else if (res != 0) {
            LOG.info("Generate drawable by getResource by resourceId:{}", res);
            return DrawableHelper.getDrawable(context, res);
        }
        return null;
    }

    /**
     * Returns null unless fgResId is the icon resource of the button's primary event code; only
     * then is the background combined with the modifier overlay.
     */
    public static Drawable getMatchingDrawable(int fgResId, int bgResId, ButtonInfo info, Context context) {
        EditableButtonInfo editableInfo = new EditableButtonInfo(info);
        int id = XpadGridIcon.getResourceId(editableInfo.getPrimaryEvent().eCode);
        LOG.trace("foreground:{}, background:{}, original:{}", fgResId, bgResId, id);
        if (fgResId != id) return null;

        return buildCombinedDrawable(bgResId, editableInfo, context);
    }

    /**
     * Builds the name from a prefix chosen by system info 3 and a two-digit sum of modifier
     * weights: Ctrl 2, Alt or Option 5, Shift 9, Mac or left Win 13. Every combination sums to a
     * different value, up to 29 for all four. For example, Ctrl+Shift with system info other than
     * 3 gives csg_w_combine_11, and no modifier gives csg_w_combine_00.
     */
    public static String getCombineName(EditableButtonInfo editableInfo) {
        StringBuilder builder = new StringBuilder();

        builder.append(3 == editableInfo.getSystemInfo()
                ? "csg_m_combine_"
                : "csg_w_combine_");


        int resId = 0;
        if (editableInfo.hasModifier(EventCode.KEYCODE_LEFT_CTRL) || editableInfo.hasModifier(EventCode.KEYCODE_RIGHT_CTRL)) {
            resId += 2;
        }
        if (editableInfo.hasModifier(EventCode.KEYCODE_LEFT_ALT) || editableInfo.hasModifier(EventCode.KEYCODE_RIGHT_ALT) || editableInfo.hasModifier(EventCode.KEYCODE_OPTION)) {
            resId += 5;
        }
        if (editableInfo.hasModifier(EventCode.KEYCODE_LEFT_SHIFT) || editableInfo.hasModifier(EventCode.KEYCODE_RIGHT_SHIFT)) {
            resId += 9;
        }
        if (editableInfo.hasModifier(EventCode.KEYCODE_MAC) || editableInfo.hasModifier(EventCode.KEYCODE_LEFT_WIN)) {
            resId += 13;
        }
        // The tens digit is appended before the units digit, so sums under 10 get a leading zero;
        // Alt alone, for example, gives 05.
        builder.append(resId / 10);
        builder.append(resId % 10);

        return builder.toString();
    }

    public static InputFilter[] createNameFilters() {
        // The length filter runs first. The second filter returns "" to reject an insertion and
        // null to accept it unchanged, and it searches the whole source rather than only the range
        // from start to end.
        return (new InputFilter[]{
                new LengthFilter(NAME_MAX_LENGTH),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = 0, n = ILLEGAL_CHARS.length; i < n; i++) {
                            if (source.toString().indexOf(ILLEGAL_CHARS[i]) >= 0) return "";
                        }
                        return null;
                    }
                }
        });
    }

    /**
     * Chooses in this order: the fgAlias resource if it is nonzero, else the symbol text rendered
     * to a bitmap, else fg, else csg_key_empty.
     */
    public static Drawable createSymbolDrawable(Context context, int fgAlias, int fg, String defaultSymbol) {
        LOG.trace("fgAlias:{}, fg:{}, symbol:{}", fgAlias, fg, defaultSymbol);

        if (fgAlias != 0) {
            return DrawableHelper.getDrawable(context, fgAlias);
        }

        if (defaultSymbol != null) {
            TextView textView = new TextView(context);
            textView.setText(defaultSymbol);
            return GamepadUtils.textToDrawable(textView);
        }

        return DrawableHelper.getDrawable(context,
                fg != 0 ?
                        fg :
                        R.drawable.csg_key_empty);
    }

    public static Widget createDevice(Context context, DeviceInfo info) {
        switch (info.getDeviceType()) {
            default:
                throw new IllegalArgumentException("unknown device: " + info.getDeviceType());
        }

    }

    /**
     * Each case creates the widget and calls init with the host and info before returning it.
     * JOYSTICK and TRACKPOINT share JoystickWidget, and only the scroll and keypad widgets take
     * the input listener. Any other type throws IllegalArgumentException.
     */
    public static Widget createWidget(XPadHost host, WidgetInfo info, SessionInputListener inputListener) {
        LOG.trace("type:{}", info.getDeviceType());

        switch (info.getDeviceType()) {
            case BUTTON: {
                BaseWidget<MaterialButton, ButtonInfo> widget = new ButtonWidget();
                widget.init(host, info);
                return widget;
            }

            case JOYSTICK:
            case TRACKPOINT: {
                BaseWidget<InsetImageView, JoystickInfo> widget = new JoystickWidget();
                widget.init(host, info);
                return widget;
            }

            case SCROLLBAR: {
                BaseWidget<RotationView, ScrollbarInfo> widget = new ScrollbarWidget(inputListener);
                widget.init(host, info);
                return widget;
            }

            case SCROLLWHEEL: {
                BaseWidget<View, ScrollWheelInfo> widget = new ScrollWheelWidget(inputListener);
                widget.init(host, info);
                return widget;
            }

            case NUMERICKEYPAD: {
                BaseWidget<View, NumericKeypadInfo> widget = new NumericKeypadWidget(inputListener);
                widget.init(host, info);
                return widget;
            }

            default:
                throw new IllegalArgumentException("unknown widget: " + info.getDeviceType());
        }

    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        File bitmapFile = new File(path);
        // An existing file is deleted first; a failed delete is only logged, and writing still
        // goes ahead.
        if (bitmapFile.exists()) {
            boolean isDeleteOk = bitmapFile.delete();
            if (!isDeleteOk) {
                LOG.warn("Delete pre-existed file:{} failed", bitmapFile);
            }
        }

        // The stream is closed by try-with-resources, and PNG is lossless, so the quality of 100
        // is ignored. Any exception is logged rather than thrown, so callers get no sign of a
        // failure.
        try (FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile)) {
            boolean isCompressOk = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            if (isCompressOk) {
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            LOG.warn("GamepadUtil::saveBitmap exception:\n", e);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix m = new Matrix();
        // Each axis has its own factor, so the aspect ratio is not kept: scaling 200 by 100 to 100
        // by 100 uses factors of 0.5 and 1.0.
        m.postScale((float) newWidth / width, (float) newHeight / height);

        // The final true turns on bilinear filtering while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
    }

    public static Drawable textToDrawable(TextView textView) {
        LOG.trace("");

        // A null view gives null instead of a drawable.
        if (textView == null) return null;

        textView.buildDrawingCache();
        Bitmap textBitmap = textView.getDrawingCache();
        return new BitmapDrawable(textView.getResources(), textBitmap);
    }

    /**
     * Caps the text length at maxLength, after taking away the text that the edit replaces.
     */
    private static class LengthFilter implements InputFilter {
        private int maxLength;

        public LengthFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // This is the room left once the replaced span is removed. With maxLength 20, 18 chars
            // in dest, nothing replaced and 5 chars typed, keep is 2, so only the first 2 typed
            // chars go in.
            int keep = maxLength - (dest.length() - (dend - dstart));
            // No room left rejects the insertion; enough room returns null, which accepts it
            // unchanged.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }
}
