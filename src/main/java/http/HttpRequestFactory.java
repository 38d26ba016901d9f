/*
 * Creates HttpRequest objects, using an empty query map when none is given.
 */
package http;

import java.util.Collections;
import java.util.Map;

public class HttpRequestFactory {

    public HttpRequest create(String url) {
        return create(url, Collections.EMPTY_MAP);
    }

    public HttpRequest create(String url, Map<String, String> queryParams) {
        return new HttpRequest(url, queryParams);
    }

}
