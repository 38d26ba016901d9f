package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.note.NoteController;
import com.galsario.remote.session.note.NoteEntry;
import com.galsario.remote.utils.ViewUtil;

import resources.AppResourceIds;
import resources.DesignResourceIds;
import app.ui.binding.SessionNotesBinding;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits a note's title and body in a bottom dialog sized to the screen, seeded from Bundle
 * arguments that SessionNoteBuilder writes. Every edit refreshes the character counters and
 * enables the send button only while the text differs from the baseline title and content. A save
 * writes the text into SessionData.INSTANCE and submits that session through the NoteController
 * given to setSessionDelegate, which must be set before any save click or an
 * IllegalArgumentException is thrown. pendingAction records whether the result should close the
 * dialog (back icon) or refresh the baseline (send button); SessionNoteDelegateListener acts on
 * it, and failures bring up a CommonDialog tip. On dismiss the controller's callback is cleared,
 * the dismiss listener receives isQuit, and a quitting dialog also clears its local session.
 */
public class SessionNoteDialog extends DialogFragment {

    /**
     * Package-visible so SessionNoteDelegateListener can log through it.
     */
    final Logger logger = LoggerFactory.getLogger("ST-NOTE");

    // The argument key for note title
    private static final String KEY_TITLE = "title";
    // The argument key for note content
    private static final String KEY_CONTENT = "content";
    // The argument key for local note id
    private static final String KEY_LOCAL_SESSION_ID = "local_session_id";
    // The argument key for server note id
    private static final String KEY_SERVER_ID = "server_id";
    // The argument key for session quit
    private static final String KEY_IS_QUIT = "isQuit";

    /**
     * These values must stay in step with the literal 0 and 1 that SessionNoteDelegateListener
     * compares pendingAction against.
     */
    private static final int ACTION_NONE = -1;
    private static final int ACTION_CLOSE = 0;
    private static final int ACTION_UPDATE = 1;

    // The tag of this dialog
    public static final String TAG = "SessionNoteDialog";

    /**
     * Fragment tag of the failure tip, used to find a tip already on screen so that no second one
     * is added.
     */
    private static final String TAG_FAILED_TIP = "session_note_failed_tip";

    // The max limitation for note title
    private final int maxTitleLength = 80;

    // The max limitation for note content
    private final int maxContentLength = 2000;

    /**
     * Package-visible so SessionNoteDelegateListener can post to its root view.
     */
    SessionNotesBinding binding;

    /**
     * Null until setSessionDelegate is called, and nulled again in onDismiss.
     */
    private NoteController sessionDelegate;

    // Local note id
    private long localSessionId;

    // Server note id
    private long serverId;

    // The original note title
    String title;

    // The original note content
    String content;

    // Indicate whether the current screen will close or not
    private boolean isQuit;

    /**
     * Only onDismiss reads it; while it is null, the quitting session is not cleared either.
     */
    private OnSessionNoteDismissListener dismissListener;

    /**
     * Screen height that the window layout was last applied for; starts at 0, so the first layout
     * pass always applies it.
     */
    private int lastWindowHeight;

    /**
     * Written by the click handlers and read both by SessionNoteDelegateListener and by the
     * failure tip's button.
     */
    int pendingAction = ACTION_NONE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // bindViews runs here, before the view is returned, and relies on getArguments() and
        // getDialog() already being set.
        binding = SessionNotesBinding.inflate(getLayoutInflater(), null, false);
        bindViews();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        final Window window = getDialog().getWindow();
        // The listener fires on every global layout, and setAttributes itself causes another pass;
        // the height check keeps the attributes from being reapplied until the screen height
        // changes.
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Size screenSize = ViewUtil.getScreenSize(getContext());
                if (lastWindowHeight == screenSize.getHeight()) {
                    // Avoid second loop
                    return;
                }
                lastWindowHeight = screenSize.getHeight();

                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Example: a 2400 px screen, 80 dp at density 3 (240 px) and a 72 px status bar
                // give 2400 - 240 - 72 = 2088 px.
                params.height = screenSize.getHeight() - (int) ViewUtil.dpToPx(getContext(), 80.0f) - ViewUtil.getStatusBarHeight(getContext());
                // Anything under 800 px falls back to MATCH_PARENT, filling the whole screen.
                if (params.height < 800) {
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                }

                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setWindowAnimations(DesignResourceIds.Styles.style_bottom_screen_dialog);
                // Immersive mode is reapplied each time the window is resized for a new screen
                // height.
                applyImmersiveMode(window);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Immersive mode is also set through ViewUtil once the dialog is first shown.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    logger.trace("");
                    ViewUtil.setImmersiveMode(dialog.getWindow().getDecorView());
                }
            });
        }

        // Pads the root by the combined cutout, navigation bar and IME insets so the inputs stay
        // clear of the keyboard; returning CONSUMED stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                final Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.ime());
                v.setPadding(imeInsets.left, imeInsets.top, imeInsets.right, imeInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * Apply immersive mode for the specified window
     *
     * @param window The specified window
     */
    public void applyImmersiveMode(final Window window) {
        // Hides the navigation bar now, and the listener restores the full immersive flag set
        // whenever the system UI visibility changes, for example when the bars come back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(i -> {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        });
    }

    /**
     * Clears the controller's callback by passing it null, then tells the listener whether the
     * screen is quitting; the local session is cleared only when a listener is set and isQuit is
     * true.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        logger.trace("");
        if (sessionDelegate != null) {
            sessionDelegate.setCallback(null);
            sessionDelegate = null;
        }

        if (dismissListener != null) {
            dismissListener.onDismissed(isQuit);
            if (isQuit) {
                SessionData.INSTANCE.clearSession(localSessionId);
            }
        }
    }

    /**
     * Bind views and apply current note information to the views and set listeners.
     */
    private void bindViews() {
        // Bundle.getString(key, "") also returns "" when the builder stored a null title or
        // content, so the baseline strings are never null for isContentChanged.
        Bundle args = getArguments();

        title = args.getString(KEY_TITLE, "");
        content = args.getString(KEY_CONTENT, "");
        localSessionId = args.getLong(KEY_LOCAL_SESSION_ID);
        // The -1 default applies only when the key is absent; SessionNoteBuilder always writes
        // serverId, which is 0 if never set.
        serverId = args.getLong(KEY_SERVER_ID, -1);
        isQuit = args.getBoolean(KEY_IS_QUIT, false);

        binding.subjectInput.setText(title);
        binding.sessionNotesInput.setText(content);
        // Starts with the send button disabled; the count updates below recompute it from
        // isContentChanged.
        setSaveState(false, false);

        updateTitleCount();
        updateContentCount();

        binding.subjectInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTitleCount();
            }
        });

        binding.sessionNotesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateContentCount();
            }
        });

        getDialog().getWindow().setBackgroundDrawableResource(AppResources.ColorIds.dialog_background);

        // Save and Close Listener
        binding.backIcon.setOnClickListener(this::onSaveClick);
        // Save Listener
        binding.sendButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Check current note is changed or not.
     *
     * @return Indicate the note is changed or not
     */
    private boolean isContentChanged() {
        // Compares the current inputs with the baseline strings. Example: baseline "A" and "",
        // inputs "A" and "x" gives true.
        String subject = binding.subjectInput.getText().toString();
        String content = binding.sessionNotesInput.getText().toString();

        // The local content shadows the field, so the baseline is read as this.content.
        return !title.equals(subject) || !this.content.equals(content);

    }

    /**
     * Builder for a new SessionNoteDialog.
     */
    public static class SessionNoteBuilder {
        /**
         * serverId defaults to 0, and title and content stay null unless they are set or copied
         * from a NoteEntry.
         */
        private final long localSessionId;
        private long serverId;
        private String title;
        private String content;
        private boolean isQuit;

        public SessionNoteBuilder(long localSessionId) {
            this.localSessionId = localSessionId;
        }

        /**
         * Copies id, title and body from the entry; serverId still has to be set separately.
         */
        public SessionNoteBuilder(@NonNull NoteEntry session) {
            localSessionId = session.id;
            title = session.getTitle();
            content = session.getBody();
        }

        public SessionNoteBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SessionNoteBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public SessionNoteBuilder setServerId(long serverId) {
            this.serverId = serverId;
            return this;
        }

        public SessionNoteBuilder setQuit(boolean quit) {
            isQuit = quit;
            return this;
        }

        /**
         * Writes every field under its KEY_ constant, which bindViews reads back.
         */
        public SessionNoteDialog build() {
            Bundle args = new Bundle();
            args.putString(KEY_TITLE, title);
            args.putString(KEY_CONTENT, content);
            args.putLong(KEY_LOCAL_SESSION_ID, localSessionId);
            args.putLong(KEY_SERVER_ID, serverId);
            args.putBoolean(KEY_IS_QUIT, isQuit);

            final SessionNoteDialog dialog = new SessionNoteDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    public interface OnSessionNoteDismissListener {
        void onDismissed(boolean isQuit);
    }

    public void setDismissListener(OnSessionNoteDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Registers a SessionNoteDelegateListener on the controller so that submit results are routed
     * back to this dialog.
     */
    public void setSessionDelegate(NoteController delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("sessionDelegate is null");
        }
        sessionDelegate = delegate;
        delegate.setCallback(new SessionNoteDelegateListener(this));
    }

    /**
     * Bound to the back icon; a successful save closes the dialog through the listener.
     */
    private void onSaveClick(View view) {
        if (sessionDelegate == null) {
            throw new IllegalArgumentException("sessionDelegate is null");
        }
        // The dialog closes when the result arrives: on success, or from the failure tip's button.
        pendingAction = ACTION_CLOSE;
        saveNote();
    }

    final void showSessionNoteFailed() {
        // Nothing is shown while getActivity() returns null.
        if (getActivity() == null) return;
        // Picks the EU note link when the login view's region code is "EU", and the default link
        // otherwise, including when there is no login view or FQDN.
        RemoteApp app = (RemoteApp) getActivity().getApplication();
        LoginView localFqdn = app.getLoginView();
        int strId = AppResources.StringIds.note_link;
        if (localFqdn != null && localFqdn.getFqdn() != null) {
            if ("EU".equals(localFqdn.getFqdn().getRegionCode())) {
                strId = AppResources.StringIds.note_link_eu;
            }
        }
        String url = getString(strId);
        // The chosen URL fills two placeholders in the message format.
        String message = String.format(Locale.US, getString(AppResources.StringIds.note_failed_message), url, url);

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        // When a tip with this tag is already in the fragment manager, no second one is added.
        if (((CommonDialog) fm.findFragmentByTag(SessionNoteDialog.TAG_FAILED_TIP)) != null) {
            logger.trace("SessionNote dialog has show!");
            return;
        }

        final DialogFragment dialog = new CommonDialog.Builder()
                .setTitle(getString(AppResources.StringIds.note_failed_title))
                .setMessage(message)
                .setPositiveButton(getString(AppResourceIds.Strings.login_failed_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // pendingAction still holds the action that failed. A failed close calls
                        // dismiss(). A failed update brings back an enabled send button so the user can
                        // resubmit.
                        if (pendingAction == ACTION_CLOSE) {
                            pendingAction = ACTION_NONE;
                            dismiss();
                        } else if (pendingAction == ACTION_UPDATE) {
                            pendingAction = ACTION_NONE;
                            setSaveState(true, false);
                        }
                    }
                })
                .setLinkify(true)
                .create();

        // Any exception thrown by show() is logged and not rethrown.
        try {
            dialog.show(fm, TAG_FAILED_TIP);
        } catch (Exception e) {
            logger.warn("showSessionNoteFailed exception:\n", e);
        }
    }

    /**
     * Bound to the send button; it swaps the button for the progress indicator and keeps the
     * dialog open, so a successful save only refreshes the baseline.
     */
    private void onCloseClick(View view) {
        if (sessionDelegate == null) {
            throw new IllegalArgumentException("sessionDelegate is null");
        }
        setSaveState(false, true);
        pendingAction = ACTION_UPDATE;
        saveNote();
    }

    /**
     * Package-visible because the listener calls it after an update; it shows, for example, "5"
     * and "80" through word_count_format and recomputes the send button's enabled state.
     */
    final void updateTitleCount() {
        int currentSize = binding.subjectInput.length();
        binding.subjectWordCounterText.setText(getResources().getString(AppResources.StringIds.word_count_format, currentSize, maxTitleLength));
        setSaveState(isContentChanged(), false);
    }

    /**
     * Same as updateTitleCount, using the body length and the 2000 limit.
     */
    private void updateContentCount() {
        int currentSize = binding.sessionNotesInput.length();
        binding.notesWordCounterText.setText(getResources().getString(AppResources.StringIds.word_count_format, currentSize, maxContentLength));
        setSaveState(isContentChanged(), false);
    }

    /**
     * Save note with the current input.
     */
    private void saveNote() {
        // The text is written into SessionData first, and the session then read back from it is
        // what gets submitted, so the controller receives the updated entry.
        String subject = binding.subjectInput.getText().toString();
        String content = binding.sessionNotesInput.getText().toString();

        SessionData.INSTANCE.updateEvent(localSessionId, serverId, subject, content);
        sessionDelegate.submit(SessionData.INSTANCE.getSession(localSessionId));
    }

    /**
     * While sending, the progress indicator replaces the button and saveByNon is ignored;
     * otherwise the button is shown again and enabled only when saveByNon is true.
     */
    public void setSaveState(boolean saveByNon, boolean isSending) {
        if (isSending) {
            binding.loadingProgress.setVisibility(View.VISIBLE);
            binding.sendButton.setVisibility(View.GONE);
        } else {
            binding.loadingProgress.setVisibility(View.GONE);
            binding.sendButton.setVisibility(View.VISIBLE);
            binding.sendButton.setEnabled(saveByNon);
        }
    }
}
