/*
 * Tracks whether every item of a form is valid, using one bit per item in a BitSet. addEntry binds
 * each item to the form with an index and records its starting validity. Items then call
 * onEntryValidityChanged, and the form listener is called only when overall completeness flips.
 */
package com.galsario.remote.form;

import java.util.ArrayList;
import java.util.BitSet;

public class Form {
    /**
     * Bit i holds the validity of the entry with index i. Because indexes start at 1, bit 0 is
     * never set.
     */
    private final BitSet validity = new BitSet();
    private final ArrayList<FormItem<?>> entries = new ArrayList<>();
    private FormListener<?> listener;


    public void addEntry(FormItem<?> entry) {
        entries.add(entry);
        // Index is the size after the add, so the first entry gets 1, not 0.
        int currentIndex = entries.size();
        entry.bind(this, currentIndex);
        validity.set(currentIndex, entry.isValid());
    }

    public boolean isComplete() {
        // An empty form is complete, since 0 equals 0. With three entries and two valid bits, it
        // is not.
        return validity.cardinality() == entries.size();
    }

    public void onEntryValidityChanged(FormItem<?> entry, boolean entryValid) {
        boolean preComplete = isComplete();
        validity.set(entry.getIndex(), entryValid);
        boolean complete = isComplete();
        // The listener gets null for the entry because the change concerns the whole form. Adding
        // entries does not notify it.
        if (preComplete != complete && listener != null) {
            listener.onValidityChanged(this, null, complete);
        }
    }

    public void setListener(FormListener<?> listener) {
        this.listener = listener;
    }

    public interface FormListener<V> {
        void onValidityChanged(Form form, FormItem<V> entry, boolean formValid);
    }

    public interface FormItem<V> {
        void setListener(FormListener<V> listener);
        void bind(Form form, int index);
        boolean isValid();
        int getIndex();
        V getValue();
    }
}
