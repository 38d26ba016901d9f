/*
 * Exposes the file list preferences and the file settings objects to callers.
 */
package com.galsario.file;

import com.galsario.file.preference.FileListPreferences;
import com.galsario.file.preference.FileSettings;

public interface FileAppComponent {
    FileListPreferences getFileSettings();

    FileSettings getPreferenceSettings();
}
