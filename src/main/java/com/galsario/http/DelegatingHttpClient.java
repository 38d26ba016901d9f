/*
 * Wraps a Call from one of two HTTP engines and adds timing logs around it. The constructor picks
 * the delegate from the engine number, and execute, enqueue and cancel forward to it. When the
 * config's showCallTimeUsed flag is on, execute and both enqueue callbacks log the method, URL and
 * elapsed milliseconds at trace level. The config must be non-null, since execute and the
 * callbacks always read it.
 */
package com.galsario.http;

import com.galsario.http.base.Call;
import com.galsario.http.base.Callback;
import com.galsario.http.base.Request;
import com.galsario.http.base.Response;
import com.galsario.http.httpconnection.UrlConnectionCall;
import com.galsario.http.okhttp.OkHttpCall;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DelegatingHttpClient implements com.galsario.http.base.Call {
    private static Logger logger = LoggerFactory.getLogger("ST-HTTP");
    private Call delegate;
    private HttpConfig config;

    public DelegatingHttpClient(int engine, Request request, OkHttpClient okHttpClient, HttpConfig config) {
        this.config = config;

        // engine 1 uses OkHttp, engine 2 uses HttpURLConnection
        switch (engine) {
            case 1:
                delegate = new OkHttpCall(okHttpClient, request);
                break;
            case 2:
                delegate = new UrlConnectionCall(request, config);
                break;
            default:
                // Any engine other than 1 or 2, for example 0, fails here, so delegate is never
                // null after construction.
                throw new IllegalArgumentException("Unsupported type: " + engine);
        }
    }

    @Override
    public Response execute() {
        long tic = System.currentTimeMillis();
        // The timer covers only the delegate's blocking execute; the log line itself calls
        // request() again to build the URL.
        Response response = delegate.execute();
        if (config.isShowCallTimeUsed()) {
            logger.trace("{}({}) used {} ms",
                    request().getMethod().methodName,
                    request().buildUrl(),
                    System.currentTimeMillis() - tic);
        }
        return response;
    }

    @Override
    public com.galsario.http.base.Request request() {
        return delegate.request();
    }

    @Override
    public void enqueue(final Callback callback) {
        // Taken before enqueue, so the logged time includes queueing as well as the exchange
        // itself, up to the moment a callback fires.
        final long tic = System.currentTimeMillis();
        delegate.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (config.isShowCallTimeUsed()) {
                    logger.trace("{}({}) used {} ms",
                            request().getMethod().methodName,
                            request().buildUrl(),
                            System.currentTimeMillis() - tic);
                }
                // A null callback is allowed: the call still runs and is timed, but its outcome is
                // dropped.
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call call, IOException error) {
                if (config.isShowCallTimeUsed()) {
                    logger.trace("{}({}) used {} ms",
                            request().getMethod().methodName,
                            request().buildUrl(),
                            System.currentTimeMillis() - tic);
                }
                if (callback != null) {
                    callback.onFailure(call, error);
                }
            }
        });
    }

    @Override
    public void cancel() {
        logger.info("cancel");
        delegate.cancel();
    }
}
