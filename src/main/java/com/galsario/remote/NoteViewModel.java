/*
 * Holds the list of note templates and the state of create, update and delete requests, each as
 * LiveData of a Resource. Every operation posts loading, then starts a task on the given
 * BraravikClient. From the task listener it posts success when the request code is 2, or otherwise
 * an error with the task state's message. Create, update and delete then patch the cached template
 * set in notesData in place and post it again, so list observers refresh without a new fetch;
 * these rely on fetchNotes having already stored a set. postValue lets the listener run on any
 * thread.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.task.CodeRequestTask;
import com.galsario.braravik.task.SosTempItemTask;
import com.galsario.braravik.task.SosTempItemTask2;
import com.galsario.braravik.task.SosTempTask;
import com.galsario.remote.bean.SosTemplate;
import com.galsario.remote.bean.SosTemplateSet;
import com.galsario.remote.braravik.BraravikTaskListener;

public class NoteViewModel extends ViewModel {

    private final MutableLiveData<Resource<SosTemplateSet>> notesData = new MutableLiveData<>();
    private final MutableLiveData<Resource<SosTemplate>> createData = new MutableLiveData<>();
    private final MutableLiveData<Resource<SosTemplate>> updateData = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> deleteData = new MutableLiveData<>();

    public MutableLiveData<Resource<SosTemplate>> getCreateData() {
        return createData;
    }

    public MutableLiveData<Resource<Boolean>> getDeleteData() {
        return deleteData;
    }

    public MutableLiveData<Resource<SosTemplateSet>> getNotesData() {
        return notesData;
    }

    public MutableLiveData<Resource<SosTemplate>> getUpdateData() {
        return updateData;
    }
    /**
     * Returns notesData itself, so every call feeds the same stream that getNotesData exposes.
     */
    public MutableLiveData<Resource<SosTemplateSet>> fetchNotes(@NonNull BraravikClient braravikClient) {
        final SosTempTask task = new SosTempTask(braravikClient);
        notesData.postValue(Resource.loading(null));
        task.setListener(new BraravikTaskListener((requestTask, requestCode, state) -> {
            switch (requestCode) {
                case 2:
                    // The task's JSON is parsed into a fresh set, replacing any earlier list.
                    notesData.postValue(Resource.success(SosTemplateSet.fromJson(task.getSosTemp())));
                    break;
                default:
                    notesData.postValue(Resource.error(requestTask.getState().getMessage(), null));
                    break;
            }
        }));
        task.start();
        return notesData;
    }

    public MutableLiveData<Resource<SosTemplate>> createNote(@NonNull BraravikClient braravikClient, String name, String subject, String text) {
        final SosTempItemTask2 task = new SosTempItemTask2(braravikClient, name, subject, text);
        createData.postValue(Resource.loading(null));
        task.setListener(new BraravikTaskListener((requestTask, requestCode, state) -> {
            switch (requestCode) {
                case 2:
                    SosTemplateSet notes = notesData.getValue().data;
                    // A new custom note uses up one remaining customization; deleteNote gives it
                    // back.
                    notes.remainingCustomizations--;
                    SosTemplate sosTemplate = new SosTemplate(
                            task.getSosTempItem().id,
                            task.getSosTempItem().name,
                            task.getSosTempItem().subject,
                            task.getSosTempItem().text,
                            task.getSosTempItem().updatedAt,
                            true);
                    // Keeps a non-customized first template at the top: [default, c1] becomes
                    // [default, new, c1], [c1, c2] becomes [new, c1, c2], and an empty list
                    // becomes [new].
                    int insertIndex = notes.templates.size()>0 &&
                            !notes.templates.get(0).isCustomized ?
                            1 :
                            0;
                    notes.templates.add(insertIndex, sosTemplate);
                    createData.postValue(Resource.success(sosTemplate));
                    // Posting the same Resource again makes observers of notesData see the changed
                    // list.
                    notesData.postValue(notesData.getValue());
                    break;
                default:
                    createData.postValue(Resource.error(requestTask.getState().getMessage(), null));
                    break;
            }
        }));
        task.start();
        return createData;
    }

    public MutableLiveData<Resource<SosTemplate>> updateNote(@NonNull BraravikClient braravikClient, int id, String name, String subject, String text) {
        final SosTempItemTask task = new SosTempItemTask(braravikClient, id, name, subject, text);
        updateData.postValue(Resource.loading(null));
        task.setListener(new BraravikTaskListener((requestTask, requestCode, state) -> {
            switch (requestCode) {
                case 2:
                    SosTemplateSet notes = notesData.getValue().data;
                    // Matches by the id the server returned. The success value is the local note
                    // after its fields are copied; if no note matches, only the list is posted
                    // again.
                    for(SosTemplate localNote : notes.templates) {
                        if(localNote.id == task.getSosTempItem().id) {
                            // Only name, subject, text and updatedAt are copied; id and
                            // isCustomized keep their local values.
                            localNote.name = task.getSosTempItem().name;
                            localNote.subject = task.getSosTempItem().subject;
                            localNote.text = task.getSosTempItem().text;
                            localNote.updatedAt = task.getSosTempItem().updatedAt;
                            updateData.postValue(Resource.success(localNote));
                            break;
                        }
                    }
                    notesData.postValue(notesData.getValue());
                    break;
                default:
                    updateData.postValue(Resource.error(requestTask.getState().getMessage(), null));
                    break;
            }
        }));
        task.start();
        return updateData;
    }

    public MutableLiveData<Resource<Boolean>> deleteNote(@NonNull BraravikClient braravikClient, int noteId) {
        final CodeRequestTask task = new CodeRequestTask(braravikClient, noteId);
        deleteData.postValue(Resource.loading(null));
        task.setListener(new BraravikTaskListener((requestTask, requestCode, state) -> {
            switch (requestCode) {
                case 2:
                    SosTemplateSet notes = notesData.getValue().data;
                    for(SosTemplate localNote : notes.templates) {
                        // The task's code is compared with local ids to find the deleted note.
                        if(localNote.id == task.getCode()) {
                            // The break right after removal stops the for-each before its iterator
                            // sees the changed list.
                            notes.templates.remove(localNote);
                            notes.remainingCustomizations++;
                            break;
                        }
                    }
                    deleteData.postValue(Resource.success(null));
                    // Unlike create and update, the list is posted as a new success Resource
                    // wrapping the same set.
                    notesData.postValue(Resource.success(notes));
                    break;
                default:
                    deleteData.postValue(Resource.error(requestTask.getState().getMessage(), null));
                    break;
            }
        }));
        task.start();
        return deleteData;
    }
}
