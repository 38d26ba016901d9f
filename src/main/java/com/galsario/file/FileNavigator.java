/*
 * Tracks where the user is in a file tree using a current path, a pending path and a stack of
 * visited paths. setPendingPath, goBack, navigateToSegment and refresh only set the pending path
 * and a state. commit then makes the pending path current and pushes it unless it already tops the
 * stack, so a move takes effect only after commit. For type 1, rebuilt paths use backslashes.
 * splitCurrentPath breaks the current path into the segments that navigateToSegment joins back
 * together.
 */
package com.galsario.file;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileNavigator implements Serializable {

    private final Logger logger = LoggerFactory.getLogger("ST-Trans");
    /**
     * Passed to FileUtils2 to choose the separator; when it is 1, segment paths rebuilt by
     * navigateToSegment are converted to backslashes.
     */
    public final int type;
    /**
     * Visited paths, newest on top; commit never pushes a path equal to the current top.
     */
    private final Stack<String> pathStack = new Stack<>();
    private String currentPath;
    private String pendingPath;
    private NavigationState state = NavigationState.NONE;

    public FileNavigator(int type) {
        this.type = type;
    }

    private String toBackslashes(@NonNull String path) {
        return path.replace('/', '\\');
    }

    private String toSlashes(@NonNull String path) {
        return path.replace('\\', '/');
    }

    /**
     * Drops the current path from the history and sets the previous one as pending.
     *
     * @return result identify the view where should go.
     */
    public NavigationResult goBack() {
        state = NavigationState.BACK;
        // An empty history hands control back to the system's own back handling.
        if (pathStack.isEmpty()) {
            return NavigationResult.SYSTEM_BACK;
        }
        // After a commit the top is the current path, so it is popped and the path beneath becomes
        // pending; e.g. stack [A, B] with current B pops B and sets A as pending, and committing A
        // then pushes nothing.
        if (pathStack.peek().equals(currentPath)) {
            pathStack.pop();
        }
        // Only the current path was stored, so no parent remains.
        if (pathStack.isEmpty()) {
            return NavigationResult.PATH_HOME;
        }
        pendingPath = pathStack.peek();
        return NavigationResult.PATH_PARENT;
    }

    public void reset() {
        state = NavigationState.NONE;
        currentPath = "";
        pendingPath = "";
        pathStack.clear();
    }

    public String getPendingPath() {
        return pendingPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Rebuilds the path up to the clicked segment of splitCurrentPath's output, makes it pending
     * and trims the stack; the caller must still commit.
     */
    public NavigationResult navigateToSegment(String[] pathSegments, int clickedIndex) {
        logger.trace("path:{}, index:{}", pathSegments, clickedIndex);
        state = NavigationState.PARENT;
        String separator = FileUtils2.getSeparator(type);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= clickedIndex; i++) {
            sb.append(pathSegments[i]);
            // A segment equal to the separator is the root and already ends with it, so no slash
            // follows it; e.g. ["/", "a", "b"] with index 1 gives "/a".
            if (i != clickedIndex && !separator.equals(pathSegments[i])) {
                sb.append('/');
            }
        }
        String targetPath = sb.toString();
        // Segments are always joined with '/', so type 1 paths are switched back to backslashes
        // before they are matched against the stack.
        if (type == 1) {
            targetPath = toBackslashes(targetPath);
        }

        // Drop the entries above the target, or clear the stack if the target is not in it.
        logger.trace("stack:{}", pathStack);
        // e.g. stack [/a, /a/b, /a/b/c] with target /a pops the top two and leaves [/a], so the
        // later commit does not push /a again.
        int frontIndex = pathStack.indexOf(targetPath);
        if (frontIndex == -1) {
            pathStack.clear();
        } else {
            for (int i = pathStack.size() - 1; i > frontIndex; i--) {
                String removed = pathStack.pop();
                logger.trace("pop :{}", removed);
            }
        }
        logger.trace("target:{}, stack:{}", targetPath, pathStack);
        setPath(targetPath);
        return NavigationResult.NONE;
    }

    public void setPendingPath(String path) {
        pendingPath = path;
        state = NavigationState.NEXT;
    }

    /**
     * An empty pending path, as after reset, clears the whole history.
     */
    public void commit() {
        state = NavigationState.NONE;
        currentPath = pendingPath;
        if (StringUtils.isEmpty(currentPath)) {
            pathStack.clear();
            return;
        }
        // Pushes only when the stack is empty or its top differs, so committing a refresh or the
        // same path twice adds no duplicate.
        if (pathStack.isEmpty()) {
            pathStack.push(currentPath);
        } else if (!pathStack.peek().equals(currentPath)) {
            pathStack.push(currentPath);
        }
    }

    /**
     * A leading separator leaves an empty first element, which is replaced by the separator so the
     * root appears as a segment; e.g. "/a/b" with "/" gives ["/", "a", "b"]. A path made only of
     * separators splits to nothing and yields just the separator.
     */
    public String[] splitCurrentPath() {
        if (StringUtils.isEmpty(currentPath)) {
            return new String[0];
        }
        String separator = FileUtils2.getSeparator(type);
        String[] result = currentPath.split(separator);
        if (result.length == 0) {
            result = new String[]{separator};
        } else if (StringUtils.isEmpty(result[0])) {
            result[0] = separator;
        }
        return result;
    }

    public void refresh() {
        pendingPath = currentPath;
        state = NavigationState.REFRESH;
    }

    /**
     * Sets the pending path without changing the state.
     */
    public void setPath(String pathFull) {
        pendingPath = pathFull;
    }

    public NavigationState getState() {
        return state;
    }

    public enum NavigationState {
        NONE,
        NEXT,
        PARENT,
        BACK,
        REFRESH
    }

    public enum NavigationResult {
        NONE,
        PATH_HOME,
        PATH_PARENT,
        SYSTEM_BACK
    }
}
