package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.pad.v2.R;

import com.galsario.remote.xpad.dialog.WizardPageFragment.WizardListener;
import com.galsario.remote.xpad.editor.DraggableWidgetView;
import com.galsario.remote.xpad.editor.XpadEditor;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.GridSelectorWizard;
import com.galsario.remote.xpad.wizard.joystick.JoystickWizard;
import com.galsario.remote.xpad.wizard.joystick.JoystickWizardPage;
import com.galsario.remote.xpad.wizard.keys.KeyBindingPage;
import com.galsario.remote.xpad.wizard.keys.KeyWizardPage;
import com.galsario.remote.xpad.wizard.keys.KeyWizardPage2;
import com.galsario.remote.xpad.wizard.keys.LayoutSelectorPage;
import com.galsario.remote.xpad.wizard.keys.NumericKeypadPage;
import com.galsario.remote.xpad.wizard.mouse.MouseButtonEditPage;
import com.galsario.remote.xpad.wizard.mouse.MouseWidgetPickerPage;
import com.galsario.remote.xpad.wizard.mouse.ScrollbarWizardPage;
import com.galsario.remote.xpad.wizard.mouse.TrackPointWizardPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The widget control wizard, use with fragment to control all operations of add/edit widget.
 */
public class WidgetWizardFragment extends PagedDialogFragment implements WizardListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * The type of Wizard operation mode
     */
    public enum WizardMode {
        /**
         * Add mode which to select and create a new widget via the control wizard
         */
        ADD_WIZARD,
        /**
         * Edit mode which to config and update an old widget via the control wizard
         */
        EDIT_WIZARD
    }
	
	private Context context;
    
    // handler for communication of sub-fragments
    private Handler handler;

    // The parent xpad editor
    private XpadEditor widgetEditor;

    // The mode of this wizard fragment
    private WizardMode mode = WizardMode.ADD_WIZARD;
    
    // The source widget view in EDIT_WIZARD mode
    private DraggableWidgetView editTarget;
    
    // parameters for widget(add) and device(edit)
    private WidgetInfo widgetInfo;
    
    // The page id of original page
    private int pageId;
    
    // current page
    private WizardPageFragment page;
    
    // refs of global widget pages
    private Button cancelButton = null;
    private Button confirmButton = null;
    private Button resetButton = null;

	/**
	 * Maps a layout id to its wizard page. The id passed in becomes the page's pageId, so it must
	 * be one of the slot ids or the selector layout. Any other id returns null, and the caller
	 * then leaves no current page.
	 */
	public static class WizardPageFactory {
		/**
		 * Get the {@link WizardPageFragment} by given layout and related contents
		 * @param content the content view
		 * @param layoutId the layout id
		 * @param context the android context
		 * @param parentFragment the parent fragment
		 * @return the corresponding {@link WizardPageFragment}
		 */
		public static WizardPageFragment createPage(View content, int layoutId, Context context, Fragment parentFragment) {
			WizardPageFragment page = null;
			if (layoutId == GridSelectorWizard.SLOT_ID_1) {
				page = new GridSelectorWizard(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_2) {
				page = new LayoutSelectorPage(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_3) {
				page = new KeyBindingPage(content, layoutId, null, context, parentFragment);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_4) {
				page = new KeyWizardPage2(content, layoutId, null, context, parentFragment);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_5) {
				page = new KeyWizardPage(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_6) {
				page = new MouseWidgetPickerPage(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_7) {
				page = new MouseButtonEditPage(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_8) {
				page = new MouseButtonEditPage(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_9) {
				page = new JoystickWizard(content, layoutId, null, context, parentFragment);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_10) {
				page = new JoystickWizardPage(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_11) {
				page = new ScrollbarWizardPage(content, layoutId, null, context);
			} else if (layoutId == GridSelectorWizard.SLOT_ID_12) {
				page = new NumericKeypadPage(content, layoutId, null, context);
	        } else if (layoutId == GridSelectorWizard.SLOT_ID_13) {
	        	page = new TrackPointWizardPage(content, layoutId, null, context);
	        }
			return page;
		}
	}
    
    /**
     * nextStep is the layout id of the page to show next. The current widgetInfo is captured
     * before the layout changes, because onLayoutAdded releases the old page through M1, which
     * clears that page's widgetInfo.
     */
    private void advanceWizard(int nextStep) {
    	if (canProceed()) {
    		refreshWidgetInfo();
        	addLayout(nextStep);
        	showNextLayout(); 
    	} else {
    		showInvalidItemWarning();
    	}
    }
    
    /**
     * Captures the edits from the current page before dropping it, so the previous page is shown
     * with the latest widgetInfo.
     */
    private void reloadPage() {
    	refreshWidgetInfo();
    	removeCurrentLayout();
    	showPreviousLayout();
    }
    
    /**
     * Needs the content inflated first, as onCreateView does. All three buttons start hidden until
     * setupButtons shows them for a page.
     */
    private void bindButtons() {
        cancelButton = (Button) getContentView().findViewById(R.id.wizard_cancel);
        confirmButton = (Button) getContentView().findViewById(R.id.wizard_confirm);
        resetButton = (Button) getContentView().findViewById(R.id.wizard_reset);
        
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
    }
    
    /**
     * Requires a current page; there is no null check here.
     */
    private boolean canProceed() {
        return this.page.canProceed();
    }
    
    private void refreshWidgetInfo() {
    	if (page == null) {
    		return;
    	}
    	widgetInfo = page.getWidgetInfo();
    }
    
    private void clearState() {
    }
    
    private void showInvalidItemWarning() {
        // The dialog is not cancelable, so only the ok button closes it.
        new AlertDialog.Builder(getContext())
        	.setTitle("Warning")
        	.setCancelable(false)
        	.setMessage("Please choose a valid item!")
        	.setNegativeButton("ok", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
        		}
        }).create().show();
    }

    /**
     * Step decides the button set. STEP_SELECT (-1) shows only cancel. STEP_END (0) turns confirm
     * into add or update. Any other value is the next layout id that "next" will open. The value
     * is read once and kept in the listener.
     */
    private void setupButtons(WizardPageFragment page) {
    	if (page == null) {
    		return;
    	}
    	final int step = page.getStep();
    	
    	cancelButton.setVisibility(View.VISIBLE);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    	
    	// Reset goes back to the previous layout and keeps the widgetInfo of the page being left.
    	resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
    	
    	switch(step) {
	    	case WizardPageFragment.STEP_SELECT:
	    		// selecting mode
	    		LOG.trace("Wizard Select");
	    		confirmButton.setVisibility(View.GONE);
	    		resetButton.setVisibility(View.GONE);
	    		break;
	    		
	    	case WizardPageFragment.STEP_END:
	    		LOG.trace("Wizard End");
	    		// end of wizard
	        	confirmButton.setVisibility(View.VISIBLE);
	        	resetButton.setVisibility(View.VISIBLE);
	        	
	        	if (WizardMode.ADD_WIZARD == mode) {
	        		confirmButton.setText(confirmButton.getResources().getString(R.string.add_confirm_prefix) 
	        				+ " " 
	        				+confirmButton.getResources().getString(R.string.add_confirm_suffix));
	        	} else {
	        		confirmButton.setText(R.string.edit_confirm);
	        	}
	        	
	        	confirmButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	LOG.trace("Wizard End OnClick");
	                	// Confirm disables itself before saving, so a second tap before dismissal
	                	// cannot add or update the widget twice.
	                	if (confirmButton.isEnabled()) {
		                    confirmButton.setEnabled(false);
		                    saveWidget();
		                    dismiss();
	                	}
	                }
	            });
	        	
	    		break;
	    	default:
		    	confirmButton.setText(R.string.wizard_next);
	        	confirmButton.setVisibility(View.VISIBLE);
	        	resetButton.setVisibility(View.VISIBLE);
		        confirmButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                advanceWizard(step);
		            }
		        });
		        break;
    	}

    	// On the start page recorded in onSetup there is no earlier page, so reset is hidden
    	// whatever the step.
    	if (this.page.getPageId() == pageId) {
    		resetButton.setVisibility(View.GONE);
    	}
    	
    	// inject a confirm button to page if need
    	if (confirmButton.getVisibility() == View.VISIBLE) {
    		page.setConfirmButton(confirmButton);
    	}
    	
    }
    
    private void saveWidget() {
        LOG.trace("mData:{}", widgetInfo);
        
        // The page's copy is read again so edits made on the last page are saved. A null result
        // saves nothing, but the caller still dismisses.
        refreshWidgetInfo();
        if (widgetInfo == null) {
        	return;
        }
        
        if (WizardMode.ADD_WIZARD == mode) {
        	widgetEditor.addWidget(widgetInfo);
        } else if (WizardMode.EDIT_WIZARD == mode) {
        	widgetEditor.updateWidget(editTarget, widgetInfo);
        }
    }

	@Override
    protected int getLayoutId() {
        return R.layout.wizard_dialog;
    }
	
	@Override
    protected void onLayoutAdded(View content, int layoutId) {
        super.onLayoutAdded(content, layoutId);
        
        // The old page is released before it is replaced. Page stays null if content is null or
        // the factory has no page for layoutId.
        if (page != null) {
        	page.onDestroy();
        }
        
        page = null;
        
        if (content != null) {
        	WizardPageFragment newPage = WizardPageFactory.createPage(content, layoutId, context, this);
            
        	// binding to page
        	if (newPage != null) {
        		// Listener, handler and context are injected before setupButtons and bindWidget,
        		// so the page can use them when its buttons and data are bound.
        		page = newPage;
        		// inject listener to page
        		newPage.setListener(this);
        		
        		// inject button count
        		if (null != widgetEditor) {
        			newPage.setButtonCount(widgetEditor.getLayerIndex());
        		}
        		
        		// inject handler
        		newPage.setHandler(handler);
        		// bind activity to page
        		newPage.attachContext(getContext());
        		
        		// bind buttons to page
        		setupButtons(newPage);
        		
        		// bind widget to page
            	newPage.bindWidget(widgetInfo, (WizardMode.EDIT_WIZARD == mode));
        	}
        }
    }
	
	@Override
	public void dismiss() {
		// Requires a current page; dismissing with none set would throw.
		page.onDestroy();
		super.dismiss();
	}

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        inflateContent();
        bindButtons();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onReset() {
    	reloadPage();
    }

	@Override
	public void onSetup(Bundle state) {
        // Runs only while no layout exists, so a repeated setup does not stack a second start
        // page.
        if (getLayoutCount() == 0) {
        	int startStep = 0;
        	if (WizardMode.ADD_WIZARD == mode) {
        		// add mode start at grid selector page
        		startStep = GridSelectorWizard.SLOT_ID_1;
        	} else if (WizardMode.EDIT_WIZARD == mode) {
        		// edit mode start at specific page according to current widget type
        		switch (widgetInfo.getDeviceType()) {
        		case BUTTON:
        			startStep = GridSelectorWizard.SLOT_ID_3;
        			// Mouse-kind buttons open the mouse button page instead of key binding.
        			if (ButtonInfo.isKindMouse(widgetInfo)) {
                        startStep = GridSelectorWizard.SLOT_ID_7;
                    }
                    break;
        		case JOYSTICK:
        			startStep = GridSelectorWizard.SLOT_ID_9;
        			break;
        		case SCROLLBAR:
        		case SCROLLWHEEL:
        			startStep = GridSelectorWizard.SLOT_ID_11;
        			break;
        		case NUMERICKEYPAD:
        			startStep = GridSelectorWizard.SLOT_ID_12;
        			break;
                case TRACKPOINT:
                    startStep = GridSelectorWizard.SLOT_ID_13;
                    break;
	            default:
	           		break;
        		}
        	}
        	// An unmatched device type leaves startStep at 0. No page is added and pageId is 0.
        	if (startStep > 0) {
        		addLayout(startStep);
        	}
        	pageId = startStep;
        }
	}
	
	/**
     * To setup the page with an add {@link WizardMode}
     * @param context the context using to switch between contents
     * @param editor the editor to control the widget
     * @param handler the handler used to communicate with sub-pages
     */
	public void initAdd(Context context, XpadEditor editor, Handler handler) {
		this.widgetEditor = editor;
		this.context = context;
		
		this.widgetInfo = null;
        this.mode = WizardMode.ADD_WIZARD;
        this.editTarget = null;
        
        this.handler = handler;
	}
	
	/**
     * To setup the page with an edit {@link WizardMode}
     * @param context the context using to switch between contents
     * @param editor the editor to control the widget
     * @param target the original widget view
     * @param info the original widget info
     * @param handler the handler used to communicate with sub-pages
     */
	public void initEdit(Context context, XpadEditor editor, DraggableWidgetView target, WidgetInfo info, Handler handler) {
		this.widgetEditor = editor;
		this.context = context;
		
		this.widgetInfo = info;
        this.mode = WizardMode.EDIT_WIZARD;
        this.editTarget = target;
        
        this.handler = handler;
	}

	@Override
	public void onNext(int progress) {
		// Progress is treated as the next layout id, the same as tapping "next".
		advanceWizard(progress);
	}
	
}
