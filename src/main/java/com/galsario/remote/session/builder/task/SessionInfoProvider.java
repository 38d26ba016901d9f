/*
 * Gives its implementers' callers the server info bean plus the transfer status and transfer task
 * view models.
 */
package com.galsario.remote.session.builder.task;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferStatusViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel;

public interface SessionInfoProvider {
    ServerInfoBean getServerInfo();

    TransferStatusViewModel getViewModel();

    TransferTaskViewModel getFileViewModel();
}
