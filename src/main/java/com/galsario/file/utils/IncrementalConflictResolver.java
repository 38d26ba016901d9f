/*
 * Generates a free file name by inserting (1), (2) and so on before the extension until the
 * candidate is not taken, checking either a name list or a caller-supplied existence check.
 */
package com.galsario.file.utils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Incremental conflict resolver that appends numbers to conflicting filenames.
 * Generates names like: file(1).txt, file(2).txt, file(3).txt, etc.
 */
public class IncrementalConflictResolver implements FileNameConflictResolver {

    private final Logger LOG = LoggerFactory.getLogger("ST-File");

    /**
     * Recursive scan: if the candidate equals any listed name, retry with targetName(nameCount)ext
     * and nameCount+1. The free name is added to the caller's list, so later calls with the same
     * list avoid it; with ["report.pdf", "report(1).pdf"], "report.pdf" yields "report(2).pdf".
     */
    private String findAvailableName(String targetName, String ext, String currentTempName, ArrayList<String> existingFileList, int nameCount) {
        for (String nameInList : existingFileList) {
            if (nameInList.equals(currentTempName)) {
                return findAvailableName(targetName, ext, ext != null ? targetName + '(' + nameCount + ')' + ext : targetName + '(' + nameCount + ')', existingFileList, nameCount + 1);
            }
        }
        existingFileList.add(currentTempName);
        return currentTempName;
    }

    @Override
    public String generateUniqueNameFromList(String originalName, ArrayList<String> existingFileList) {
        // The split is at the last dot and ext keeps the dot, so "a.b.txt" gives "a.b" and ".txt";
        // with no dot, ext is null and the number goes at the end.
        String targetName = originalName.contains(".") ? originalName.substring(0, originalName.lastIndexOf(".")) : originalName;
        String ext = originalName.contains(".") ? originalName.substring(originalName.lastIndexOf(".")) : null;
        return findAvailableName(targetName, ext, originalName, existingFileList, 1);
    }

    @Override
    public String generateUniqueNameWithChecker(String originalName, ExistenceChecker existenceChecker) {
        if (existenceChecker == null) {
            throw new RuntimeException("ConflictChecker should not be null");
        }

        String targetName = originalName.contains(".")
            ? originalName.substring(0, originalName.lastIndexOf("."))
            : originalName;
        String ext = originalName.contains(".")
            ? originalName.substring(originalName.lastIndexOf("."))
            : null;

        String currentTempName = originalName;
        int nameCount = 1;

        // Loops until the checker reports the candidate free; if "data" is taken, "data(1)" is
        // tried next.
        while (existenceChecker.exists(currentTempName)) {
            if (ext != null) {
                currentTempName = targetName + '(' + nameCount + ')' + ext;
            } else {
                currentTempName = targetName + '(' + nameCount + ')';
            }
            nameCount++;
        }

        return currentTempName;
    }
}
