/*
 * Resolver that never renames: both methods return the original name as given, without consulting
 * the list or the existence checker.
 */
package com.galsario.file.utils;

import java.util.ArrayList;

/**
 * No-operation resolver that returns the original filename unchanged.
 */
public class NoOpConflictResolver implements FileNameConflictResolver {

    @Override
    public String generateUniqueNameFromList(String originalName, ArrayList<String> existingFileList) {
        return originalName;
    }

    @Override
    public String generateUniqueNameWithChecker(String originalName, ExistenceChecker existenceChecker) {
        return originalName;
    }
}
