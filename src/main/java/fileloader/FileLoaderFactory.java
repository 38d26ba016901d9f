package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

/**
 * Decodes any File into a resource that simply wraps the same File.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File> {

    /**
     * Wraps the file without doing anything else.
     *
     * @param file    a File
     * @param width   the requested width, unused
     * @param height  the requested height, unused
     * @param options A central configuration containing any option to apply to resource loads.
     * @return a resource holding the file
     */
    @Override
    public Resource<File> decode(@NonNull File file, int width, int height, @NonNull Options options) {
        // No decoding happens: the resource holds this same File, so width, height and options
        // change nothing.
        return new FileFetcher(file);
    }

    /**
     * Returns true for every File, so this decoder takes any File it is offered.
     */
    @Override
    public boolean handles(@NonNull File model, @NonNull Options options) {
        return true;
    }
}
