/*
 * Form row for entering a server host and port. setup attaches two InputValidators that record
 * host and port validity; the add button is enabled only while both are valid. The port validator
 * also writes a hint showing a port range based on the port entered. Tapping add hides the
 * keyboard, reads the trimmed inputs and passes them to the listener. setup ends by writing
 * defaultPort into the port field.
 */
package com.galsario.remote.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.form.InputValidator;

import resources.AppResourceIds;

public class AddServerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both start false, so the button stays disabled until each validator has reported valid.
     */
    private boolean hostValid;
    private boolean portValid;

    /**
     * Starting value for the port field. It is replaced by each valid port typed, so running setup
     * again puts back the last valid port.
     */
    private int defaultPort = 6783;

    public final EditText hostInput;
    public final EditText portInput;
    public final Button addButton;

    public final TextView portHint;

    public final TextView hintText;


    public AddServerViewHolder(@NonNull View itemView) {
        super(itemView);
        hostInput = itemView.findViewById(AppResources.Id.host_input);
        portInput = itemView.findViewById(AppResources.Id.port_input);
        addButton = itemView.findViewById(AppResources.Id.add_button);
        portHint = itemView.findViewById(AppResources.Id.port_hint);
        hintText = itemView.findViewById(AppResources.Id.hint_text);
    }

    public void setup(final Context context, OnServerSubmitListener callback){

        new InputValidator<String>(hostInput) {
            @Override
            protected void onValidityChanged(boolean valid) {
                hostValid = valid;
                if (hostValid && portValid){
                    addButton.setEnabled(true);
                    addButton.setClickable(true);
                }
                else {
                    addButton.setEnabled(false);
                    addButton.setClickable(false);
                }
            }

            @Override
            protected boolean isValid(String s) {
                // Text made only of whitespace is rejected. For example, "  " is invalid and " box
                // " is valid.
                return s != null && !TextUtils.isEmpty(s.trim());
            }
        };

        new InputValidator<String>(portInput) {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // The branch reads portValid as set through onValidityChanged. The base
                // afterTextChanged runs first.
                if (portValid){
                    int port = 0;
                    try {
                        port = Integer.parseInt(portInput.getText().toString());
                    } catch (Exception ignore) { }
                    defaultPort = port;
                    // The hint shows the two ports after the one entered. For example, 6783 gives
                    // 6784 and 6785.
                    String text = String.format(context.getResources().getString(AppResources.StringIds.port_range_hint),
                            port+1, port+2);
                    portHint.setText(text);
                    portHint.setTextColor(context.getResources().getColor(AppResourceIds.ColorIds.hint_normal));

                } else {
                    portHint.setText(AppResources.StringIds.invalid_port_hint);
                    portHint.setTextColor(context.getResources().getColor(AppResources.ColorIds.hint_error));
                }
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                portValid = valid;
                if (hostValid && portValid){
                    addButton.setEnabled(true);
                    addButton.setClickable(true);
                }
                else {
                    addButton.setEnabled(false);
                    addButton.setClickable(false);
                }

            }

            @Override
            protected boolean isValid(String s) {
                // A port must be all digits and between 1 and 65535. "0" and "70000" fail the
                // range check. A digit string too long for an int makes parseInt throw, which
                // leaves port at 0, so it fails too.
                if (TextUtils.isEmpty(s)){
                    return false;
                }

                boolean isValid = false;
                if(TextUtils.isDigitsOnly(s)) {
                    int port = 0;
                    try {
                        port = Integer.parseInt(s);
                    } catch (Exception ignore) { }
                    if (port > 0 && port <= 65535) {
                        isValid = true;
                    }
                }
                return isValid;
            }
        };
        addButton.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Falls back to 0 if the field can't be parsed. The button is only enabled while the
            // port validator reports valid.
            int port = 0;
            try {
                port = Integer.parseInt(portInput.getText().toString().trim());
            }
            catch (Exception ignore) {}
            String host = hostInput.getText().toString().trim();

            if (callback != null) {
                callback.onSubmit(host, port);
            }
        });

        // Runs after both validators are attached, so this text change goes through the port
        // validator and fills in the hint.
        portInput.setText(String.valueOf(defaultPort));
    }


    public interface OnServerSubmitListener {
        void onSubmit(@NonNull String host, int port);
    }
}
