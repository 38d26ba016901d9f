/*
 * Abstract dialog that pages through layouts in a ViewFlipper, with a row of indicator dots,
 * optional next and previous buttons, and horizontal swipes. onCreate inflates the subclass
 * layout; setContentView then triggers onContentChanged, which finds the views, wires the
 * listeners, asks the subclass for its pages and builds one dot per page. bind then resets the
 * buttons and shows the page at currentIndex. In DYNAMIC_MODE only the current page is inflated
 * and each move swaps it for a new one; in STATIC_MODE the flipper's existing children are
 * flipped. currentIndex is the shared page position, saved with the instance state and reset on
 * dismiss.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.StLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class FlipperDialog extends Dialog {

	/** DYNAMIC_MODE adds the page layouts to the flipper as they are reached; STATIC_MODE has them in place. */
	public enum FlipperMode {
		DYNAMIC_MODE, STATIC_MODE
	}

	final StLogger	logger	= StLogger.instance("ST-View", 3);

	private View	contentView;
	private LinearLayout pageIndicator;
	/**
	 * One dot per page, in page order, so a dot's index equals its page index.
	 */
	private List<View> indicators = new ArrayList<View>();
	private ViewFlipper viewFlipper;
	private ScrollView scrollView;
	/**
	 * Layout ids registered through addFlipperPage; in DYNAMIC_MODE their count is the page count.
	 */
	private List<Integer> pageLayoutIds = new ArrayList<Integer>();
	private View nextView;
	private View previousView;
	/**
	 * Zero-based page now shown; the switch methods keep it between 0 and the page count minus 1.
	 */
	private int currentIndex = 0;
	private FlipperMode mode = FlipperMode.DYNAMIC_MODE;
	
	// animation 
	private final Animation fadeInAnimation;
	private final Animation fadeOutAnimation;
	private final Animation pushLeftInAnimation;
	private final Animation pushLeftOutAnimation;
	private final Animation pushRightInAnimation;
	private final Animation pushRightOutAnimation;
	

	public FlipperDialog(Context context) {
		// Uses the transparent dialog theme by default.
		this(context, R.style.TransparentDialog);
	}	
	public FlipperDialog(Context context,
			int theme) {
		super(context, theme);
		
		// Loaded once per dialog: the fades are for the next and previous buttons, the push
		// animations for page turns.
		fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		pushLeftInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		pushLeftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		pushRightInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		pushRightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_out); 
	}

	/**
	 * Subclasses call addFlipperPage here; the page id list has been cleared just before, so pages
	 * are not registered twice.
	 */
	protected void onAddSubContentView() {
		
	}	
	
	/**
	 * Runs first in bind, before the buttons and pages are reset.
	 */
	protected void onBindArgs(Bundle args) {
		
	}	
	
	/**
	 * The mode in effect when onContentChanged runs decides how many dots are built, so it should
	 * be set before the content is set.
	 */
	public void setMode(FlipperMode value) {
		logger.v("FlipperDialog::setMode mode:"+value);
		this.mode = value;
	}
	
	public View getContentView() {
		return contentView;
	}

	public int getIndicatorResId() {
		return R.drawable.indicator_selector;
		
	}

	public void inflateDefaultContent() {
		logger.v("FlipperDialog::setDefaultContentView");
		// contentView must be assigned before setContentView, because setContentView triggers
		// onContentChanged, which looks up its views through getContentView.
		contentView = getLayoutInflater().inflate(getLayoutResId(), null);
		setContentView(contentView);
	}

	/**
	 * Wrap-content params with 2 pixel side margins.
	 */
	public LinearLayout.LayoutParams createItemParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Area indicator item layout params
		params.leftMargin = 2;		
		params.rightMargin = 2;	
		
		return params;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.v("FlipperDialog::onCreate");
		// hide title bar 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set user defined content view
		inflateDefaultContent();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		logger.v("FlipperDialog::onStart");
		// Syncs the dots and buttons with the child the flipper is showing.
		switchIndicator(viewFlipper.getDisplayedChild());
		
		super.onStart();
	}

	private GestureDetector.SimpleOnGestureListener gestureListener
    	= new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, 
	            float velocityX, float velocityY) {
	        try {
	            // right to left swipe
	            if (e1.getX() - e2.getX() > 120) {
	            	switchNextPage();
	            }  
	            // left to right swipe
	            else if (e1.getX() - e2.getX() < -120) {
	            	switchPreviousPage();
	            }
	        } catch (Exception e) {
	        }
	        return true;
	    }

	};	
	
	/**
	 * Built as a field initializer, which runs after the Dialog constructor, so getContext already
	 * returns the context.
	 */
	private GestureDetector gestureDetector = new GestureDetector(getContext(), 
			gestureListener
		);
	
	@Override
	public void onContentChanged() {
		logger.v("FlipperDialog::onContentChanged");
		// Setting for indicator
		pageIndicator = (LinearLayout) getContentView().findViewById(R.id.page_indicator);
		// Setting for flipper
		viewFlipper = (ViewFlipper) getContentView().findViewById(R.id.ViewFlipper01);	
		scrollView = (ScrollView) getContentView().findViewById(R.id.scrollView);		
		// Add onTouchListener for sub content view
		if(scrollView != null) {
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					onTouchEvent(event);
					return false;
				}
			});
		}
		
		// Set click listener for next and previous view
		nextView = getContentView().findViewById(R.id.page_next);
		previousView = getContentView().findViewById(R.id.page_previous);		
		if(nextView != null) {
			nextView.setOnClickListener(clickListener);
		}
		if(previousView != null) {
			previousView.setOnClickListener(clickListener);
		}		
		
		// Pages must be registered before the dots are built, since DYNAMIC_MODE counts dots from
		// pageLayoutIds.
		addSubContentView();
		initIndicatorView();		
		
		super.onContentChanged();
	}


	private void addSubContentView() {
		logger.v("FlipperDialog::addSubContentView");
		
		// Rebuild the page layout id list
		pageLayoutIds.clear();
		onAddSubContentView();
	}

	private void initIndicatorView() {
		logger.v("FlipperDialog::initIndicatorView mMode:"+mode);
		// Setting for indicator
		int cnt = 0;

		indicators.clear();
		if(FlipperMode.DYNAMIC_MODE == mode) {
			cnt = pageLayoutIds.size();			
		} else if(FlipperMode.STATIC_MODE == mode) {
			cnt = viewFlipper.getChildCount();
		}
		
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.leftMargin = 2;
		itemParams.rightMargin = 2;
		itemParams.gravity = Gravity.CENTER;
		for(int id=0;id<cnt;++id) {
			ImageView item = new ImageView(getContext());
			item.setImageResource(getIndicatorResId());
			
			indicators.add(item);
			pageIndicator.addView(item, itemParams);
		}
		logger.v("FlipperDialog::initIndicatorView cnt:"+cnt);
	}

	/**
	 * Both buttons are hidden first, so the isShown checks in switchIndicator then fade in just
	 * the ones the current page needs. DYNAMIC_MODE clears the flipper and inflates only the
	 * current page; STATIC_MODE jumps straight to it.
	 */
	public void bind(Bundle args) {
		logger.v("FlipperDialog::bind args:"+ args +" mMode:"+mode);
		onBindArgs(args);
		
		// Reset the next and previous button visibility
		if(nextView != null) {
			nextView.setVisibility(View.INVISIBLE);
		}
		if(previousView != null) {
			previousView.setVisibility(View.INVISIBLE);
		}	
		
		switch(mode) {
			case DYNAMIC_MODE:
				viewFlipper.removeAllViews();
				showFlipperPage(0);
				break;
			case STATIC_MODE:
				viewFlipper.setDisplayedChild(currentIndex);
				break;
		}
		switchIndicator(currentIndex);
	}

	/**
	 * Disables every dot and enables only the one at id; an id outside the dots is logged, not
	 * thrown. With 3 pages, id 0 hides previous, id 2 hides next, and id 1 shows both.
	 */
	public void switchIndicator(int id) {
		logger.v("FlipperDialog::switchIndicator id:"+ id +" cnt:"+indicators.size());
		for (View item : indicators) {
			item.setEnabled(false);
		}
		
		try {
			indicators.get(id).setEnabled(true);
		} catch(IndexOutOfBoundsException e) {
			logger.e("FlipperDialog::switchIndicator ex:"+e.toString());
		}
		
		// Show or hide next and previous button
		if(nextView != null && previousView != null) {
			// First page
			if(id == 0) {
				// Hide previous view
				if(previousView.isShown()) {
					previousView.startAnimation(fadeOutAnimation);
					previousView.setVisibility(View.INVISIBLE);				 	
				}
			} else if (! previousView.isShown()) {
				previousView.startAnimation(fadeInAnimation);
				previousView.setVisibility(View.VISIBLE);				 	
			}
			
			// Last page
			if(id == (indicators.size() - 1)) {
				// Hide next view
				if(nextView.isShown()) {
					nextView.startAnimation(fadeOutAnimation);
					nextView.setVisibility(View.INVISIBLE);				 	
				}
			}
			else if(! nextView.isShown()) {
				nextView.startAnimation(fadeInAnimation);
				nextView.setVisibility(View.VISIBLE);				 	
			}
		}
	}

	/**
	 * Pages are shown in the order they are added.
	 */
	public void addFlipperPage(int resId) {
		logger.v("FlipperDialog::addFlipperPage id:"+ resId);
		pageLayoutIds.add(resId);
	}

	protected abstract int getLayoutResId();
	/**
	 * The layout comes from currentIndex, not from index, which is only the child position;
	 * callers therefore update currentIndex before calling.
	 */
	protected void showFlipperPage(int index) {
		logger.v("FlipperDialog::showFlipperPage index:"+index);
		
		View view = getLayoutInflater().inflate(pageLayoutIds.get(currentIndex), null);
		viewFlipper.addView(view, index);
	}

	protected void switchPreviousPage() {
		logger.v("FlipperDialog::switchPreviousPage");
		// Does nothing on the first page.
		if(currentIndex <= 0) {
			return;
		}
		--currentIndex;
		viewFlipper.setInAnimation(pushRightInAnimation);
		viewFlipper.setOutAnimation(pushRightOutAnimation);
		
		if(FlipperMode.DYNAMIC_MODE == mode) {
			
			// In DYNAMIC_MODE the flipper holds one child, usually at 0, so previousChild is -1
			// and addView appends. Trace: [A] shown at 0, add B gives [A,B], showPrevious wraps
			// from 0 to 1 and shows B, and removing child 0 leaves [B].
			int displayedChild = viewFlipper.getDisplayedChild();
			int previousChild = displayedChild - 1;
			
			showFlipperPage(previousChild);				
	        viewFlipper.showPrevious();
	        
	        // Remove current page
	        viewFlipper.removeViewAt(displayedChild);
        
		} else if(FlipperMode.STATIC_MODE == mode) {
            viewFlipper.showPrevious();
		}
		
		switchIndicator(currentIndex);		
	}
	
    protected void switchNextPage() {
		logger.v("FlipperDialog::switchNextPage");
		int cnt = 0;
		if(FlipperMode.DYNAMIC_MODE == mode) {
			cnt = pageLayoutIds.size();
		} else if(FlipperMode.STATIC_MODE == mode) {
			cnt = viewFlipper.getChildCount();
		}
		
		// With 3 pages this returns once currentIndex is 2.
		if(currentIndex >= (cnt-1)) {
			return;
		}
		++currentIndex;
		
		viewFlipper.setInAnimation(pushLeftInAnimation);
		viewFlipper.setOutAnimation(pushLeftOutAnimation);
		
		if(FlipperMode.DYNAMIC_MODE == mode) {
            int displayedChild = viewFlipper.getDisplayedChild();
            int nextChild = displayedChild + 1;
            
            // Trace: [A] shown at 0, add B at 1 gives [A,B], showNext shows B, and removing child
            // 0 leaves only the new page.
            showFlipperPage(nextChild);	
            viewFlipper.showNext();
            // Remove previous page
            viewFlipper.removeViewAt(0);		

		} else if(FlipperMode.STATIC_MODE == mode) {
            viewFlipper.showNext();
		}
		
		switchIndicator(currentIndex);           
	}
    
    /**
     * Shared by both buttons; the view id picks the direction.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			logger.v("FlipperDialog::OnClickListener::onClick");
			switch(v.getId()) {
				case R.id.page_previous:
					switchPreviousPage();
					break;
				case R.id.page_next:
					switchNextPage();
					break;
			}			
		}
	};
    
	/**
	 * Re-inflating reruns onContentChanged, which rebuilds pages and dots; currentIndex is kept,
	 * and the orientation value is only logged.
	 */
	public void changeOrientation(int orientation) {
		logger.v("FlipperDialog::changeOrientation orientation:"+ orientation);
		inflateDefaultContent(); 
	}
	
    public Bundle onSaveInstanceState() {
    	logger.v("FlipperDialog::onSaveInstanceState");
    	
    	// save the current index in FlipperView.
    	Bundle state = super.onSaveInstanceState();
    	// Stores the page position so that a recreated dialog can reopen on the same page.
    	state.putInt("Index", currentIndex);    	
    	return state;
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	logger.v("FlipperDialog::onRestoreInstanceState");
    	
        // Read back the current index in FlipperView.
    	currentIndex = savedInstanceState.getInt("Index");
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	Rect dialogBounds = new Rect();    	
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Touches inside the dialog go to the gesture detector
        if(dialogBounds.contains((int)event.getX(), (int)event.getY())) {
        	return gestureDetector.onTouchEvent(event);
        } else {
        	return super.onTouchEvent(event);
        }
    }
    
	@Override
	public void dismiss() {
		logger.v("FlipperDialog::dismiss");
		super.dismiss();
		
		// Reset after dismissing so the next showing starts on the first page.
		currentIndex = 0;
	}    
}
