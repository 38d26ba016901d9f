package com.galsario.lookup.json;

import com.galsario.http.base.Response;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A lookup reply: the body's result code, messages and data, with the HTTP reply, the server's
 * certificates and any transport error it came with.
 */
public class BaseResponse {
    private final int result;
    private final List<String> msg;
    private final Object data;
    private final Response httpRes;
    private final X509Certificate[] certificate;
    private final Throwable error;

    public BaseResponse(int result, List<String> msg, Object data, Response httpRes,
                        X509Certificate[] certificate, Throwable error) {
        this.result = result;
        this.msg = msg;
        this.data = data;
        this.httpRes = httpRes;
        this.certificate = certificate;
        this.error = error;
    }

    public int getResult() {
        return result;
    }

    public List<String> getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public Response getHttpRes() {
        return httpRes;
    }

    public X509Certificate[] getCertificate() {
        return certificate;
    }

    public Throwable getError() {
        return error;
    }
}
