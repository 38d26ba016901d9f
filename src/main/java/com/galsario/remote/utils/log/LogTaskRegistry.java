/*
 * Maps task names to LogUploadTask objects in a ConcurrentHashMap; registering an existing name
 * replaces its task.
 */
package com.galsario.remote.utils.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogTaskRegistry {
    private final Logger logger=LoggerFactory.getLogger("ST-Main");
    private final ConcurrentHashMap<String,LogUploadTask> tasks=new ConcurrentHashMap<>();

    public LogUploadTask register(@NonNull String taskName, @NonNull  LogUploadTask task){
        tasks.put(taskName,task);
        return task;
    }

    @Nullable
    public LogUploadTask find(String name){
        // A null name returns null here, since the map rejects null keys.
        if (name!=null) {
            return tasks.get(name);
        }
        return null;
    }

    public void unregister(@NonNull String taskName,@NonNull LogUploadTask task){
        // Removes the entry only if the name still maps to this very task.
        tasks.remove(taskName,task);
    }
}
