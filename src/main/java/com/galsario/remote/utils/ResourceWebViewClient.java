package com.galsario.remote.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

/**
 * <code>ResourceWebViewClient</code> class serves raw resources to a WebView
 * for urls with the resource scheme.
 *
 */
public class ResourceWebViewClient extends WebViewClient {

    /**
     * The resource scheme.
     */
    public static final String RESOURCE_SCHEME = "resource";

    /**
     * The mime type parameter.
     */
    public static final String MIME_PARAM = "mime";

    /**
     * The encoding parameter.
     */
    public static final String ENCODING_PARAM = "encoding";

    private WebResourceResponse loadResource(Context context, Uri uri) {
        try {
            String mime = uri.getQueryParameter(MIME_PARAM);
            String encode = uri.getQueryParameter(ENCODING_PARAM);
            Resources r = context.getResources();
            // substring(1) drops the leading '/' of the path. A non-numeric path throws
            // NumberFormatException, and an unknown id throws Resources.NotFoundException;
            // these and an opaque or path-less uri yield null.
            int id = Integer.parseInt(uri.getPath().substring(1));
            InputStream is = r.openRawResource(id);
            return new WebResourceResponse(mime, encode, is);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * To determine whether or not the specified uri is a web resource uri.
     *
     * @param uri the uri to check
     * @return <code>true</code> if the uri's scheme is RESOURCE_SCHEME; otherwise <code>false</code>
     */
    public boolean isResourceUri(Uri uri) {
        return RESOURCE_SCHEME.equals(uri.getScheme());
    }

    /**
     * To determine whether or not the url is a web resource url.
     * @param url the url to check
     * @return <code>true</code> if the url is a web resource url; otherwise <code>false</code>
     */
    public boolean isResourceUrl(String url) {
        // This is a case-sensitive prefix match, unlike parsing, and needs only the "resource:"
        // prefix.
        return url.startsWith(RESOURCE_SCHEME + ":");
    }

    /**
     * {@inheritDoc WebViewClient#shouldInterceptRequest(WebView, WebResourceRequest)}
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Returning null lets the WebView load every non-resource url itself.
        if (!isResourceUri(uri)) return null;
        Context context = view.getContext();
        return loadResource(context, uri);
    }

    /**
     * {@inheritDoc WebViewClient#shouldInterceptRequest(WebView, String)}
     *
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This is the string overload used on older WebView versions. It routes to the same loader
        // as the request overload.
        if (!isResourceUrl(url)) return null;
        Context context = view.getContext();
        return loadResource(context, Uri.parse(url));
    }

    /**
     * The <code>Builder</code> class builds the resource uri for raw resource:
     *
     * <ul>
     * <lh>Raw Resource Identifier</lh>
     * <li>To compile: {@linkplain Builder#setResourceId(int)}</li>
     * <li>To get raw resource: {@linkplain Resources#openRawResource(int)}</li>
     * </ul>
     */
    public static class Builder {
        String mimeType;
        String encoding;
        /**
         * This defaults to 0 when setResourceId is never called.
         */
        int resourceId;

        /**
         * To build the uri.
         *
         * @return the uri
         */
        public Uri build() {
            Uri uri = new Uri.Builder()
                            .scheme(RESOURCE_SCHEME)
                            .authority("")
                            .path(Integer.toString(this.resourceId))
                            .appendQueryParameter(MIME_PARAM, this.mimeType)
                            .appendQueryParameter(ENCODING_PARAM, this.encoding)
                            .build();
            return uri;
        }

        /**
         * To set the encoding of the resource.
         *
         * @param encoding the encoding
         * @return this builder
         */
        public Builder setEncoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        /**
         * To set the MIME type of the resource.
         *
         * @param mime the MIME type
         * @return this builder
         */
        public Builder setMimeType(String mime) {
            this.mimeType = mime;
            return this;
        }

        /**
         * To set the web resource id
         * @param resourceId the raw resource id
         * @return this builder
         */
        public Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }
    }
}
