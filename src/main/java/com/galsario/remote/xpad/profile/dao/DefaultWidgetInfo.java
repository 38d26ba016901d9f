/*
 * Common widget state: a name, gravity, four margins, four skin image names (foreground or
 * background, up or down), visibility and size, added to the repeat policy and actions from
 * DefaultDeviceInfo. The same object serves as the read-only WidgetInfo through its getters and as
 * the WidgetInfoEditor through its setters, and getWidget returns this same instance. Edits
 * therefore show at once through the WidgetInfo view. The shown subclasses each supply
 * getDeviceType.
 */
package com.galsario.remote.xpad.profile.dao;

import com.galsario.remote.xpad.editor.WidgetInfoEditor;

public abstract class DefaultWidgetInfo extends DefaultDeviceInfo implements WidgetInfoEditor, WidgetInfo {
    public String mName;
    /**
     * Only the no-arg constructor keeps LEFT_TOP; the copy constructor overwrites it with the
     * source's gravity, even if that is null.
     */
    public LayoutGravity eGravity = LayoutGravity.LEFT_TOP;
    public int nMarginLeft;
    public int nMarginRight;
    public int nMarginTop;
    public int nMarginBottom;
    public String mBackgroundDown;
    public String mBackgroundUp;
    public String mForegroundDown;
    public String mForegroundUp;
    /**
     * With the no-arg constructor a widget starts with bVisible false, size 0×0 and all margins 0.
     */
    public boolean bVisible;
    public int nWidth;
    public int nHeight;
    private static final long serialVersionUID = 3466641195462493220L;

    public DefaultWidgetInfo() {

    }

    public DefaultWidgetInfo(WidgetInfo fromWidget) {
        // super copies the repeat policy and actions before the widget fields are read from the
        // source.
        super(fromWidget);

        bVisible = fromWidget.isVisible();
        mName = fromWidget.getName();
        eGravity = fromWidget.getGravity();
        nMarginLeft = fromWidget.getMarginLeft();
        nMarginTop = fromWidget.getMarginTop();
        nMarginBottom = fromWidget.getMarginBottom();
        nMarginRight = fromWidget.getMarginRight();
        mBackgroundDown = fromWidget.getBackgroundDown();
        mBackgroundUp = fromWidget.getBackgroundUp();
        mForegroundDown = fromWidget.getForegroundDown();
        mForegroundUp = fromWidget.getForegroundUp();
        nWidth = fromWidget.getWidth();
        nHeight = fromWidget.getHeight();
    }

    @Override
    public LayoutGravity getGravity() {
        return eGravity;
    }

    @Override
    public int getMarginLeft() {
        return nMarginLeft;
    }

    @Override
    public int getMarginRight() {
        return nMarginRight;
    }

    @Override
    public int getMarginBottom() {
        return nMarginBottom;
    }

    @Override
    public int getMarginTop() {
        return nMarginTop;
    }

    @Override
    public int getWidth() {
        return nWidth;
    }

    @Override
    public int getHeight() {
        return nHeight;
    }

    @Override
    public boolean isVisible() {
        return bVisible;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getBackgroundUp() {
        return mBackgroundUp;
    }

    @Override
    public String getBackgroundDown() {
        return mBackgroundDown;
    }

    @Override
    public String getForegroundUp() {
        return mForegroundUp;
    }

    @Override
    public String getForegroundDown() {
        return mForegroundDown;
    }

    /**
     * Arguments come in the order foreground up, foreground down, background up, background down,
     * which is not the order they are assigned in. For a button whose default icon was already
     * taken from the foreground-up image, the new skin does not change that icon.
     */
    @Override
    public void setSkin(String foregroundUp, String foregroundDown,
                        String backgroundUp, String backgroundDown) {
        mBackgroundUp = backgroundUp;
        mForegroundUp = foregroundUp;
        mBackgroundDown = backgroundDown;
        mForegroundDown = foregroundDown;
    }

    @Override
    public void setLayout(int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        nMarginLeft = leftMargin;
        nMarginRight = rightMargin;
        nMarginTop = topMargin;
        nMarginBottom = bottomMargin;
    }

    @Override
    public void setGravity(LayoutGravity gravity) {
        eGravity = gravity;
    }

    @Override
    public void setSize(int width, int height) {
        nWidth = width;
        nHeight = height;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Final, so every subclass's editor returns the very object being edited.
     */
    @Override
    public final WidgetInfo getWidget() {
        return this;
    }
}
