/*
 * Shows a frameless progress dialog while a server connection is made, with a message, the
 * server's name and a background chosen from the server's properties. A caller builds a
 * ConnectionProgressArguments with its builder and passes it to newInstance, which serializes it
 * into the fragment's argument Bundle; onCreateView reads it back and fills the view. Once the
 * dialog is on screen it applies immersive mode, and reapplies it on every ProgressViewModel state
 * except PAUSED. Cancelling posts an empty fragment result under TAG to the parent fragment
 * manager so the host can react.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import commonbinding.ConnectionProgressBinding;
import commonres.R;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtil;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionProgressDialog extends DialogFragment {
    /**
     * TAG is also the fragment-result key that onCancel uses, so a listener registered under this
     * string receives the cancel notice.
     */
    public static final String TAG = "DIALOG_CONNECTION_PROGRESS_TAG";
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");
    /**
     * Null until onCreateView inflates the layout, which is why setMessage checks it.
     */
    private ConnectionProgressBinding binding;
    /**
     * Assigned only inside the show listener, so it stays null until the dialog has been shown.
     */
    private ProgressViewModel viewModel;

    /**
     * Arguments travel in the Bundle rather than a constructor so the framework can recreate the
     * dialog with the same data later.
     */
    public static Fragment newInstance(@NonNull ConnectionProgressArguments arg) {
        final Fragment f = new ConnectionProgressDialog();
        final Bundle b = new Bundle();
        arg.saveTo(b);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the standard dialog frame, leaving the inflated layout and the
        // window background set in onCreateView as the whole look.
        setStyle(STYLE_NO_FRAME, R.style.connection_progress_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Expects the Bundle written by newInstance; fromBundle casts the stored Serializable back
        // to ConnectionProgressArguments.
        final ConnectionProgressArguments arg = ConnectionProgressArguments.fromBundle(getArguments());

        binding = ConnectionProgressBinding.inflate(inflater, container, false);
        binding.message.setText(arg.message);
        // Can be null when the fragment is not hosted as a dialog, which is why each window access
        // below is guarded.
        final Dialog dialog = getDialog();
        // set listener for cancel button
        binding.cancelButton.setOnClickListener(v ->
                dialog.cancel()
        );
        // Governs back-press and outside-touch cancelling; the cancel button calls cancel on the
        // dialog directly, and that call is not blocked by this flag.
        setCancelable(arg.cancelable);

        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
        }

        // Branch order matters: unknown OS is checked first, then shared servers, then
        // macServerType. Each branch sets both the layout drawable and a matching window color;
        // the unknown-OS branch shows the alternate name and no drawable.
        if (arg.server.isUnknownOs()) {
            binding.serverName.setText(StringUtils.nullToEmpty(arg.server.getAltName()));
            binding.background.setBackground(null);
            if (window != null)
                window.setBackgroundDrawableResource(R.color.connecting_bg_unknown_os);

        } else if (arg.server.isSharedServer()) {
            binding.serverName.setText(StringUtils.nullToEmpty(arg.server.getName()));
            binding.background.setBackgroundResource(R.drawable.connecting_shared);
            if (window != null)
                window.setBackgroundDrawableResource(R.color.connecting_bg_shared);

        } else {
            binding.serverName.setText(StringUtils.nullToEmpty(arg.server.getName()));
            // Values 0, 1 and 6 share the standard look, 2 to 4 each have their own, 15 reuses the
            // shared-server look, and any other value clears the drawable and uses
            // connecting_bg_none.
            switch (arg.server.macServerType) {
                case 0:
                case 1:
                case 6:
                    binding.background.setBackgroundResource(R.drawable.connecting_standard);
                    if (window != null)
                        window.setBackgroundDrawableResource(R.color.connecting_bg_standard);
                    break;
                case 2:
                    binding.background.setBackgroundResource(R.drawable.connecting_type2);
                    if (window != null)
                        window.setBackgroundDrawableResource(R.color.connecting_bg_type2);
                    break;
                case 3:
                    binding.background.setBackgroundResource(R.drawable.connecting_type3);
                    if (window != null)
                        window.setBackgroundDrawableResource(R.color.connecting_bg_type3);
                    break;
                case 4:
                    binding.background.setBackgroundResource(R.drawable.connecting_type4);
                    if (window != null)
                        window.setBackgroundDrawableResource(R.color.connecting_bg_type4);
                    break;
                case 5:
                    // Relay or proxy is checked before wake-on-LAN, so a type 5 server that is
                    // both relay and wake-on-LAN gets the relay background.
                    if (arg.server.isRelay() || arg.server.isProxy()) {
                        binding.background.setBackgroundResource(R.drawable.connecting_relay);
                        if (window != null)
                            window.setBackgroundDrawableResource(R.color.connecting_bg_relay);
                    } else {
                        if (arg.server.isWakeOnLan()) {
                            binding.background.setBackgroundResource(R.drawable.connecting_wake_on_lan);
                            if (window != null)
                                window.setBackgroundDrawableResource(R.color.connecting_bg_wake_on_lan);
                        } else {
                            binding.background.setBackgroundResource(R.drawable.connecting_type5);
                            if (window != null)
                                window.setBackgroundDrawableResource(R.color.connecting_bg_type5);
                        }
                    }
                    break;
                case 15:
                    binding.background.setBackgroundResource(R.drawable.connecting_shared);
                    if (window != null)
                        window.setBackgroundDrawableResource(R.color.connecting_bg_shared);
                    break;
                default:
                    binding.background.setBackground(null);
                    if (window != null)
                        window.setBackgroundDrawableResource(R.color.connecting_bg_none);
                    break;
            }
        }

        // Puts focus on the cancel button so key or D-pad input reaches it without first moving
        // focus.
        binding.cancelButton.requestFocus();

        return binding.getRoot();
    }


    /**
     * Lets the host change the text while the dialog is up; calls made before onCreateView are
     * ignored.
     */
    public void setMessage(final String message) {
        if (binding != null)
            binding.message.setText(message);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Immersive mode and the state observer are set up in the show listener, so they run once
        // the dialog window is on screen.
        final Dialog dialog = getDialog();
        // Captured here so the observer below follows this view's lifecycle and stops delivering
        // when the view is destroyed.
        final LifecycleOwner viewOwner = getViewLifecycleOwner();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    LOG.trace("");
                    // A detached fragment has no activity to scope the ViewModel to, so setup is
                    // skipped.
                    if (getActivity() == null) return;

                    // Any exception here, such as from a null window, is swallowed so that showing
                    // the dialog cannot crash.
                    try {
                        ViewUtil.setImmersiveMode(dialog.getWindow().getDecorView());
                    } catch (Exception e) {
                    }

                    // Scoped to the activity, so this is the same ProgressViewModel instance that
                    // anything else in the activity obtains with this class.
                    viewModel = new ViewModelProvider(
                            /*owner=*/getActivity(),
                            new DialogViewModelFactory()
                    ).get(ProgressViewModel.class);

                    viewModel.getState().observe(viewOwner, new Observer<ProgressViewModel.ProgressState>() {
                        @Override
                        public void onChanged(ProgressViewModel.ProgressState state) {
                            // PAUSED leaves the system UI alone; every other non-null state
                            // reapplies immersive mode.
                            if (state == null) return;

                            switch (state) {
                                case PAUSED:
                                    break;

                                default:
                                    try {
                                        ViewUtil.setImmersiveMode(dialog.getWindow().getDecorView());
                                    } catch (Exception e) {
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LOG.trace("onCancel");

        // Restores the fullscreen layout on the decor view before the dialog goes away.
        final Dialog d = getDialog();
        if (d != null) {
            ViewUtil.setFullscreenLayout(d.getWindow().getDecorView());
        }

        // The Bundle is empty; the TAG key alone signals the cancel.
        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
        super.onCancel(dialog);
    }

    /**
     * Serialized whole under DATA_KEY, so every field, ServerBean included, has to be serializable
     * for saveTo to work.
     */
    public static class ConnectionProgressArguments implements Serializable {
        private static final String DATA_KEY = "DATA";

        private final String title;
        private final String message;
        private final ServerBean server;
        private final boolean cancelable;

        public static ConnectionProgressArguments fromBundle(@NonNull Bundle bundle) {
            // Returns null when the Bundle has no entry under DATA_KEY.
            return (ConnectionProgressArguments) bundle.getSerializable(DATA_KEY);
        }

        public void saveTo(@NonNull Bundle b) {
            b.putSerializable(DATA_KEY, this);
        }

        /**
         * Fields left unset stay null, and cancelable defaults to false.
         */
        public static class ConnectionProgressArgumentsBuilder {
            private String title;
            private String message;
            private ServerBean server;
            private boolean cancelable;

            public ConnectionProgressArguments build() {
                return new ConnectionProgressArguments(this);
            }

            public ConnectionProgressArgumentsBuilder setCancelable(boolean cancelable) {
                this.cancelable = cancelable;
                return this;
            }

            public ConnectionProgressArgumentsBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public ConnectionProgressArgumentsBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public ConnectionProgressArgumentsBuilder setTitle(String title) {
                this.title = title;
                return this;
            }
        }

        /**
         * Copies the builder's values, so later builder calls do not change an instance already
         * built.
         */
        private ConnectionProgressArguments(ConnectionProgressArgumentsBuilder b) {
            this.title = b.title;
            this.message = b.message;
            this.server = b.server;
            this.cancelable = b.cancelable;
        }
    }
}
