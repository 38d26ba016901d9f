/*
 * Builds the experimental-features settings screen as an activity with a custom title bar, and its
 * layout depends on AppMode.isSte(). In the normal mode, a PreferenceListView carries a header and
 * a footer. It also shows one checkbox, stored under SP_KEY_LOW_LATENCY_AUDIO_SUPPORT, but only
 * when the app supports low-latency audio. In STE mode, the list and the experimental text are
 * hidden and the header and footer go straight into fragmentPanel. There, the view-log button
 * toggles a table rebuilt from LogStorage records. onCreate runs initViews before loadPreferences,
 * because loadPreferences and the click handlers use the views that initViews looks up.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.RemoteSessionHelper;
import com.galsario.remote.bean.PreferenceBean;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.diagnostics.log.LogEntry;
import com.galsario.remote.diagnostics.log.LogRecord;
import com.galsario.remote.diagnostics.log.LogStorage;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Experimental Features page on Settings. <br>
 */
public class FragmentExperimental extends Activity
		implements View.OnClickListener {
	
	private static final String		TAG			= "ST-Main";
	/**
	 * Verbose calls below are guarded by vable(), so their message strings are only built when
	 * verbose output is on.
	 */
	static final StLogger		logger 	= StLogger.instance(TAG, 3);

	/**
	 * In STE mode this container receives the header and footer directly, because the list itself
	 * is hidden.
	 */
	private LinearLayout		fragmentPanel;
	
	private PreferenceListView	preferenceList;
	private TextView			experimentalText;
	
	/**
	 * Only looked up in STE mode and null otherwise, which fillLogTable checks before touching it.
	 */
	private TableLayout			logTable;
	private Button				viewLogButton;
	private Button				sendLogButton;
	private Handler 			handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if ( logger.vable() )
			logger.v("FragmentExperimental::onCreate+");

		// requestWindowFeature has to precede setContentView, and the title layout is only set
		// once the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_experimental_content);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.main_custom_title_settings);
		
		initTitleBar();
		// Must run before loadPreferences, which fills the preferenceList found here.
		initViews();
		loadPreferences();

		ViewUtil.setupWindow(this);
		
		if ( logger.vable() )
			logger.v("FragmentExperimental::onCreate-");
	}

	private void initTitleBar() {
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar_home);
		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		if ( AppMode.isSte() ) {
			titleText.setText(R.string.settings_advance_ste);
		} else {
			titleText.setText(R.string.settings_header_experimental_features);
		}

		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		preferenceList = (PreferenceListView) this
				.findViewById(R.id.experimental_pref_list);
		fragmentPanel = (LinearLayout) this
				.findViewById(R.id.fragment_panel);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with the list as parent for layout parameters but not attached, so each mode
		// can place it where it needs.
		View headerView = inflater.inflate(
				R.layout.settings_experimental_header, preferenceList, false);
		
		experimentalText = (TextView) findViewById(R.id.experimental_text);
		
		if ( AppMode.isSte() ) {
			View footerView = inflater.inflate(
					R.layout.settings_experimental_footer_ste, preferenceList, false);
			
			experimentalText.setVisibility(View.GONE);
			preferenceList.setVisibility(View.GONE);
			
			fragmentPanel.addView(headerView);
			fragmentPanel.addView(footerView);
			
			viewLogButton = (Button) findViewById( R.id.view_log_btn );
			viewLogButton.setOnClickListener( this );
			
			logTable = (TableLayout) findViewById( R.id.log_table );
			
		} else {
			View footerView = inflater.inflate(
					R.layout.settings_experimental_footer, preferenceList, false);
			// Passing false for isSelectable keeps the header and footer from acting as clickable
			// list items.
			preferenceList.addHeaderView(headerView, null, false);
			preferenceList.addFooterView(footerView, null, false);
		}
		
		sendLogButton = (Button) findViewById( R.id.send_log_btn );
		// The send-log button always stays in STE mode. Otherwise it is hidden only when both log
		// upload and feedback are off. Example: not STE, upload off, feedback on gives a visible,
		// wired button.
		if ( !AppMode.isSte() && !Common.isLogUploadEnabled() && !Common.isFeedbackEnabled() ) {
			sendLogButton.setVisibility( View.GONE );
		} else {
			sendLogButton.setOnClickListener( this );
		}
	}
	
	/**
	 * When low-latency audio is unsupported the list is empty, but setPreferences still receives
	 * it together with the listener.
	 */
	private void loadPreferences() {
		
		RemoteApp app = (RemoteApp) getApplication();
		final SharedPreferences prefs = Common.getPreferences((Context) this);
		List<PreferenceBean> preferenceItems = new ArrayList<PreferenceBean>();
		if ( app.supportsLowLatencyAudio() ) {
			preferenceItems.add(new PreferenceBean(
					"SP_KEY_LOW_LATENCY_AUDIO_SUPPORT",
					R.string.settings_low_latency_audio_support,
					R.string.settings_low_latency_audio_support_summary,
					prefs.getBoolean("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT",
							false)));
		}
		
		// One listener serves every checkbox and dispatches on the view id. experimental_check and
		// unknown ids leave edit null, so nothing is written.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edit = null;
				switch ( buttonView.getId() ) {
					case R.id.experimental_check:
						break;
					case R.id.low_latency_audio_check:
						edit = prefs.edit();
						edit.putBoolean("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT", isChecked);
						break;
				}
				
				// commit writes synchronously, and only the low-latency branch creates an editor.
				if ( null != edit )
					edit.commit();
			}
		};
		
		preferenceList.setPreferences(preferenceItems, listener);
		
		preferenceList.setFooterDividersEnabled( true );
	}

	@Override
	public void onClick(View view) {
		// view_log_btn is wired only in STE mode, the same mode in which logTable is looked up.
		switch ( view.getId() ) {
			case R.id.send_log_btn:
				RemoteSessionHelper.sendLog(this, true, null);
				break;
			case R.id.view_log_btn:
				toggleLogTable();
				break;
		}
	}

	private void toggleLogTable() {
		// isShown is false when the table or any ancestor is hidden, so each opening rebuilds the
		// table from the current records.
		if ( logTable.isShown() ) {
			logTable.setVisibility(View.GONE);
			
		} else {
			fillLogTable();
			logTable.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Header cell with bold text; only the last column gets the right-edge background.
	 */
	private TextView createLogCell(String str, boolean isLast) {
		TextView cell = new TextView(this);
		cell.setText(str);
		cell.setTypeface(null, Typeface.BOLD);
		if ( isLast ) {
			cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg_right);
		} else {
			cell.setBackgroundResource(R.drawable.ste_view_log_cell_bg);
		}
		cell.setPadding(3, 1, 3, 1);
		
		return cell;
	}
	
	private TextView createLogCellBordered(String str, boolean isBottom, boolean isLast) {
		TextView tv = new TextView(this);
		tv.setText(str);

		// The background follows position: both flags give the _all drawable, isLast alone gives
		// _right, isBottom alone gives _bottom, and neither gives the plain one.
		if ( isBottom && isLast ) {
			tv.setBackgroundResource(R.drawable.ste_view_log_cell_bg_all);
		} else if ( isLast ) {
			tv.setBackgroundResource(R.drawable.ste_view_log_cell_bg_right);
		} else if ( isBottom ) {
			tv.setBackgroundResource(R.drawable.ste_view_log_cell_bg_bottom);
		} else {
			tv.setBackgroundResource(R.drawable.ste_view_log_cell_bg);
		}
		tv.setPadding(3, 1, 3, 1);

		return tv;
	}

	private void fillLogTable() {
		if ( null == logTable )
			return;
		
		// Clears earlier rows so that reopening the table does not duplicate them. A null record
		// list leaves it empty, without even the header row.
		logTable.removeAllViews();
		
		ArrayList<LogRecord> logs = LogStorage.getRecords();
		
		if ( null == logs )
			return;

		TableRow row = new TableRow(this);
		
		row.addView(createLogCell( getString( R.string.settings_log_index ), false));
		row.addView(createLogCell( getString( R.string.settings_log_date ), false));
		row.addView(createLogCell( getString( R.string.settings_log_level ), false));
		row.addView(createLogCell( getString( R.string.settings_log_category ), false));
		row.addView(createLogCell( getString( R.string.settings_log_description ), true));
		
		logTable.addView(row, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, 
				TableLayout.LayoutParams.WRAP_CONTENT));
		
		// Index of the final record, whose cells get the bottom background. For 3 records last is
		// 2. For none it is -1 and only the header row is added.
		int last = logs.size() - 1;
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
		for ( int i = 0 ; i < logs.size() ; i++ ) {
			row = new TableRow(this);
			// Row ids start at 1000, so the third record's row has id 1002.
			row.setId(1000 + i);
			// Each record is cast to LogEntry, so a LogRecord of another class would throw
			// ClassCastException here.
			LogEntry l = (LogEntry) logs.get(i);

			// The displayed index is one-based.
			row.addView(createLogCellBordered( Integer.toString(i + 1), 
											   (i == last), false), params);
			
			row.addView(createLogCellBordered( l.getDate(), 
											   (i == last), false), params);
			
			row.addView(createLogCellBordered( l.getLevel(), 
											   (i == last), false), params);
			
			row.addView(createLogCellBordered( l.getCategory(),
											   (i == last), false), params);
			
			// The description cell is the only one marked isLast and the only one added without
			// the shared FILL_PARENT params.
			row.addView(createLogCellBordered( l.getDescription(), 
											   (i == last), true));
			
			logTable.addView(row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
