/*
 * Builds a note dialog whose text and read-only mode come from NoteViewModel, shared through the
 * activity's ViewModelProvider. onCreateDialog inflates AddNoteBinding and keeps the EditText's
 * original KeyListener. It then observes the note LiveData to fill the text, and hands read-only
 * changes to ReadOnlyObserver, which rewires the buttons. LiveData holds the latest value, so a
 * note or mode posted before the dialog observes is still delivered once the fragment is started.
 * An edit leaves as a NoteResult bundle published by ReadOnlyObserver.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.KeyListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.AddNoteBinding;
import resources.AppResourceIds;

import com.galsario.remote.AppResources;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteDialogFragment extends DialogFragment {
    public static final String TAG = "NoteDialogFragment";

    final Logger logger = LoggerFactory.getLogger("ST-Detail");

    AddNoteBinding binding;

    private NoteViewModel viewModel;

    /**
     * Returns a cancelable fragment. Note text and mode reach the dialog through
     * NoteViewModel.setNote and setReadOnly.
     */
    public static NoteDialogFragment newInstance(String notes, boolean readOnly) {
        NoteDialogFragment fragment = new NoteDialogFragment();
        fragment.setCancelable(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = AddNoteBinding.inflate(getLayoutInflater(), null, false);

        AlertDialog builder = new AlertDialog.Builder(getActivity(), AppResourceIds.Style.dialog_theme)
                .setTitle(AppResources.StringIds.edit_note_title)
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(getString(AppResources.StringIds.ok), (dialog, which) -> {
                    //Do nothing, the click is handled by ReadOnlyObserver.
                })
                .setNegativeButton(getString(AppResources.StringIds.cancel), (dialog, which) -> {
                    //Do nothing, the click is handled by ReadOnlyObserver.
                }).create();

        // Captured before ReadOnlyObserver can clear it with setKeyListener(null), so editing can
        // be turned back on later.
        KeyListener keyListener = binding.addNoteEdittext.getKeyListener();

        // The model is scoped to requireActivity(). Callers must use the same owner for setNote and setReadOnly
        // to reach this dialog.
        viewModel = new ViewModelProvider(requireActivity()).get(NoteDialogFragment.NoteViewModel.class);
        viewModel.getReadOnlyLiveData().observe(this, new ReadOnlyObserver(this, keyListener));
        viewModel.getNoteLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String notes) {
                // A null note is mapped to an empty string before setText.
                if (binding != null)
                    binding.addNoteEdittext.setText(notes == null ? "" : notes);
            }
        });

        return builder;
    }

    /**
     * Holds the two values the dialog reacts to. Both setters use postValue, so they can be called
     * from any thread. Observers get the change on the main thread, and only the last of several
     * quick posts is delivered.
     */
    public static class NoteViewModel extends ViewModel {
        private final MutableLiveData<Boolean> readOnlyData;
        private final MutableLiveData<String> noteData;

        public NoteViewModel() {
            super();
            readOnlyData = new MutableLiveData<>();
            noteData = new MutableLiveData<>();
        }

        public LiveData<String> getNoteLiveData() {
            return noteData;
        }

        public LiveData<Boolean> getReadOnlyLiveData() {
            return readOnlyData;
        }

        public void setNote(String note) {
            noteData.postValue(note);
        }

        public void setReadOnly(boolean readOnly) {
            readOnlyData.postValue(readOnly);
        }
    }

    /**
     * Carries the edited text back to the caller. toBundle and fromBundle both key on the class's
     * canonical name, so a bundle written by one is read by the other.
     */
    public static class NoteResult implements Serializable {
        public final String notes;

        public NoteResult(String notes) {
            this.notes = notes;
        }

        public static NoteResult fromBundle(@NonNull Bundle extras) {
            return (NoteResult) extras.getSerializable(NoteResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle result = new Bundle();
            result.putSerializable(NoteResult.class.getCanonicalName(), this);
            return result;
        }
    }
}
