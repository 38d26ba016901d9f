/*
 * Receives download callbacks for one DownloadingState. Progress becomes a percentage passed to
 * the state's UpdateListener. On a certificate error, the first certificate reported by
 * DownloadWorker.downloader is stored under the download URL's host in the state's
 * KeyStoreManager, and the worker is asked to retry. The listener, url and certStore are read from
 * the shared DownloadingState each time a callback runs.
 */
package com.galsario.remote.update;

import com.galsario.braravik.security.TrustStore;
import com.galsario.braravik.service.DownloadService;
import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.update.worker.DownloadWorker;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

class DownloadProgressListener implements DownloadService.DownloadListener {
    final UpdateManager.UpdateState.DownloadingState state;
    final DownloadWorker worker;

    DownloadProgressListener(UpdateManager.UpdateState.DownloadingState state, DownloadWorker worker) {
        this.state = state;
        this.worker = worker;
    }

    @Override
    public void onProgress(long length, long progress) {
        // progress * 100 is computed as a long before dividing, so progress 512 of length 2048
        // gives 51200 / 2048 = 25 without losing precision. The other arguments are fixed at two
        // empty strings and 100.
        if (state.listener != null)
            state.listener.onUpdateAvailable("", "", 100, (int) (progress * 100 / length));
    }

    /**
     * Completion reaches UpdateManager through the finished WorkInfo's output data instead.
     */
    @Override
    public void onSuccess(DownloadService.TaskInfo task) {
    }

    @Override
    public boolean shouldRetry(DownloadService.TaskInfo task, String error, Throwable t) {
        if ((t instanceof CertificateException || t instanceof CertificateNotYetValidException || t instanceof CertificateExpiredException) && state.certStore != null) {
            String host = KeyStoreManager.getHostFromUrl(state.url);
            X509Certificate[] certificates = DownloadWorker.downloader.getCertificates();
            // A host is added only when it has no alias yet, so each host gets one entry. A later
            // certificate failure for the same host returns false and ends retrying.
            if (!state.certStore.containsAlias(host)) {
                if (certificates != null && certificates.length > 0) {
                    state.certStore.addTrustCertificate(host, certificates[0]);
                    // The store is written out before TrustStore listeners are notified and the
                    // retry is requested.
                    state.certStore.store();

                    // update in-demand
                    TrustStore.getInstance().notifyListeners();
                    return true;
                }
            }
        }

        // Any other error, a missing store, an already known host or an empty certificate list
        // ends retrying.
        return false;
    }
}
