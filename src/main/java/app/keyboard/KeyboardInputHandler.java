/*
 * Declares an input handler that also receives key events as a View.OnKeyListener. It is set up
 * from a context, a mode and a SessionControl, loads keys with a SessionListener, reports
 * anchoring and offset, and builds an InputConnection from a view, EditorInfo and
 * SessionInputListener.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.session.input.SessionInputListener;

import session.control.SessionControl;
import session.control.SessionListener;

import java.util.List;

public interface KeyboardInputHandler extends View.OnKeyListener {

   void loadKeys(List<Keyboard.Key> keys, SessionListener listener);

   void attach(Context context);

   boolean canAnchor(View view);

   boolean isAnchored(View view);

   Point getOffset();

   void init(Context context, int mode, SessionControl control);

   boolean isShown();

   InputConnection createInputConnection(View view, EditorInfo editorInfo, SessionInputListener listener);

   SizeListener getSizeListener();

   public interface SizeListener {
      void onSizeChanged(int width, int height);
   }
}
