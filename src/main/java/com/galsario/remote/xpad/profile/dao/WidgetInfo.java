/*
 * Holds the layout and appearance settings that profile widgets share on top of the DeviceInfo
 * data: a name and title, a gravity anchor, four margins, width and height, an integer system-info
 * value and four skin strings for the up and down states. Each setter returns the same object so
 * calls can be chained, and plain getters read the values back. The copy constructor lets
 * DeviceInfo copy its own part first and then duplicates every one of these fields from another
 * widget.
 */
package com.galsario.remote.xpad.profile.dao;

public abstract class WidgetInfo extends DeviceInfo {
    /**
     * Fixed serialization version; keep it unchanged so that widgets serialized earlier still
     * deserialize after compatible changes to the fields.
     */
    private static final long serialVersionUID = 3466641195462493220L;
    private String            mName;
    private String            mTitle;
    /**
     * Default anchor, so a fresh widget has LEFT_TOP gravity, zero margins and size, a zero
     * system-info value and null strings.
     */
    private LayoutGravity     eGravity         = LayoutGravity.LEFT_TOP;
    private int               nMarginLeft;
    private int               nMarginTop;
    private int               nMarginBottom;
    private int               nMarginRight;
    private int               nWidth;
    private int               nHeight;

    private int               mSystemInfo;
    private String            mBackgroundUp;
    private String            mBackgroundDown;
    private String            mForegroundUp;
    private String            mForegroundDown;

    public WidgetInfo() {
    }

    /**
     * Copies through the getters rather than the fields, so a subclass that overrides a getter
     * changes what the copy receives; string values are shared by reference.
     */
    public WidgetInfo(WidgetInfo widget) {
        super(widget);
        mName = widget.getName();
        mTitle = widget.getTitle();
        mSystemInfo = widget.getSystemInfo();
        eGravity = widget.getGravity();
        nMarginLeft = widget.getMarginLeft();
        nMarginTop = widget.getMarginTop();
        nMarginBottom = widget.getMarginBottom();
        nMarginRight = widget.getMarginRight();
        mBackgroundDown = widget.getBackgroundDown();
        mBackgroundUp = widget.getBackgroundUp();
        mForegroundDown = widget.getForegroundDown();
        mForegroundUp = widget.getForegroundUp();
        nWidth = widget.getWidth();
        nHeight = widget.getHeight();
    }

    public String getBackgroundDown() {
        return mBackgroundDown;
    }

    public String getBackgroundUp() {
        return mBackgroundUp;
    }

    public String getForegroundDown() {
        return mForegroundDown;
    }

    public String getForegroundUp() {
        return mForegroundUp;
    }

    /**
     * Returns this same object, not a copy, so changes made through the result affect this widget.
     */
    public final WidgetInfo getWidget() {
        return this;
    }

    public LayoutGravity getGravity() {
        return eGravity;
    }

    public int getHeight() {
        return nHeight;
    }

    public int getMarginBottom() {
        return nMarginBottom;
    }

    public int getMarginLeft() {
        return nMarginLeft;
    }

    public int getMarginRight() {
        return nMarginRight;
    }

    public int getMarginTop() {
        return nMarginTop;
    }

    public String getName() {
        return mName;
    }

    public int getSystemInfo() {
        return mSystemInfo;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWidth() {
        return nWidth;
    }

    public WidgetInfo setBackgroundDown(String backgrounddown) {
        mBackgroundDown = backgrounddown;
        return this;
    }

    public WidgetInfo setBackgroundUp(String backgroundup) {
        mBackgroundUp = backgroundup;
        return this;
    }

    public WidgetInfo setForegroundDown(String forgrounddown) {
        mForegroundDown = forgrounddown;
        return this;
    }

    public WidgetInfo setForegroundUp(String foregroundup) {
        mForegroundUp = foregroundup;
        return this;
    }

    public WidgetInfo setGravity(LayoutGravity align) {
        eGravity = align;
        return this;
    }

    public WidgetInfo setHeight(int height) {
        nHeight = height;
        return this;
    }

    /**
     * Argument order is left, right, top, bottom, unlike the left, top, right, bottom order of
     * toString; e.g. setLayout(4, 8, 2, 6) stores right margin 8 and top margin 2.
     */
    public WidgetInfo setLayout(int left, int right, int top, int bottom) {
        nMarginLeft = left;
        nMarginRight = right;
        nMarginTop = top;
        nMarginBottom = bottom;
        return this;
    }

    public WidgetInfo setMarginBottom(int marginBottom) {
        nMarginBottom = marginBottom;
        return this;
    }

    public WidgetInfo setMarginLeft(int marginLeft) {
        nMarginLeft = marginLeft;
        return this;
    }

    public WidgetInfo setMarginRight(int marginRight) {
        nMarginRight = marginRight;
        return this;
    }

    public WidgetInfo setMarginTop(int marginTop) {
        nMarginTop = marginTop;
        return this;
    }

    public WidgetInfo setName(String name) {
        mName = name;
        return this;
    }

    /**
     * Position is kept as the left and top margins, so setPosition(10, 20) overwrites margin left
     * with 10 and margin top with 20 and leaves the right and bottom margins untouched.
     */
    public WidgetInfo setPosition(int x, int y) {
        nMarginLeft = x;
        nMarginTop = y;
        return this;
    }

    /**
     * Square shortcut: setSize(48) stores width 48 and height 48 through the two-argument
     * overload.
     */
    public WidgetInfo setSize(int size) {
        setSize(size, size);
        return this;
    }

    public WidgetInfo setSize(int width, int height) {
        nWidth = width;
        nHeight = height;
        return this;
    }

    /**
     * Arguments come foreground first, then background, each as up then down, while the fields are
     * assigned in another order; e.g. setSkin("a", "b", "c", "d") gives foreground up a,
     * foreground down b, background up c and background down d.
     */
    public WidgetInfo setSkin(String foregroundup, String forgrounddown, String backgroundup, String backgrounddown) {
        mBackgroundUp = backgroundup;
        mForegroundUp = foregroundup;
        mBackgroundDown = backgrounddown;
        mForegroundDown = forgrounddown;
        return this;
    }

    public WidgetInfo setSystemInfo(int info) {
        mSystemInfo = info;
        return this;
    }

    public WidgetInfo setTitle(String title) {
        mTitle = title;
        return this;
    }

    public WidgetInfo setWidth(int width) {
        nWidth = width;
        return this;
    }

    @Override
    public String toString() {
        return "WidgetInfo{" +
                "mName='" + mName + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", eGravity=" + eGravity +
                ", nMarginLeft=" + nMarginLeft +
                ", nMarginTop=" + nMarginTop +
                ", nMarginRight=" + nMarginRight +
                ", nMarginBottom=" + nMarginBottom +
                ", nWidth=" + nWidth +
                ", nHeight=" + nHeight +
                ", mSystemInfo=" + mSystemInfo +
                ", mBackgroundUp='" + mBackgroundUp + '\'' +
                ", mBackgroundDown='" + mBackgroundDown + '\'' +
                ", mForegroundUp='" + mForegroundUp + '\'' +
                ", mForegroundDown='" + mForegroundDown + '\'' +
                '}';
    }
}
