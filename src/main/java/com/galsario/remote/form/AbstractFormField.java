/*
 * Base for a form field with a value of type V and raw input of type R, which subclasses check
 * through validate. The field is bound to a Form with an index. When updateValue flips validity,
 * it tells both the field's own listener and the Form, which uses the index to track completeness.
 */
package com.galsario.remote.form;

public abstract class AbstractFormField<V, R> implements Form.FormItem<V> {
    private Form.FormListener<V> listener;
    private Form form;
    private int index;

    private boolean valid;
    private V value;

    public AbstractFormField(boolean validity) {
        this.valid = validity;
    }

    /**
     * Receives the raw input, not the stored value. setValue and updateValue are separate, so
     * updating validity does not change getValue.
     */
    abstract protected boolean validate(R value);

    @Override
    public void bind(Form form, int index) {
        this.form = form;
        this.index = index;
    }

    /**
     * Reports the current validity at once. Before bind, the form argument passed to the listener
     * is null.
     */
    @Override
    public void setListener(Form.FormListener<V> listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onValidityChanged(form, this, isValid());
        }
    }

    protected void notifyListener(boolean valid) {
        if (listener != null) {
            listener.onValidityChanged(form, this, valid);
        }
    }

    protected void updateValue(R newValue) {
        boolean preValid = isValid();
        boolean newValid = validate(newValue);
        // valid is assigned before any notification, so a listener that calls isValid sees the new
        // state. Notifications fire only on a change, for example from false to true.
        valid = newValid;
        if (newValid != preValid) {
            notifyListener(newValid);
            if (form != null) {
                form.onEntryValidityChanged(this, valid);
            }
        }
    }

    protected void setValue(V newValue) {
        this.value = newValue;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
}
