/*
 * Shows a paged help screen in a ViewFlipper that holds only the current page, and changes pages
 * on horizontal flings. populatePages builds the ordered list of page layouts and inflates the
 * page at pageIndex. switchNextPage and switchPreviousPage move pageIndex, inflate the new page
 * beside the shown one, animate to it and drop the old one, then switchIndicator lights the
 * matching dot and sets the title. Touches on the scroll view reach the gesture detector through
 * onTouchEvent. pageIndex is saved in the instance state bundle and kept across configuration
 * changes, where the pages are rebuilt.
 */
package com.galsario.remote.preference;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galsario.remote.tracking.ActivityTracker;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteHelpActivity extends Activity {

	final private static String TAG = "ST-View";
	final private static StLogger LOG = StLogger.instance(TAG, 3);
	
	private GestureDetector gestureDetector;
	ViewFlipper flipper;
	private ScrollView scrollView;
	
	private TextView ticketLink, forumsLink;

	/**
	 * Position in layoutIds of the page shown; it stays between 0 and layoutIds.size() - 1 because
	 * both switch methods check the bound before moving.
	 */
	private int pageIndex;
	private List<Integer> layoutIds;
	private List<ImageView> pageIndicators;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Honeycomb on, the system action bar is the title bar and its home icon closes the
		// screen through onOptionsItemSelected; older versions get a custom title layout whose
		// home area calls finish instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
		    super.setTheme(R.style.AppTheme_LITE);
		    setContentView(R.layout.help_framework);
		    ActionBar ab = getActionBar();
		    
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ab.setHomeButtonEnabled(true);
		    ab.setDisplayUseLogoEnabled(true);
		    ab.setDisplayHomeAsUpEnabled(false);
		    ab.setTitle(getString(R.string.settings_header_help));
		    ViewUtil.styleActionBar(this, ab);
		    ImageView btn = (ImageView)findViewById(android.R.id.home);
		    btn.setPadding(ViewUtil.dpToPx(this, 10), 0, ViewUtil.dpToPx(this, 14), 0);
		}else{
			// The custom title feature has to be requested before setContentView, otherwise the
			// window raises an error.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.help_framework);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_custom_title_settings);
			setupTitleBar();
		}
		initViews();
		populatePages();
	}

	private void setupTitleBar(){
		LinearLayout home = (LinearLayout) findViewById(R.id.title_bar_home);
		TextView titleName = (TextView) findViewById(R.id.title_bar_text);
		titleName.setText(R.string.settings_header_help);
		home.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews() {
		// gestureListener is assigned by its field initializer before onCreate runs, so it is
		// non-null here.
		gestureDetector = new GestureDetector(gestureListener);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scroll view's touches are fed to the gesture detector, and returning false
				// lets the scroll view still handle them, so vertical scrolling keeps working
				// alongside horizontal flings.
				RemoteHelpActivity.this.onTouchEvent(event);
				return false; 
			}
		});
		// manually construct the navigation layouts
		layoutIds = new ArrayList<Integer>();
		pageIndicators = new ArrayList<ImageView>();
		// Four dots, one for each of the four pages populatePages adds; switchIndicator indexes
		// this list with pageIndex.
		pageIndicators.add((ImageView) findViewById(R.id.page_indicator_0));
		pageIndicators.add((ImageView) findViewById(R.id.page_indicator_1));
		pageIndicators.add((ImageView) findViewById(R.id.page_indicator_2));
		pageIndicators.add((ImageView) findViewById(R.id.page_indicator_3));
	}

	/**
	 * Rebuilds the page list from scratch and shows only the page at pageIndex, so it can run
	 * again after restore or a configuration change without duplicating pages.
	 */
	private void populatePages() {
		layoutIds.clear();
		layoutIds.add(R.layout.help_discovery);
		layoutIds.add(R.layout.help_streamer);
		layoutIds.add(R.layout.help_qs);
		// The fourth page depends on the device: tablets on Honeycomb or later get the tablet
		// gesture help and all others the handset one, re-evaluated on each rebuild.
		if (ViewUtil.isTablet(getApplicationContext()) &&
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			layoutIds.add(R.layout.help_gesture_tablet);
		} else {
			layoutIds.add(R.layout.help_gesture_handset);
		}
		flipper.removeAllViews();
		// addPage inflates layoutIds.get(pageIndex) rather than the page at its argument, so after
		// the flipper is emptied child 0 is the current or restored page.
		addPage(0);
		// update indicator
		switchIndicator(pageIndex);
	}
	
	private void updateLinkTexts() {
		// The link and offline text views exist only on some page layouts, so they are looked up
		// after every inflation and null-checked; on pages without them findViewById returns null
		// and the step is skipped.
		ticketLink = (TextView) findViewById(R.id.ticket_link);
		forumsLink = (TextView) findViewById(R.id.forums_link);
		if (ticketLink != null)
			ticketLink.setText(getResources().getString(R.string.help_qs_visit) + " http://support.example/anonymous_requests/new");
		if (forumsLink != null)
			forumsLink.setText(getResources().getString(R.string.help_qs_visit) + " http://support.example/categories/20046452-frequently-asked-questions");
		TextView offline_stream = (TextView) findViewById(R.id.offline_stream_txt);
		String offline_txt = String.format(getApplicationContext().getString(R.string.help_streamer_list_2_offline), 30);
		if (offline_stream != null)
			offline_stream.setText(offline_txt);
	}
	
	private void addPage(int index) {
		// The index argument only places the view in the flipper; callers must set pageIndex to
		// the target page first, since that is what picks the layout.
		flipper.addView(this.getLayoutInflater().inflate(layoutIds.get(pageIndex), null), index);
		updateLinkTexts();
	}
    
	private void switchIndicator(int index) {
		// turn off indicator
		LOG.v("HelpDialog::switchIndicator id:" + index);
		for (ImageView iv : pageIndicators) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.dot_off));
		}
		// turn on the exact one
		pageIndicators.get(index).setImageDrawable(getResources().getDrawable(R.drawable.dot_on));
		
		TextView tv = (TextView) findViewById(R.id.page_title);
		switch (index) {
		case 0:
			tv.setText(R.string.settings_header_help_find_computer);
			break;
		case 1:
			tv.setText(R.string.settings_header_help_computer_list);
			break;
		case 2:
			tv.setText(R.string.settings_header_help_questions);
			break;
		case 3:
			tv.setText(R.string.settings_header_help_gesture);
			break;
		}
	}

	/**
	 * View Flipping to the left
	 */
	final void switchPreviousPage() {
		LOG.v("HelpDialog::switchPreviousPage");
		if (pageIndex > 0) {
			pageIndex--;
			int prev = flipper.getDisplayedChild();
			// The flipper holds one child, so prev is 0 and this adds at -1, which ViewGroup
			// treats as appending at the end; showPrevious then wraps from child 0 to that new
			// last child, and removing child prev drops the old page.
			addPage(prev - 1);
			flipper.showPrevious();
			flipper.removeViewAt(prev);
			switchIndicator(pageIndex);
		}
	}

	/**
	 * View flipping to the right
	 */
	final void switchNextPage() {
		LOG.v("HelpDialog::switchNextPage");
		if (pageIndex < layoutIds.size() - 1) {
			pageIndex++;
			int prev = flipper.getDisplayedChild();
			// With the single child shown at 0, the new page goes to index 1, showNext moves to
			// it, and removing child 0 leaves the new page as the only child.
			addPage(prev + 1);
			flipper.showNext();
			flipper.removeViewAt(0);
			switchIndicator(pageIndex);
		}
	}
	
	/**
	 * Restore this activity's states, such as the current page index
	 */
	@Override
    protected void onRestoreInstanceState(Bundle state) {
        // Uses the same "Index" key as onSaveInstanceState; populatePages is rerun so the flipper
        // shows the restored page instead of the one onCreate built with pageIndex 0.
        pageIndex = state.getInt("Index"); 
        populatePages();
        super.onRestoreInstanceState(state);
    }
	
	/**
	 * Save this activity's states, such as the current page index
	 */
    @Override
    protected void onSaveInstanceState(Bundle state){
        state.putInt("Index", pageIndex); 
        super.onSaveInstanceState(state);
    }

    /**
     * Pass on the touch events to the gesture detector
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
    
    /**
     * Construct gesture detector that handles the view flipping
     */
	private OnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling counts only if horizontal travel exceeds 120 pixels: starting at x 400
				// and ending at 250 gives 150 and goes to the next page, while 250 to 400 gives
				// -150 and goes back. Smaller moves change nothing. The animations are set before
				// the switch so showNext or showPrevious uses them.
				if (e1.getX() - e2.getX() > 120) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out));
					switchNextPage();
				} else if (e1.getX() - e2.getX() < -120) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out));
					switchPreviousPage();
				}
			} catch (Exception e) { /*ignore these*/
			}
			// The fling is reported as consumed whether a page changed, nothing happened, or an
			// exception was swallowed.
			return true;
		}
	};
	
	/**
	 * Rebuild the pages when the configuration changes
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// pageIndex is kept while the pages are rebuilt, so the fourth-page layout choice and the
		// inflated views match the new configuration.
		this.populatePages();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Begin the ACTIVITY session.
    	ActivityTracker.startSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//      End the ACTIVITY session.
        //      The session started in the onStart method is ended.
        ActivityTracker.endSession(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar home item is handled, closing the screen; any other item returns
		// false and is left to the framework.
		boolean b = false;
		switch(item.getItemId() ){
    	case android.R.id.home:
    		finish();
			b = true;
    		break;
    	}
		return b;
	}
}
