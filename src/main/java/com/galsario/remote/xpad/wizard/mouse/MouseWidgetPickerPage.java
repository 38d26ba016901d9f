/*
 * Offers six mouse widgets in a one-row grid and turns a tap into a new widget description. The
 * three buttons become an EditableButtonInfo carrying the matching click event, the wheel and
 * scrollbar become scroll widgets, and the track point becomes a TrackPointInfo, each with a fixed
 * size, placement and skin. After configuring, the tap asks the listener to move to the step for
 * that kind. The confirm button is disabled on binding and enabled after a tap, and canProceed
 * needs a widget to exist.
 */
package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.editor.EditableScrollWheelInfo;
import com.galsario.remote.xpad.editor.EditableScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.GridSelectorWizard;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.AppResourceIds;

public class MouseWidgetPickerPage extends WizardPageFragment implements AdapterView.OnItemClickListener {
	private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

	/**
	 * Grid positions follow this order: 0 to 2 are the buttons, 3 the wheel, 4 the scrollbar and 5
	 * the track point. onItemClick branches on these positions, and words must stay aligned with
	 * them.
	 */
	private WidgetChoice[] choices = new WidgetChoice[] {
		new WidgetChoice(AppResourceIds.Drawable.mouse_left_button_choice, EventCode.LEFT_BUTTON_CLICK),
		new WidgetChoice(AppResourceIds.Drawable.mouse_middle_button_choice, EventCode.MIDDLE_BUTTON_CLICK),
		new WidgetChoice(AppResourceIds.Drawable.mouse_right_button_choice, EventCode.RIGHT_BUTTON_CLICK),
		new WidgetChoice(AppResourceIds.Drawable.mouse_scroll_wheel_choice, EventCode.MOUSE_WHEEL),
		new WidgetChoice(AppResourceIds.Drawable.mouse_scrollbar_choice, EventCode.MOUSE_WHEEL),
		new WidgetChoice(AppResourceIds.Drawable.mouse_trackpoint_choice, EventCode.MOUSE_MOVE_OFFSET),
	};

	/** The word each choice shows under its square, in the order of choices. */
	private final int[] words = {
		AppResourceIds.Strings.mouse_left_button, AppResourceIds.Strings.mouse_middle_button,
		AppResourceIds.Strings.mouse_right_button, AppResourceIds.string.widget_scroll_wheel,
		AppResourceIds.string.widget_scrollbar, AppResourceIds.string.widget_trackpoint,
	};

	/**
	 * Position 4 builds a 60 by 320 scrollbar; any other position builds a 60 by 120 wheel. Both
	 * share the placement and a sensitivity of 5, and both replace widgetInfo.
	 */
	private void configureScrollWidget(WidgetChoice choice, int which) {

		if(choice==null){
			return;
		}

		if (4 == which) {
			EditableScrollbarInfo scrollWheelInfo = new EditableScrollbarInfo();
			widgetInfo = scrollWheelInfo;
			scrollWheelInfo.setSize(60, 320);
			scrollWheelInfo.setGravity(LayoutGravity.LEFT_TOP);
			scrollWheelInfo.setLayout(200, 0, 200, 0);
			scrollWheelInfo.setSensitivity(5f);
			scrollWheelInfo.setSkin("csg_scrollbar_nub", null,"csg_scrollbar_gray",null);
		} else {
			EditableScrollWheelInfo scrollWheelInfo = new EditableScrollWheelInfo();
			widgetInfo = scrollWheelInfo;
			scrollWheelInfo.setSize(60, 120);
			scrollWheelInfo.setGravity(LayoutGravity.LEFT_TOP);
			scrollWheelInfo.setLayout(200, 0, 200, 0);
			scrollWheelInfo.setSensitivity(5f);
			scrollWheelInfo.setSkin("csg_scrollwheel_calibration", null,"csg_scrollwheel_gray",null);
		}
	}

	/**
	 * Replaces widgetInfo with a fresh track point of size 80 that repeats on press with a delay
	 * of 200 and an interval of 50.
	 */
	private void configureTrackPoint(WidgetChoice choice, int which) {
		if(choice==null){
			return;
		}
		TrackPointInfo trackPointInfo = new TrackPointInfo();
		widgetInfo = trackPointInfo;
		trackPointInfo.setGravity(LayoutGravity.LEFT_TOP);
		trackPointInfo.setLayout(200, 0, 200, 0);
		trackPointInfo.setSkin("csg_trackpoint_red", null, "csg_trackpoint_base", null);
		trackPointInfo.setSize(80);
		trackPointInfo.setAppearance(30.0f, 20.0f);
		trackPointInfo.setNubMotionRange(20.0f, 20.0f, 20.0f);
		trackPointInfo.setRepeatPolicy(DeviceInfo.RepeatMode.DOWN, 200, 50);
		trackPointInfo.setSensitivity(1.0f);
	}

	/**
	 * Keyed by the choice's icon id. Only the three button icons map to a foreground, and the 0
	 * returned for anything else tells applyChoice to skip the icon setup.
	 */
	private int iconResFor(int code) {
		if (code == AppResourceIds.Drawable.mouse_left_button_choice) {
			return AppResourceIds.Drawable.mouse_left_button_foreground;
		} else if (code == AppResourceIds.Drawable.mouse_middle_button_choice) {
			return AppResourceIds.Drawable.mouse_middle_button_foreground;
		} else if (code == AppResourceIds.Drawable.mouse_right_button_choice) {
			return AppResourceIds.Drawable.mouse_right_button_foreground;
		}
		return 0;
	}

	/**
	 * Gives the title for the three button choices; other choices get null.
	 */
	private String labelFor(int code) {
		if (code == AppResourceIds.Drawable.mouse_left_button_choice) {
			return "M_LEFT";
		} else if (code == AppResourceIds.Drawable.mouse_middle_button_choice) {
			return "M_MIDDLE";
		} else if (code == AppResourceIds.Drawable.mouse_right_button_choice) {
			return "M_RIGHT";
		}
		return null;
	}

	/**
	 * Reuses widgetInfo if it is already an EditableButtonInfo, otherwise starts a new one. It
	 * then sets the choice's event, an 80 by 80 size and a cleared name. For the left button, the
	 * foreground and default icon get the left foreground's resource name, the title becomes
	 * M_LEFT and the background index 0; apply() then commits.
	 */
	private void applyChoice(WidgetChoice choice) {

		if(choice==null){
			return;
		}

		if (null == widgetInfo || !(widgetInfo instanceof EditableButtonInfo)) {
			widgetInfo = new EditableButtonInfo();
		}
		EditableButtonInfo buttonWidgetInfo = (EditableButtonInfo) widgetInfo;
		buttonWidgetInfo.setPrimaryEvent(new ActionInfo.Event(choice.eventCode, choice.eventArg1, choice.eventArg2));
		buttonWidgetInfo.setGravity(LayoutGravity.LEFT_TOP);
		buttonWidgetInfo.setLayout(200, 0, 200, 0);
		buttonWidgetInfo.setSize(80, 80);
		buttonWidgetInfo.setName(null);

		int resId = iconResFor(choice.iconRes);
		String name = labelFor(choice.iconRes);

		if (resId > 0) {
			String fg = helper.getResourceName(resId);
			buttonWidgetInfo.setDefaultIcon(fg);
			buttonWidgetInfo.setDefaultBackground("","");
			buttonWidgetInfo.setForeground(fg);
			buttonWidgetInfo.setTitle(name);
			buttonWidgetInfo.setBGColor(0);
		}

		buttonWidgetInfo.apply();

	}

	public MouseWidgetPickerPage(View view, int step, WizardListener listener, Context context) {
		super(view, step, listener, context);
	}

	/**
	 * Stores the widget without the edit page's setup, and disables confirm until onItemClick
	 * enables it.
	 */
	@Override
	protected void bindWidget(WidgetInfo widgetInfo, boolean fromRestore) {
		super.setWidgetInfo(widgetInfo);

		confirmButton.setEnabled(false);

	}

	@Override
	protected boolean canProceed() {
		return widgetInfo != null;
	}

	/**
	 * Sets the step values used by onItemClick. scrollbar and trackpoint are static, so every
	 * instance shares the last values written.
	 */
	@Override
	protected void attachContext(Context context) {
		step = GridSelectorWizard.STEP_MOUSE_BUTTON;
		scrollbar = GridSelectorWizard.STEP_SCROLL;
		trackpoint = GridSelectorWizard.STEP_TRACKPOINT;
		initGrid(context);
	}

	@Override
	protected WidgetInfo getWidgetInfo() {
		return super.getWidgetInfo();
	}

	protected void initGrid(Context context) {

		GridView gridView = (GridView) view.findViewById(AppResourceIds.Id.mouse_widget_grid);
		gridView.setAdapter(new WidgetChoiceAdapter(context, 0, Arrays.asList(choices)));
		gridView.setOnItemClickListener(this);
		// One column per choice keeps all six in a single row.
		gridView.setNumColumns(choices.length);

	}

	private static int scrollbar;
	private static int trackpoint;

	/**
	 * The clicked view is the item built by the adapter, whose tag is its WidgetChoice. Each
	 * branch configures widgetInfo, then the listener, if any, moves to the track-point, scroll or
	 * button step.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		WidgetChoice widgetChoice = (WidgetChoice) view.getTag();
		// position 5 is the track point, 3 and 4 are the scroll wheel and the scrollbar
		if (5 == i) {

			configureTrackPoint(widgetChoice, i);
			if (listener != null) {
				listener.onNext(trackpoint);
			}

		} else if (3 == i || 4 == i) {
			configureScrollWidget(widgetChoice, i);
			if (listener != null) {
				listener.onNext(scrollbar);
			}

		} else {
			applyChoice(widgetChoice);
			if (listener != null) {
				listener.onNext(getStep());
			}
		}
		confirmButton.setEnabled(true);
	}

	/**
	 * The icon id doubles as the key for iconResFor and labelFor. The two-argument constructor
	 * sets both event arguments to 0.
	 */
	private class WidgetChoice {
		public final int iconRes;
		public final EventCode eventCode;
		public final int eventArg1;
		public final int eventArg2;

		public WidgetChoice(int icon, EventCode code) {
			iconRes = icon;
			eventCode = code;
			eventArg1 = eventArg2 = 0;
		}

		public WidgetChoice(int icon, EventCode code, int arg1, int arg2) {
			iconRes = icon;
			eventCode = code;
			eventArg1 = arg1;
			eventArg2 = arg2;
		}
	}

	private class WidgetChoiceAdapter extends ArrayAdapter<WidgetChoice> {

		public WidgetChoiceAdapter(Context context, int ignore, List<WidgetChoice> list) {
			super(context, ignore, list);
		}

		/**
		 * A new item is an ImageView wrapped together with its word. A recycled one is assumed to
		 * be that wrapper, with child 0 the image and child 1 the word, and it gets this
		 * position's icon, word, and tag on both image and wrapper.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setImageResource(getItem(position).iconRes);
				imageView.setTag(getItem(position));
				return withWord(imageView, position);
			} else {
				LinearLayout item = (LinearLayout) convertView;
				ImageView imageView = (ImageView) item.getChildAt(0);
				imageView.setImageResource(getItem(position).iconRes);
				imageView.setTag(getItem(position));
				item.setTag(getItem(position));
				((TextView) item.getChildAt(1)).setText(words[position]);
				return convertView;
			}
		}

		/** The choice as the grid shows it: its square with its word under it, tagged with the choice for onItemClick. */
		private View withWord(ImageView imageView, int position) {
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setTag(imageView.getTag());
			item.addView(imageView);
			TextView word = new TextView(getContext());
			word.setGravity(Gravity.CENTER);
			word.setText(words[position]);
			item.addView(word);
			return item;
		}
	}
}
