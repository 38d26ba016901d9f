/*
 * Material card view that supports circular reveal by delegating each reveal call to a
 * CircularRevealHelper. draw and isOpaque go to the helper, and the helper reaches the plain card
 * behaviour through actualDraw and actualIsOpaque. The overlay drawable, scrim colour and reveal
 * info live in the helper, not in the view.
 */
package app.ui.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

public class RevealCardView extends MaterialCardView implements CircularRevealWidget {
    @NonNull
    private final CircularRevealHelper revealHelper;

    public RevealCardView(Context context) {
        // Delegates with no attribute set, so the card uses its default styling.
        this(context, null);
    }

    public RevealCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned only after super(...) returns, so the field is still null while the superclass
        // constructor runs.
        revealHelper = new CircularRevealHelper(this);
    }

    @Override
    public void buildCircularRevealCache() {
        revealHelper.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        revealHelper.destroyCircularRevealCache();
    }

    @Override
    public void actualDraw(Canvas canvas) {
        // Calls super.draw directly; calling draw here would loop back into the helper.
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        // Gives the helper the card's own opacity, bypassing the override below.
        return super.isOpaque();
    }

    @Override
    public void draw(Canvas canvas) {
        // Any draw that runs before the helper is assigned, such as one triggered from the
        // superclass constructor, falls back to the plain card drawing.
        if (revealHelper != null) {
            revealHelper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        return revealHelper.getCircularRevealOverlayDrawable();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return revealHelper.getCircularRevealScrimColor();
    }

    @Override
    @Nullable
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealHelper.getRevealInfo();
    }

    @Override
    public boolean isOpaque() {
        // Same guard as in draw: until the helper exists, opacity comes from the card itself.
        if (revealHelper != null) {
            return revealHelper.isOpaque();
        } else {
            return super.isOpaque();
        }
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        revealHelper.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        revealHelper.setCircularRevealScrimColor(color);
    }

    @Override
    public void setRevealInfo(@Nullable CircularRevealWidget.RevealInfo revealInfo) {
        revealHelper.setRevealInfo(revealInfo);
    }


}
