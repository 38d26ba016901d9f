/*
 * Shows a list of three help topics and reports the tapped one to a HelpMenuListener. onCreateView
 * fills the titles from string resources the first time, binds them to the list, and maps the
 * tapped row's position to one of the ITEM_ID constants. The listener, set through setListener,
 * receives that id with an index that this code always passes as 0; with no listener the tap is
 * only logged.
 */
package com.galsario.remote.xpad.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.R;

public class HelpDialogFragment extends DialogFragment {
    public static final String TAG = "XpadHelpDialogFragment";
    public static final int ITEM_ID_NONE = 0;
    public static final int ITEM_ID_FIRST = 1;
    public static final int ITEM_ID_1 = 1;
    public static final int ITEM_ID_2 = 2;
    public static final int ITEM_ID_3 = 3;


    /**
     * Receives the chosen ITEM_ID value and a page index.
     */
    public interface HelpMenuListener {
        void onItemSelected(int id, int index);
    }

    /* keep titles empty to use resource string */
    private List<String> titles;

    private final Logger log = LoggerFactory.getLogger("ST-XPad");
    private HelpMenuListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getLayoutInflater().inflate(R.layout.dialog_help, null);

        ListView listView = (ListView) rootView.findViewById(R.id.help_list);

        // Titles persist on the instance, so the resource strings are loaded only on the first
        // view creation and a later re-creation of the view reuses the same list.
        if (titles == null) {
            titles = new ArrayList<>();
            titles.add(getContext().getString(R.string.help_item_1));
            titles.add(getContext().getString(R.string.help_item_2));
            titles.add(getContext().getString(R.string.help_item_3));
        }

        // Each row inflates help_list_item and shows its title in help_item_text; the list's order
        // is what the position switch below relies on.
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.help_list_item, R.id.help_item_text, titles));

        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log.trace("position:{}", position);

                // Positions 0, 1 and 2 map to ITEM_ID_1, ITEM_ID_2 and ITEM_ID_3; any other
                // position leaves ITEM_ID_NONE, so a fourth title would report 0.
                int itemId = ITEM_ID_NONE;
                int index = 0;

                switch (position) {
                    case 0:
                        itemId = ITEM_ID_1;
                        break;
                    case 1:
                        itemId = ITEM_ID_2;
                        break;
                    case 2:
                        itemId = ITEM_ID_3;
                        break;
                }

                if (listener != null) {
                    listener.onItemSelected(itemId, index);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        log.trace("");
        super.onDestroyView();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    public void setListener(HelpMenuListener listener) {
        this.listener = listener;
    }
}
