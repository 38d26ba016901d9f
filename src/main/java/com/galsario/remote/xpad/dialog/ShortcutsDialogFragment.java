/*
 * Shows the buttons of every cached profile as shortcut groups. onCreateView walks
 * ProfileManager's cached profiles, collects each loaded profile's BUTTON widgets as icon and name
 * pairs, with icons resolved through the ResourceResolver created in onCreate, and addGroup
 * inflates a titled table showing two shortcuts per row. Profiles whose info is not loaded are
 * logged and left out, and a null profile list gives an empty dialog.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.xpad.ResourceResolver;
import com.galsario.remote.xpad.bar.Profile;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import com.galsario.remote.xpad.GridItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.R;

public class ShortcutsDialogFragment extends DialogFragment {
    public static final String TAG = "XpadDefaultShortCutsDialogFragment";
    private final Logger log = LoggerFactory.getLogger("ST-XPad");

    /**
     * Holds one profile's title and its shortcut items in widget order.
     */
    class ShortcutGroup {
        public String title;
        public GridItem[] items;

        public ShortcutGroup(String title, GridItem[] items) {
            this.title = title;
            this.items = items;
        }
    }

    private ResourceResolver imageMapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, which looks up every shortcut icon through it.
        imageMapper  = new ResourceResolver(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_shortcuts, null);

        ViewGroup masterGroup = (LinearLayout) rootView.findViewById(R.id.shortcut_groups);

        final ArrayList<Profile> profiles = ProfileManager.getCachedProfiles();
        if (profiles != null) {
            for (final Profile p : profiles) {
                ProfileInfo profileInfo = p.getProfileInfo();
                if (profileInfo != null) {
                    ArrayList<GridItem> sl = new ArrayList<GridItem>();
                    for (WidgetInfo wi : profileInfo.getWidgetList()) {
                        // Only BUTTON widgets become shortcuts; other device types are skipped.
                        if (DeviceInfo.DeviceType.BUTTON == wi.getDeviceType()) {
                            // The widget's foreground-up image name is mapped to a drawable id for
                            // the shortcut icon.
                            String id = wi.getForegroundUp();
                            sl.add(new GridItem(imageMapper.getDrawableId(id),  wi.getName()));
                        }
                    }
                    // A profile with no buttons still gets a group, showing its title over an
                    // empty table.
                    addGroup(inflater, new ShortcutGroup(profileInfo.getTitle(), sl.toArray(new GridItem[]{})), masterGroup);
                } else {
                    log.error("ProfileInfo haven't loaded yet");
                }
            }
        }

        return rootView;
    }

    private void addGroup(LayoutInflater inflater, ShortcutGroup group, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.shortcut_group, null);
        TextView titleText = (TextView) rootView.findViewById(R.id.shortcut_group_title);
        titleText.setText(group.title);
        TableLayout table = (TableLayout) rootView.findViewById(R.id.shortcut_table);

        int len = group.items.length;

        // each table row holds two shortcuts
        for (int idx = 0; idx < len; idx+=2) {
            // Example: five items give rows (0, 1), (2, 3) and (4), the last with its second cell
            // hidden.
            TableRow row = new TableRow(getContext());
            // Each row inflates its own cell layout, so no views are shared between rows.
            LinearLayout cellRoot = (LinearLayout) getLayoutInflater().inflate(R.layout.shortcut_row, null);
            ImageView iconView = (ImageView) cellRoot.findViewById(R.id.shortcut_icon_1);
            TextView descriptionText = (TextView) cellRoot.findViewById(R.id.shortcut_text_1);
            iconView.setImageResource(group.items[idx].iconRes);
            descriptionText.setText(group.items[idx].label);

            if (idx + 1 < len) {
                iconView = (ImageView) cellRoot.findViewById(R.id.shortcut_icon_2);
                descriptionText = (TextView) cellRoot.findViewById(R.id.shortcut_text_2);

                iconView.setImageResource(group.items[idx + 1].iconRes);
                descriptionText.setText(group.items[idx + 1].label);
            }
            else {
                // GONE rather than INVISIBLE, so the empty second cell takes no space in an
                // odd-length group.
                cellRoot.findViewById(R.id.shortcut_icon_2).setVisibility(View.GONE);
                cellRoot.findViewById(R.id.shortcut_text_2).setVisibility(View.GONE);
            }

            row.addView(cellRoot);
            table.addView(row);
        }
        // The group is attached to the parent only after all its rows are filled.
        parent.addView(rootView);
    }
}
