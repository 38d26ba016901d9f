/*
 * Declares a keyboard host that can be sized, anchored to a view, shown, dismissed and
 * invalidated. It exposes its keyboard, state and mode, inflates views, and reports presses and
 * keyboard changes through nested listeners.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface KeyboardHost {
   /**
    * KEYBOARD_DEFAULT and KEYBOARD_FIRST are both 0, so the default is the first of five slots
    * numbered 0 to 4.
    */
   int KEYBOARD_DEFAULT = 0;
   int KEYBOARD_FIRST = 0;
   int KEYBOARD_SECOND = 1;
   int KEYBOARD_THIRD = 2;
   int KEYBOARD_FOURTH = 3;
   int KEYBOARD_FIFTH = 4;

   void dismiss();

   void setSize(int width, int height);

   boolean canAnchor(View view);

   void destroy();

   boolean isAnchored(View view);

   Point getOffset();

   void setPressListener(PressListener listener);

   void setKeyboardChangeListener(KeyboardChangeListener listener);

   int getState();

   void invalidate();

   boolean isShown();

   void setOnKeyboardActionListener(KeyboardView.OnKeyboardActionListener listener);

   Keyboard getKeyboard();

   void showPopup();

   void setKeyboardMode(int mode);

   View inflateView(Context context, int type, int styleId, @Nullable ViewGroup parent);

   /**
    * Receives the keyboard type with the old and new keyboards on a change, or with the single
    * keyboard when one opens or closes.
    */
   public interface KeyboardChangeListener {
      void onKeyboardChanged(int type, Keyboard oldKeyboard, Keyboard newKeyboard);

      void onKeyboardOpened(int type, Keyboard keyboard);

      void onKeyboardClosed(int type, Keyboard keyboard);
   }

   public interface PressListener {
      void onPress(int x, int y);

      void onRelease(int x, int y, int keyCode);
   }

   /**
    * Source retention means this marker is not available through reflection at run time.
    */
   @Retention(RetentionPolicy.SOURCE)
   public @interface KeyboardMarker {
   }
}
