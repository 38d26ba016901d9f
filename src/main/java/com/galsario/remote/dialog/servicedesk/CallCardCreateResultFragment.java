/*
 * Shows the result of creating a calling card: the card's name and support-portal link, with
 * buttons to copy the link, share it through the system chooser, or close. The card comes from a
 * ServiceDeskMainViewModel scoped to the parent fragment, so whatever the parent or a sibling
 * posts to cardLiveData is rendered here. The copy and share actions read the LiveData's current
 * value at click time rather than a cached copy. Closing is handed to the Listener, which the host
 * sets through setListener.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.CreateResultBinding;

import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.servicedesk.MainViewModelFactory;
import com.galsario.remote.servicedesk.ServiceDeskMainViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallCardCreateResultFragment extends Fragment {

    public final static String TAG = "CallCardCreateResultFragment";
    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");
    private ServiceDeskMainViewModel viewModel;
    private CreateResultBinding binding;
    private Listener listener;

    /**
     * Reads the card at call time, so with no card yet the share tap does nothing. The subject and
     * chooser title are formatted with the app name and the body with the card's link. A device
     * with no activity able to handle the send only produces a logged warning.
     */
    private void shareSupportLink() {
        CallingCard card = viewModel.cardLiveData.getValue();
        if (card == null) {
            return;
        }

        String appName = getString(AppResources.StringIds.app_name);
        String message = getString(AppResources.StringIds.share_support_link_text, card.getSupportPortalLink());
        String title = String.format(getString(AppResources.StringIds.share_chooser_title), appName);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(AppResources.StringIds.share_subject), appName));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            logger.warn("Exception:\n", e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CreateResultBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getParentFragment() is the scope, so this fragment must be hosted as a child fragment.
        // The parent and its other children then get the same view-model instance.
        viewModel = new ViewModelProvider(getParentFragment(), new MainViewModelFactory()).get(ServiceDeskMainViewModel.class);

        // Null values are skipped, which leaves the previous name and link on screen.
        viewModel.cardLiveData.observe(getViewLifecycleOwner(), secret -> {
            if (secret == null) {
                return;
            }
            binding.tvName.setText(secret.getName());
            binding.tvLink.setText(secret.getSupportPortalLink());
        });


        // copy button.
        binding.ibCopy.setOnClickListener(v -> {
            // Both an attached activity and a card are required, otherwise the tap is ignored. Any
            // exception from the clipboard service is logged instead of propagating.
            try {
                CallingCard card = viewModel.cardLiveData.getValue();
                if (getActivity() != null && card != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("support link", card.getSupportPortalLink());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), AppResources.StringIds.support_link_copied, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.error("copy log id error!", e);
            }
        });

        // share button.
        binding.ibShare.setOnClickListener(v -> {
            shareSupportLink();
        });

        // Calls the listener without a null check, so setListener must have run before the user
        // can tap close.
        binding.ibClose.setOnClickListener(v -> listener.onDone());
    }

    /**
     * Callback to the host, fired only by the close button.
     */
    public interface Listener {
        void onDone();
    }
}
