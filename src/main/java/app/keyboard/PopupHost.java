/*
 * Declares a popup that can be sized and anchored to a view, queried for visibility and given a
 * dismiss listener.
 */
package app.keyboard;

import android.view.View;
import android.widget.PopupWindow;

public interface PopupHost {
   void setSize(int width, int height);

   boolean canAnchor(View view);

   boolean isAnchored(View view);

   void anchorTo(View view);

   void setOnDismissListener(PopupWindow.OnDismissListener listener);

   boolean isShown();
}
