/*
 * Edits one mouse-button widget inside a wizard: the page fills a title, a name field, a
 * repeat-mode spinner and a background-colour grid from an EditableButtonInfo, and writes them
 * back when the wizard asks for the widget. attachContext must run first to find the views;
 * bindWidget then builds the two helper controls that getWidgetInfo later flushes through
 * applyToWidget. Each helper converts between the widget's stored fields and one on-screen
 * selection.
 */
package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resources.AppResourceIds;

public class MouseButtonEditPage extends WizardPageFragment {

	private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

	private TextView titleText, nameText, helpLink;
	private ImageView iconView;

	/**
	 * Created in bindWidget for each bound widget; applyToWidget dereferences them, so
	 * getWidgetInfo must not run before a non-null widget has been bound.
	 */
	private RepeatModeSpinner repeatSpinner;
	private BackgroundColorGrid backgroundGrid;

	public MouseButtonEditPage(View view, int step, WizardListener listener, Context context) {
		super(view, step, listener, context);
	}

	private void initViews(Context context) {

		titleText = (TextView) view.findViewById(AppResourceIds.Id.mouse_button_title);
		nameText = (TextView) view.findViewById(AppResourceIds.Id.mouse_button_name);
		iconView = (ImageView) view.findViewById(AppResourceIds.Id.mouse_button_icon);

		titleText.setText(AppResourceIds.Strings.mouse_button_title);

		helpLink = (TextView) view.findViewById(AppResourceIds.Id.mouse_button_help);
		helpLink.setText(Html.fromHtml("<u>" + helpLink.getText().toString() + "</u>"));
		helpLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyWidgetChanged();
			}
		});

	}

	/**
	 * Copies the controls into the widget: repeat mode and background index from the helpers, both
	 * toggle backgrounds by resource name, and the typed name. apply() runs last so it sees all of
	 * them.
	 */
	private void applyToWidget(EditableButtonInfo buttonInfo) {
		if (buttonInfo == null)
			return;
		repeatSpinner.saveToWidget(buttonInfo);
		backgroundGrid.saveToWidget(buttonInfo);
		buttonInfo.setToggleBackground(helper.getResourceName(AppResourceIds.Drawable.button_toggle_background_up), helper.getResourceName(AppResourceIds.Drawable.button_toggle_background_down));
		buttonInfo.setName(nameText.getText().toString());
		buttonInfo.apply();

	}

	/**
	 * Casts this.widgetInfo after the super call, not the parameter, so the bound widget has to be
	 * an EditableButtonInfo.
	 */
	@Override
	protected void bindWidget(WidgetInfo widgetInfo, boolean fromRestore) {
		super.bindWidget(widgetInfo, fromRestore);

		if (widgetInfo == null)
			return;

		EditableButtonInfo editableButtonInfo = (EditableButtonInfo) this.widgetInfo;

		repeatSpinner = new RepeatModeSpinner(view);
		repeatSpinner.loadFromWidget(editableButtonInfo);

		backgroundGrid = new BackgroundColorGrid(view, iconView);
		backgroundGrid.loadFromWidget(editableButtonInfo);

		// The primary event picks a suffix word. The four mouse events also append their label to
		// the title, while any other event leaves the title alone and uses Key. A
		// LEFT_BUTTON_CLICK widget, for example, gets the left-button label.
		EventCode eventCode = editableButtonInfo.getPrimaryEvent().eCode;
		String addition;
		if (eventCode == EventCode.LEFT_BUTTON_CLICK) {
			addition = view.getResources().getString(AppResourceIds.Strings.mouse_left_button);
			titleText.append(" " + addition);
		} else if (eventCode == EventCode.RIGHT_BUTTON_CLICK) {
			addition = view.getResources().getString(AppResourceIds.Strings.mouse_right_button);
			titleText.append(" " + addition);
		} else if (eventCode == EventCode.MIDDLE_BUTTON_CLICK) {
			addition = view.getResources().getString(AppResourceIds.Strings.mouse_middle_button);
			titleText.append(" " + addition);
		} else if (eventCode == EventCode.MOUSE_WHEEL){
			addition = view.getResources().getString(AppResourceIds.Strings.mouse_wheel);
			titleText.append(" " + addition);
		} else {
			addition = "Key";
		}

		// On a restore the confirm text is kept; otherwise it becomes the confirm prefix, a space
		// and the suffix word.
		if (!fromRestore) {
			logger.trace("str:{}", addition);
			confirmButton.setText(confirmButton.getResources().getString(AppResourceIds.Strings.confirm_button_prefix) + " " + addition);
		}

		// An empty or null stored name falls back to the suffix word, so a new right button starts
		// out named with the right-button label.
		if (!TextUtils.isEmpty(editableButtonInfo.getName()))
			nameText.setText(editableButtonInfo.getName());
		else

			nameText.setText(addition);

	}

	@Override
	protected void attachContext(Context context) {
		initViews(context);
	}

	@Override
	protected void onWidgetBound() {
		titleText.setText(AppResourceIds.Strings.mouse_button_bound_title);
	}

	/**
	 * Flushes the controls into the bound widget first, so callers receive the edited values.
	 */
	@Override
	protected WidgetInfo getWidgetInfo() {
		EditableButtonInfo widgetInfo = (EditableButtonInfo) this.widgetInfo;
		applyToWidget(widgetInfo);
		return super.getWidgetInfo();
	}

	/**
	 * The selection is stored on the widget as an index into choices, and the preview icon shows
	 * the chosen pair's released drawable.
	 */
	private class BackgroundColorGrid implements AdapterView.OnItemClickListener {
		private class ColorPair {
			public int downColor;
			public int upColor;
			public ColorPair(int downColor, int upColor) {
				this.downColor = downColor;
				this.upColor = upColor;
			}

			public boolean matches(ColorPair other) {
				if (other == null)
					return false;
				return this.downColor == other.downColor && this.upColor == other.upColor;
			}
		}

		/**
		 * Array position is the value saved with setBGColor, so reordering this array changes what
		 * stored indices mean.
		 */
		private ColorPair[] choices = {
			new ColorPair(AppResourceIds.Drawable.button_background_down, AppResourceIds.Drawable.button_background_up),
			new ColorPair(AppResourceIds.Drawable.button_background_alt_down, AppResourceIds.Drawable.button_background_alt_up),
		};
		private ColorPair selectedChoice;
		private GridView choiceGrid;
		private ImageView previewIcon;

		private class ColorPairAdapter extends ArrayAdapter<ColorPair> {
			public ColorPairAdapter(Context context, int ignore, List<ColorPair> list) {
				super(context, ignore, list);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The image shows the released colour, and the tag carries the pair so clicks and
				// loading can read it back. A recycled view is reused and given this position's pair.
				ImageView imageView;
				if (convertView == null) {
					imageView = new ImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				} else
					imageView = (ImageView) convertView;
				imageView.setImageResource(getItem(position).upColor);
				imageView.setTag(getItem(position));
				return imageView;
			}
		}

		public BackgroundColorGrid(View view, ImageView previewIcon) {
			this.choiceGrid = (GridView) view.findViewById(AppResourceIds.Id.mouse_button_background_grid);
			this.choiceGrid.setAdapter(new ColorPairAdapter(view.getContext(), 0,
				Arrays.asList(choices)));
			this.choiceGrid.setOnItemClickListener(this);
			this.previewIcon = previewIcon;
		}

		/**
		 * Resolves the stored background names to drawable ids and finds the pair whose two ids
		 * both agree; names resolving to the alt pair give index 1. With no match it uses the
		 * widget's saved index instead. The pair is read from the tag of a view the adapter builds
		 * for that position. A foreground id above zero also goes on the preview.
		 */
		public void loadFromWidget(EditableButtonInfo editableButtonInfo) {
			if (editableButtonInfo == null)
				return;

			int upBGResId = helper.getDrawableId(editableButtonInfo.asButtonInfo().getBackgroundUp()),
				downBGResId = helper.getDrawableId(editableButtonInfo.asButtonInfo().getBackgroundDown());

			ColorPair colorPair = new ColorPair(downBGResId, upBGResId);

			int index = -1;
			for (int i = 0; i < choices.length; i ++) {
				if (colorPair.matches(choices[i])) {
					index = i;
					break;
				}
			}

			if (index >= 0) {
				View topView = choiceGrid.getAdapter().getView(index, null, null);
				selectedChoice = (ColorPair)topView.getTag();
				previewIcon.setBackgroundResource(selectedChoice.upColor);
			} else {
				View topView = choiceGrid.getAdapter().getView(editableButtonInfo.getBGColor(), null, null);
				selectedChoice = (ColorPair) topView.getTag();
			}
			previewIcon.setBackgroundResource(selectedChoice.upColor);
			int fgResId = helper.getDrawableId(editableButtonInfo.getForegroundUp());
			if (fgResId > 0)
				previewIcon.setImageResource(fgResId);

		}

		/**
		 * Saves the selected pair's index. With nothing selected it saves 0, and a selection
		 * matching no pair leaves the stored index untouched.
		 */
		public void saveToWidget(EditableButtonInfo buttonInfo) {
			if (buttonInfo == null)
				return;

			if (selectedChoice == null) {
				buttonInfo.setBGColor(0);
				return;
			}
			for (int i = 0; i < choices.length; i ++) {
				if (selectedChoice.matches(choices[i])) {
					buttonInfo.setBGColor(i);
					break;
				}
			}

		}

		/**
		 * The tapped cell's tag, not the position, decides the selection. An untagged cell clears
		 * the selection and leaves the preview as it was.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (view != null) {
				ColorPair colorPair = (ColorPair) view.getTag();
				selectedChoice = colorPair;
				if (colorPair != null)
					previewIcon.setBackgroundResource(colorPair.upColor);
			}
		}
	}

	/**
	 * Spinner positions equal RepeatOption ordinals because the adapter lists values() in
	 * declaration order. Both loadFromWidget and onItemSelected rely on that.
	 */
	private static class RepeatModeSpinner implements AdapterView.OnItemSelectedListener {
		private ArrayAdapter<RepeatOption> modeAdapter;
		private Spinner modeSpinner;
		private RepeatOption derivedMode, selectedMode;

		private RepeatOption[] modes = RepeatOption.values();

		private enum RepeatOption {
			REPEAT_NONE(AppResourceIds.Strings.repeat_none),
			REPEAT_ALL(AppResourceIds.Strings.repeat_all),
			TOGGLE(AppResourceIds.Strings.repeat_toggle),
			ON_DOWN(AppResourceIds.Strings.repeat_on_down),
			ON_UP(AppResourceIds.Strings.repeat_on_up),
			;

			private final int labelRes;
			/**
			 * Enum constants are shared by every spinner, so this label is shared too. toString
			 * returns it as the text ArrayAdapter shows, and it stays null until resolveLabel
			 * runs.
			 */
			private String label;
			RepeatOption(int labelResId) {
				labelRes = labelResId;
			}

			public void resolveLabel(Resources resources) {
				label = resources.getString(labelRes);
			}

			@Override
			public String toString() {
				return label;
			}
		}

		public RepeatModeSpinner(View view) {
			Resources resources = view.getResources();
			for (RepeatOption o : modes) {
				o.resolveLabel(resources);
			}
			modeAdapter = new ArrayAdapter<RepeatOption>(view.getContext(), android.R.layout.simple_spinner_item, modes);
			modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			modeSpinner = (Spinner) view.findViewById(AppResourceIds.Id.mouse_button_repeat_mode);
			modeSpinner.setAdapter(modeAdapter);
			modeSpinner.setOnItemSelectedListener(this);

			selectedMode = RepeatOption.values()[0];
		}

		/**
		 * Toggle mode wins. Otherwise an ALL repeat policy gives REPEAT_ALL, and any other policy
		 * falls back to the trigger: DOWN to ON_DOWN, UP to ON_UP and DEFAULT to REPEAT_NONE. A
		 * non-toggle widget with a non-ALL policy and an UP trigger thus selects position 4.
		 */
		public void loadFromWidget(EditableButtonInfo editableButtonInfo) {
			if (editableButtonInfo == null)
				return;

			ButtonInfo buttonInfo = editableButtonInfo.asButtonInfo();
			derivedMode = RepeatOption.REPEAT_NONE;
			if (buttonInfo.getToggleMode())
				derivedMode = RepeatOption.TOGGLE;
			else {
				switch (buttonInfo.getRepeatPolicy().eMode) {
					case ALL:
						derivedMode = RepeatOption.REPEAT_ALL;
						break;
					default:
						switch (editableButtonInfo.getTrigger()) {
							case DOWN:
								derivedMode = RepeatOption.ON_DOWN;
								break;
							case UP:
								derivedMode = RepeatOption.ON_UP;
								break;
							case DEFAULT:
								derivedMode = RepeatOption.REPEAT_NONE;
						}
				}
			}
			modeSpinner.setSelection(derivedMode.ordinal());
		}

		/**
		 * Starts from no repeat, the default trigger, no toggle and zero timings, and changes only
		 * what the chosen option needs. REPEAT_ALL, for example, sets mode ALL with a delay and an
		 * interval of 50 each. All three setters run, so an earlier mode's settings are cleared.
		 */
		public void saveToWidget(EditableButtonInfo editableButtonInfo) {
			DeviceInfo.RepeatMode repeatMode = DeviceInfo.RepeatMode.NONE;
			ButtonInfo.TriggerType triggerType = ButtonInfo.TriggerType.DEFAULT;
			int delay = 0, interval = 0;
			boolean toggleMode = false;
			switch (selectedMode) {
				case REPEAT_NONE:
					break;
				case REPEAT_ALL:
					repeatMode = DeviceInfo.RepeatMode.ALL;
					delay = interval = 50;
					break;
				case ON_DOWN:
					triggerType = ButtonInfo.TriggerType.DOWN;
					break;
				case ON_UP:
					triggerType = ButtonInfo.TriggerType.UP;
					break;
				case TOGGLE:
					toggleMode = true;
					break;
			}

			editableButtonInfo.setRepeatPolicy(repeatMode, delay, interval);
			editableButtonInfo.setTrigger(triggerType);
			editableButtonInfo.setToggle(toggleMode);
		}


		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			selectedMode = RepeatOption.values()[i];
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}
}
