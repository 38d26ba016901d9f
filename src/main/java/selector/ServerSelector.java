package selector;

import app.lookup.Lookup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galsario.http.HttpClient;
import com.galsario.http.base.Response;
import com.galsario.lookup.api.BaseLookupRequest;
import com.galsario.lookup.json.BaseResponse;
import com.galsario.lookup.utils.GsonHolder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import selection.ServerSelection;

/**
 * Sends a lookup request to each server of the list in turn, through the lookup HTTP client,
 * until one answers or fails in a way that another server would not mend (certificate, proxy).
 */
public class ServerSelector {
    private final BaseLookupRequest request;
    private final List<String> servers;

    public ServerSelector(BaseLookupRequest request, List<String> servers) {
        this.request = request;
        this.servers = servers;
    }

    public ServerSelection select() {
        ServerSelection selection = new ServerSelection(0, 0, null);
        HttpClient client = Lookup.getInstance().getHttpService();
        for (int index = 0; index < servers.size(); index++) {
            request.setBaseUrl(servers.get(index));
            Response response = client.execute(request.buildRequest());
            int code = response.getError() != null ? classify(response.getError()) : response.isSuccessful() ? 1 : 2;
            selection = new ServerSelection(index, code, parse(response, client));
            if (code != 3) {
                break;
            }
        }
        return selection;
    }

    private BaseResponse parse(Response response, HttpClient client) {
        int result = -1;
        List<String> msg = null;
        Object data = null;
        try {
            JsonObject json = GsonHolder.getGson().fromJson(response.getBody(), JsonObject.class);
            if (json != null) {
                if (json.has("result") && !json.get("result").isJsonNull()) {
                    result = json.get("result").getAsInt();
                }
                msg = GsonHolder.getGson().fromJson(json.get("msg"), new TypeToken<List<String>>() {
                }.getType());
                JsonElement element = json.get("data");
                if (element != null && !element.isJsonNull()) {
                    data = GsonHolder.getGson().fromJson(element, request.getResponseType());
                }
            }
        } catch (RuntimeException ignored) {
            // a body that is no JSON leaves result -1
        }
        return new BaseResponse(result, msg, data, response, client.getCurrentCertificates(), response.getError());
    }

    private static int classify(Throwable error) {
        int code = 9;
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (e instanceof IOException) {
                code = "Failed to authenticate with proxy".equalsIgnoreCase(e.getMessage()) ? 7 : 3;
            }
            if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)) {
                code = 8;
            }
            if (e instanceof CertificateException || e instanceof CertPathValidatorException
                    || e instanceof CertPathBuilderException || e instanceof SSLPeerUnverifiedException) {
                code = 4;
            }
            if (e instanceof CertificateNotYetValidException) {
                code = 5;
            }
            if (e instanceof CertificateExpiredException) {
                code = 6;
            }
        }
        return code;
    }
}
