package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.xpad.bar.Profile;
import com.galsario.remote.xpad.bar.ProfileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The xpad's "export profile" dialog (the bar's options menu, message 506): lists the user's own
 * profiles; the one picked is copied out to external storage (Profile.saveToExternal) and the
 * result is shown.
 */
public class XpadProfileDialog extends Dialog {
	public XpadProfileDialog(Context context) {
		super(context);
		setTitle(R.string.xpad_option_menu_exportprofile);

		final List<Profile> profiles = new ArrayList<>();
		if (ProfileManager.getCachedProfiles() != null) {
			for (Profile profile : ProfileManager.getCachedProfiles()) {
				if (!profile.builtin) {
					profiles.add(profile);
				}
			}
		}

		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, profiles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// saveToExternal gives null when no external storage is mounted.
				String path = profiles.get(position).saveToExternal();
				Toast.makeText(getContext(), path != null ? R.string.export_success : R.string.export_failed,
						Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
		setContentView(listView);
	}
}
