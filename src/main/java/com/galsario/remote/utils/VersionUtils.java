package com.galsario.remote.utils;

import java.util.Objects;

public class VersionUtils {
    public static final String VERSION_LABEL= "v3.35.0";

    public static final String VERSION = "3.3.8.0";
    private static int compareNumberPart(String localNumber, String serverNumber) {
        int local; //xx
        int server; //yy
        try {
            local = Integer.parseInt(localNumber);
            server = Integer.parseInt(serverNumber);
        } catch (NumberFormatException e) {
            // -2 marks any part that is not a plain int.
            return -2;
        }
        //xx > yy
        if (local > server) {
            return 1;
        } else if (local < server) { //xx < yy
            return -1;
        } else { //Equals
            return 0;
        }
    }

    /**
     * Compare 2 dotted format version string.
     *
     * Ex: VersionA = 1.2; VersionB = 1.2.3; Return 0
     * Ex: VersionA = 1.2.3; VersionB = 1.2; Return 1
     * Ex: VersionA = 1.2.2; VersionB = 1.2.3; Return -1
     * Ex: VersionA = 1.2.3; VersionB = 1.2.3; Return 0
     * Ex: VersionA = 1.2.4; VersionB = 1.2.4.5; Return 0
     * Ex: VersionA = 1.2.4.5; VersionB = 1.2.4; Return 1
     *
     * @param localVersion : Local version string, [xx] means local number
     * @param serverVersion : Server version string [yy] means server number
     *
     * @return Compare result.  1 => [xx] > [yy];
     *                          0 => [xx] == [yy];
     *                         -1 => [xx] < [yy]
     *                         -2 => Version format Error
     */
    public static int compareDottedVersions(String localVersion, String serverVersion) {
        // An empty local version gives -1 even when the server version is also empty.
        if (StringUtils.isEmpty(localVersion)) {
            return -1;
        }

        String[] localVersionArray = localVersion.split("\\.");
        String[] serverVersionArray = serverVersion.split("\\.");

        // More local parts always gives 1 without comparing. A longer server version is compared
        // only up to the local length, so "1.2" vs "1.2.3" gives 0.
        if (localVersionArray.length > serverVersionArray.length){
            return 1; //Local version is longer.
        }

        int index = 0;
        while (index < localVersionArray.length) {
            // Each part keeps its last run of digits. "rc2" gives 2, and a part with no digits,
            // such as "beta", gives "0".
            String[] localParts = localVersionArray[index].split("\\D+");
            String localNumber = (localParts.length >= 1) ? localParts[localParts.length - 1] : "0";

            String[] serverParts = serverVersionArray[index].split("\\D+");
            String serverNumber = (serverParts.length >= 1) ? serverParts[serverParts.length - 1] : "0";

            int result = compareNumberPart(localNumber, serverNumber);
            if (result != 0) {
                return result;
            }
            index++;
        }
        return 0;
    }

    /**
     * "1.2.3-45" becomes "1.2.3".
     */
    private static String stripSuffix(String versionStr) { // strip off a -suffix such as a build number
        if (versionStr == null)  {
            return null;
        }
        int dash = versionStr.indexOf("-");
        return (dash != -1) ? versionStr.substring(0, dash) : versionStr;
    }

    /**
     * Compare 2 version string.
     *
     * Ex: VersionA = 1.22; VersionB = 1.2; Return 1
     * Ex: VersionA = 1.2; VersionB = 0.2; Return 1
     * Ex: VersionA = null; VersionB= "1.2.4"; Return -1
     * Ex: VersionA = "1.2"; VersionB= null; Return 1
     *
     * @param localVersion Local version string
     * @param serverVersion Server version string
     *
     * @return Compare result.  1 => [xx] > [yy];
     *                          0 => [xx] == [yy];
     *                         -1 => [xx] < [yy]
     *                         -2 => Version format Error
     */
    public static int compareVersions(String localVersion, String serverVersion) {
        localVersion = stripSuffix(localVersion);
        serverVersion = stripSuffix(serverVersion);

        // This also returns 0 when both are null.
        if (Objects.equals(localVersion, serverVersion)) {
            return 0;
        }

        if (StringUtils.isEmpty(localVersion)) {
            return -1;
        } else if (StringUtils.isEmpty(serverVersion)){
            return 1;
        }

        String[] localVersionArray = localVersion.split("\\.");
        String[] serverVersionArray = serverVersion.split("\\.");

        int index = 0;
        do {
            // Missing parts count as "0", so "1.2" equals "1.2.0". Parts compare as whole numbers,
            // so "1.22" beats "1.2". A part like "2b" gives -2.
            String localNumber =  (index < localVersionArray.length) ? localVersionArray[index] : "0";
            String serverNumber =  (index < serverVersionArray.length) ? serverVersionArray[index] : "0";

            int result = compareNumberPart(localNumber, serverNumber);
            if (result != 0) {
                return result;
            }
            index++;
        } while(index < localVersionArray.length || index < serverVersionArray.length);
        return 0;
    }

}
