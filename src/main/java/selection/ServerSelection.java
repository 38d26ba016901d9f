package selection;

import com.galsario.lookup.json.BaseResponse;

/**
 * Outcome of trying a request on a list of servers: which server answered last, how (code) and
 * with what.
 * Codes: 0 no server, 1 a server replied with HTTP 2xx, 2 it replied with another status,
 * 3 network error or timeout, 4 certificate not trusted, 5 certificate not yet valid,
 * 6 certificate expired, 7 proxy authentication failed, 8 interrupted, 9 other error.
 */
public class ServerSelection {
    private final int index;
    private final int code;
    private final BaseResponse response;

    public ServerSelection(int index, int code, BaseResponse response) {
        this.index = index;
        this.code = code;
        this.response = response;
    }

    public int getIndex() {
        return index;
    }

    public int getCode() {
        return code;
    }

    public BaseResponse getResponse() {
        return response;
    }
}
