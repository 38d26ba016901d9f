package com.galsario.remote.xpad.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.galsario.remote.xpad.ResourceResolver;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * To model a detail controlling fragment of the widget editor
 *
 */
public abstract class WizardPageFragment extends Fragment {
	/**
	 * Listener when user data changed
	 */
	public interface WizardListener {
		/**
		 * Defines the action when user request to reset. (for example, back / reset)
		 */
		void onReset();
		/**
		 * Defines the action when user request to next. (for example, confirm / next)
		 * @param nextStep the next 'step'
		 */
		void onNext(int nextStep);
	}
	
	/** selecting state */
	public static final int STEP_SELECT = -1;
	/** end of wizard state */
	public static final int STEP_END = 0;
	
	/** The content view of this fragment */
	protected View view;
	/** The current layout id */
	protected int pageId;
	/** Current layout progress */
	protected int step;
	/** Callback for widget data update */
	protected WizardListener listener;
	/** The resource resolver */
	protected ResourceResolver helper;
	/** The modified widget info */
	protected WidgetInfo widgetInfo;
	/** The count of buttons used in the controlling page */
	protected int buttonCount;
	
	/** The confirm button of control wizard used to enable or disable operation */
	protected Button confirmButton;
	
	/** The communication handler */
	protected Handler handler;

	/**
	 * The constructor of a wizard page
	 * @param content the content view
	 * @param _pageId the page id
	 * @param _listener the wizard callback
	 * @param context the context
	 */
	public WizardPageFragment(View content, int _pageId, WizardListener _listener, Context context) {
		this.view = content;
		this.pageId = _pageId;
		// A page that never changes step is treated as the last one and shows the add/update
		// confirm.
		this.step = STEP_END;
		// The factory passes null here; the wizard sets the listener afterwards through
		// setListener.
		this.listener = _listener;
		this.helper = new ResourceResolver(context);
		this.widgetInfo = null;
		// Used until setButtonCount runs, which the wizard does only when an editor is set.
		this.buttonCount = 5;
		this.confirmButton = null;
		this.handler = null;
	}
	
	/**
	 * Set the reference of the widget which to be modified
	 * @param widgetInfo the widget info to modify
	 */
	protected void setWidgetInfo(WidgetInfo widgetInfo) {
		this.widgetInfo = widgetInfo;
	}
	
	/**
	 * Set the context for the page
	 * @param context the context to dialog
	 */
	protected abstract void attachContext(Context context);
	
	/**
	 * To bind the UI with widget info
	 * @param data the widget info to modify
	 * @param call true for triggering {@code onWidgetBound} callback
	 */
	protected void bindWidget(WidgetInfo data, boolean call) {
		// The reference is stored, not copied, so the page edits the same object it was given.
		this.widgetInfo = data;
		if (call) {
			onWidgetBound();
		}
	}
	
	/**
	 * Callback for forced update UI with data
	 */
	protected void onWidgetBound() {
		
	}
	
	/**
	 * Get the current 'step'
	 * @return the current step
	 */
	public int getStep() {
		return step;
	}
	
	/**
	 * Get the current page id
	 * @return the current page id
	 */
	public int getPageId() {
		return pageId;
	}
	
	/**
	 * To check to proceed next 'step' of wizard
	 * @return true if no error in current 'step' is detected
	 */
	protected boolean canProceed() {
		// The default allows every step; pages override it to block "next" on invalid input.
		return true;
	}
	
	/**
	 * Release the holding resource for GC
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		this.view = null;
		this.helper = null;
		this.widgetInfo = null;
		this.listener = null;
		
		System.gc();
	}
	
	/**
	 * Notify the wizard window the widget info is modified.
	 */
	protected void notifyWidgetChanged() {
    	Handler handler = this.handler;
    	// Does nothing until setHandler has given the page a handler.
    	if (handler != null) {
    		Message msg = handler.obtainMessage(507);
    		this.handler.sendMessage(msg);
    	}
	}
	
	/**
	 * Get the modified widget info, can be a null pointer if not yet initialized
	 * @return the modified widget info
	 */
	protected WidgetInfo getWidgetInfo() {		
		return widgetInfo;
	}
	
	/**
	 * Set the communication handler
	 * @param handler the handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Set the listener of this wizard page
	 * @param listener the callback
	 */
	public void setListener(WizardListener listener) {
		this.listener = listener;
	}
	
	/**
	 * To inject the confirm button reference to control enable
	 * @param button the confirm button
	 */
	protected void setConfirmButton(Button button) {
		this.confirmButton = button;
	}
	
	/**
	 * Inject the button count to use in the controlling page
	 * @param count the button count
	 */
	protected void setButtonCount(int count) {
		this.buttonCount = count;
	}
	
}
