/*
 * Keeps the navigation state of a file browser: the path the user asked for (requestPath), the
 * path actually shown (workingPath), the kind of navigation that produced the request, and a
 * history stack of shown paths. Navigation methods set requestPath and a Navigation value for the
 * caller to act on. Once the caller has loaded a folder, it reports that folder through
 * setWorkingPath, which records history and clears the navigation. An optional PathFilter can
 * forbid moving up from a path, and fsType 1 makes parent lookup work on backslash-separated
 * paths.
 */
package com.galsario.remote;

import com.galsario.remote.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileBrowserState implements Serializable {

    public enum NavigationResult {
        NONE,
        PATH_HOME,
        PATH_PARENT,
        PATH_BACK,
        SYSTEM_BACK,

    }

    public enum Navigation {
        NONE,
        NEXT,
        PARENT,
        INPUT,
        BACK,
        REFRESH,
    }

    private final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    private String requestPath;
    private Navigation navigation;

    private String internalPath;
    private String externalPath;

    private int fsType = 0;
    private PathFilter filter;

    /**
     * Stack of shown paths with no two equal paths pushed in a row; its top is normally the
     * current workingPath.
     */
    private final Stack<String> history = new Stack<>();
    private String workingPath;

    public FileBrowserState() {
    }

    /**
     * Example: history [A, B] with workingPath B pops B and requests A with PATH_BACK. History [A]
     * with workingPath A pops A and gives PATH_HOME. An empty history gives SYSTEM_BACK, so the
     * caller can fall back to the system back action.
     */
    public NavigationResult navigateBack() {
        NavigationResult result = NavigationResult.NONE;
        setNavigation(Navigation.NONE);
        if(history.isEmpty()) {
            result = NavigationResult.SYSTEM_BACK;
        } else {
            final String backPath = history.peek();
            // The top is popped only when it is the folder on screen. Otherwise it is itself the
            // back target, as after a back request whose folder never loaded.
            if(backPath.equals(workingPath)) {
                history.pop();
            }
            if(history.isEmpty()) {
                result = NavigationResult.PATH_HOME;
            } else {
                requestPath = history.peek();
                setNavigation(Navigation.BACK);
                result = NavigationResult.PATH_BACK;
            }
        }
        return result;
    }

    public void reset() {
        requestPath = "";
        workingPath = "";
        history.clear();
    }

    public PathFilter getFilter() {
        return filter;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public String getInternalPath() {
        return internalPath;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public String getWorkingPath() {
        return workingPath;
    }

    /**
     * @return result of move to parent
     */
    public NavigationResult navigateToParent() {
        // Example with fsType 1: "C:\Users\a" becomes "C:/Users/a", File gives the parent
        // "C:/Users", which is turned back into "C:\Users", and the result is PATH_PARENT. With
        // any other fsType, "/sdcard/Music" goes to "/sdcard", while "/" has no parent and returns
        // NONE; with fsType 1, a path without a parent returns PATH_HOME instead.
        final boolean isFsWindows = (1 == fsType);
        NavigationResult result = NavigationResult.NONE;
        setNavigation(Navigation.NONE);
        if(StringUtils.isEmpty(requestPath)) {
            return isFsWindows ? NavigationResult.PATH_HOME : result;
        }
        // A path the filter rejects, such as a storage root under StoragePathFilter, returns NONE
        // and leaves requestPath unchanged.
        if(filter==null || filter.accept(requestPath)) {
            try {
                // File splits paths on '/', so backslashes become slashes before the lookup and
                // the parent is converted back afterwards; the local copy leaves the field
                // untouched if this fails.
                final String requestPath = isFsWindows?this.requestPath.replace('\\', '/'):this.requestPath;
                final File requestFile = new File(requestPath);
                String parentPath = requestFile.getParent();
                parentPath = StringUtils.isEmpty(parentPath)?parentPath:isFsWindows?parentPath.replace('/', '\\'):parentPath;

                if(StringUtils.isEmpty(parentPath)) {
                    result =  isFsWindows ? NavigationResult.PATH_HOME : result;
                } else {
                    result = NavigationResult.PATH_PARENT;
                    this.requestPath = parentPath;
                    setNavigation(Navigation.PARENT);
                }
            } catch (Exception e) {
                logger.warn("changeRequestPathToParent exception:\n", e);
            }
        }
        return result;
    }

    /**
     *
     * @return When {@code true} can enter parent path
     */
    public boolean canNavigateToParent() {
        // Runs the same test as navigateToParent without changing any state. It is true when a
        // parent exists, or with fsType 1 whenever the filter accepts, since such a path can still
        // go home.
        boolean result = false;
        final boolean isFsWindows = (1 == fsType);
        if(StringUtils.isEmpty(requestPath)) {
            return result;
        }
        if(filter==null || filter.accept(requestPath)) {
            try {
                final String requestPath = isFsWindows?this.requestPath.replace('\\', '/'):this.requestPath;
                final File requestFile = new File(requestPath);
                String parentPath = requestFile.getParent();
                parentPath = StringUtils.isEmpty(parentPath)?parentPath:isFsWindows?parentPath.replace('/', '\\'):parentPath;
                if(!StringUtils.isEmpty(parentPath) || isFsWindows) {
                    result = true;
                }
            } catch (Exception e) {
                logger.warn("changeRequestPathToParent exception:\n", e);
            }
        }
        return result;
    }

    public void refresh() {
        setNavigation(Navigation.REFRESH);
        // Re-requests the folder already shown, so the caller reloads workingPath.
        this.requestPath = workingPath;
    }

    public void clearNavigation() {
        setNavigation(Navigation.NONE);
    }

    public void setFilter(PathFilter filter) {
        this.filter = filter;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public void setFsType(int fsType) {
        this.fsType = fsType;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }

    public void navigateToRequestPath(String requestPath) {
        // Only the request is set; history changes when the caller later reports the loaded folder
        // through setWorkingPath.
        setNavigation(Navigation.NEXT);
        this.requestPath = requestPath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
        setNavigation(Navigation.NONE);
        // An empty path is never recorded, and the same path reported twice in a row is pushed
        // once, so a refresh adds no history entry.
        if(!StringUtils.isEmpty(workingPath) && (history.isEmpty() || !history.peek().equals(workingPath))) {
            history.push(workingPath);
        }
    }
}
