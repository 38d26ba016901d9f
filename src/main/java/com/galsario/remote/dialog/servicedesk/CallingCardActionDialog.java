/*
 * Shows a bottom-anchored action sheet for one calling card with edit, delete and enable/disable
 * buttons, and reports the chosen button through a CardActionListener. The card arrives as the
 * serializable "card" argument and is saved again under the same key, so after recreation
 * onViewCreated reads the saved copy instead. The listener lives only in a field set by
 * setCallback, so a recreated instance starts with a null callback until setCallback is called
 * again.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.CallingCard;

import app.ui.binding.DetailBottomBinding;

import resources.DesignResourceIds;

public class CallingCardActionDialog extends DialogFragment {
    public static final String TAG = "CallingCardActionDialog";

    /**
     * Each method gets the card this sheet was opened with, or the one restored from saved state,
     * and is called only after the sheet has been dismissed.
     */
    public interface CardActionListener {
        void onEdit(CallingCard card);

        void onDelete(CallingCard card);

        void onToggle(CallingCard card);
    }

    private DetailBottomBinding binding;

    private CallingCard card;

    private CardActionListener callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DetailBottomBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    public void setCallback(CardActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the arguments, so onViewCreated reads a recreated instance's card
        // the same way in both branches.
        outState.putSerializable("card", card);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // -1 is MATCH_PARENT, so the sheet spans the full width at the bottom. The zero
        // ColorDrawable is transparent, so only the layout's own background shows.
        wlp.width = -1;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(DesignResourceIds.StyleRes.window_animation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CallingCardActionDialog _this = this;

        // Saved state is read before the arguments. With no card, the method returns before any
        // click listener is set, so none of the buttons does anything.
        if (savedInstanceState != null) {
            card = (CallingCard) savedInstanceState.getSerializable("card");
        } else {
            card = (CallingCard) getArguments().getSerializable("card");
        }
        if (card == null) {
            return;
        }

        // The label and icon name the action a tap will trigger. An active card offers disable and
        // an inactive one offers enable, matching the isActive check the list dialog's onToggle
        // uses to pick its confirmation.
        if (card.isActive()) {
            binding.suspend.setText(AppResources.StringIds.calling_card_disable);
            binding.suspend.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIds.ic_calling_card_disable, 0, 0, 0);
        } else {
            binding.suspend.setText(AppResources.StringIds.calling_card_enable);
            binding.suspend.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIds.ic_calling_card_enable, 0, 0, 0);
        }

        binding.delete.setOnClickListener((v) -> {
            // dismiss() runs before the callback on every button. A null callback means the click has
            // no further effect.
            _this.dismiss();
            if (callback != null) {
                callback.onDelete(card);
            }
        });
        binding.edit.setOnClickListener((v) -> {
            _this.dismiss();
            if (callback != null) {
                callback.onEdit(card);
            }
        });
        binding.suspend.setOnClickListener((v) -> {
            _this.dismiss();
            if (callback != null) {
                callback.onToggle(card);
            }
        });
    }
}
