/*
 * Folds task result integers into the smaller set of error codes that refresh results carry: eight
 * listed results map to six codes (11, 12 and 13 all give 7), and any other value gives 4.
 */
package com.galsario.remote.serverlist;

public final class BraravikResultMapper {

    // Maps a braravik task result code to a refresh error code
    public static int toErrorCode(int braravikResult) {
        int errorCode;
        switch (braravikResult) {
            case 3:
                errorCode = 2;
                break;

            case 6:
                errorCode = 3;
                break;

            case 7:
                errorCode = 1;
                break;

            case 11:
            case 12:
            case 13:
                errorCode = 7;
                break;

            case 15:
                errorCode = 6;
                break;

            case 16:
                errorCode = 8;
                break;

            default:
                errorCode = 4;
                break;
        }
        return errorCode;
    }
}
