/*
 * Builds one file transfer repository when constructed and passes it to each local file view model
 * this factory creates; any other requested class gets null.
 */
package filemanager.mvvm.factory;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.filemanager.FileOperations;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.filemanager.MediaStoreFileOperations;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferRepository;
import com.galsario.remote.session.filemanger.mvvm.model.LocalFileModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.LocalFileViewModel;

public class FileManagerViewModelFactory implements ViewModelProvider.Factory {
    private final FileTransferRepository repository;
    public FileManagerViewModelFactory(Context context){

        FileUtils fileOperations;
        fileOperations = new FileOperations();
        // Above SDK level Q, the plain operations are wrapped in a MediaStore-based
        // implementation; this branch casts the context to Activity, so a non-Activity context
        // throws ClassCastException here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            fileOperations = new MediaStoreFileOperations(fileOperations, ((Activity) context).getApplication().getContentResolver(),context);
        }

        // The repository is built once, so every view model from this factory shares the same
        // instance.
        repository = new LocalFileModel(context,fileOperations,null);
    }
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts LocalFileViewModel itself and any of its supertypes, such as
        // ViewModel.
        if (modelClass.isAssignableFrom(LocalFileViewModel.class)) {

            try {
                // Cast the created ViewModel to the generic type T.
                return (T) new LocalFileViewModel(repository);
            } catch (Exception e) {
                // Any constructor failure is rethrown as IllegalArgumentException without its
                // cause.
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }

        // Unsupported ViewModel classes yield null.
        return null;
    }
}
