/*
 * Lists boolean preferences as rows with a title, an optional summary and a checkbox. The check
 * state is read from shared preferences each time a row is bound. A row click flips the box while
 * this adapter is briefly attached as its change listener. onCheckedChanged then commits the new
 * value and tells the OnPreferenceChangedListener. The bean is carried on the checkbox tag, so the
 * change handler knows which key to write.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsario.remote.bean.PreferenceBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceListAdapter extends ArrayAdapter<PreferenceBean>
        implements AdapterView.OnItemClickListener, CheckBox.OnCheckedChangeListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private LayoutInflater inflater;

    /**
     * Loaded once in the constructor; every read in getView and every write in onCheckedChanged
     * uses this instance.
     */
    private SharedPreferences prefs = null;

    private int layoutResId;

    private OnPreferenceChangedListener changeListener = null;

    public PreferenceListAdapter(Context context, int textViewResourceId, List<PreferenceBean> objects) {
        super(context, textViewResourceId, objects);
        layoutResId = textViewResourceId;
        prefs = Common.getPreferences(getContext());
        inflater = LayoutInflater.from(context);
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.changeListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PreferenceBean bean = getItem(position);
        PreferenceViewHolder holder;

        // A new row is inflated with no parent, and its views are cached in a holder on the row's
        // tag. Recycled rows reuse that holder.
        if (convertView == null) {
            holder = new PreferenceViewHolder();
            convertView = inflater.inflate(layoutResId, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.prefTitle);
            holder.summaryView = (TextView) convertView.findViewById(R.id.prefSummary);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.prefCheckbox);
            convertView.setTag(holder);
        }

        holder = (PreferenceViewHolder) convertView.getTag();
        // Set on every bind, so a recycled row's checkbox always points at the bean now shown.
        holder.checkBox.setTag(bean);
        try {
            holder.titleView.setText(bean.mTitle);
            if (holder.summaryView != null) {
                holder.summaryView.setText(bean.mSummary);
            }
            // mDefValue is cast to Boolean. Any other type throws, the catch below handles it, and
            // the row keeps its title but not its check state.
            holder.checkBox.setChecked(prefs.getBoolean(bean.mPrefKey, (Boolean) bean.mDefValue));
            // Taps on the box itself are not consumed, so they reach the row and onItemClick.
            holder.checkBox.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ArrayAdapter reports the position as the item id, so the id indexes the same item here.
        int pos = (int) id;

        try {
            final PreferenceBean bean = getItem(pos);
            if (bean != null) {
                bean.toggleChecked();
                PreferenceViewHolder holder = (PreferenceViewHolder) view.getTag();
                // The listener is attached only around this setChecked, so only a row click writes
                // the preference; setChecked in getView never does. The box is set to the opposite
                // of its shown state, so a change event always fires and the value is written.
                holder.checkBox.setOnCheckedChangeListener(this);
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                holder.checkBox.setOnCheckedChangeListener(null);
            }
        } catch (Exception e) {
            logger.error("PreferenceListAdapter:" + e.toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final PreferenceBean bean = (PreferenceBean) buttonView.getTag();
        if (bean != null) {
            // commit writes synchronously, so the value is stored before the listener hears of it.
            prefs.edit().putBoolean(bean.mPrefKey, isChecked).commit();
            if (changeListener != null) {
                changeListener.onPreferenceChanged(bean.mPrefKey, isChecked);
            }
        }
    }

    /**
     * Told when a row of PreferenceListAdapter stores its new value.
     */
    public interface OnPreferenceChangedListener {
        /**
         * key is the bean's mPrefKey; value is the state just committed.
         */
        void onPreferenceChanged(String key, boolean value);
    }
}
