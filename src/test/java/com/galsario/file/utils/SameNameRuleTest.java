package com.galsario.file.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.documentfile.provider.DocumentFile;

import com.galsario.remote.filemanager.FileUtilsDocumentImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The file settings' same-name rule as a download applies it: rule 1 (keep both) numbers the
 * name while it, or the hidden temporary file of a download in progress, is in the folder;
 * rule 0 keeps the name (the old file is replaced).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SameNameRuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileNameConflictResolver.ExistenceChecker checkerOf(DocumentFile folder) {
        // the check RemoteFileFragment.downloadFile makes
        return name -> folder.findFile(name) != null
                || folder.findFile(FileUtilsDocumentImpl.ensureDotPrefix(name)) != null;
    }

    @Test
    public void keepBothNumbersTakenNamesAndOverwriteKeepsThem() throws Exception {
        tmp.newFile("report.txt");
        tmp.newFile(".report(1).txt");
        tmp.newFile("notes");
        FileNameConflictResolver.ExistenceChecker checker = checkerOf(DocumentFile.fromFile(tmp.getRoot()));

        FileNameConflictResolver keepBoth = new IncrementalConflictResolver();
        assertEquals("report(2).txt", keepBoth.generateUniqueNameWithChecker("report.txt", checker));
        assertEquals("notes(1)", keepBoth.generateUniqueNameWithChecker("notes", checker));
        assertEquals("photo.png", keepBoth.generateUniqueNameWithChecker("photo.png", checker));

        FileNameConflictResolver overwrite = new NoOpConflictResolver();
        assertEquals("report.txt", overwrite.generateUniqueNameWithChecker("report.txt", checker));
    }
}
