/*
 * Routes connect outcomes to a view. onResult takes a ConnectResource that wraps a ConnectResult
 * and branches on its status. For suspended or failed connections it then picks a ConnectorView
 * callback from the result's numeric reason or error field. The presenter holds no state beyond
 * the view given at construction and the logger, so each call stands alone and calls may come in
 * any order.
 */
package com.galsario.remote.session.connector.mvvm.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.utils.AccessFlags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorPresenter {
    /**
     * Public logger under the "ST-Connector" name. onResult uses it only for a trace line per
     * non-null result.
     */
    public final Logger logger = LoggerFactory.getLogger("ST-Connector");

    /**
     * Sole target of every dispatch. It is fixed at construction, so a presenter serves exactly
     * one view for its lifetime.
     */
    private final ConnectorView view;
    public ConnectorPresenter(@NonNull ConnectorView view) {
        this.view = view;
    }

    // Dispatches a connect result to the view by its status, suspend reason or error code
    @UiThread
    public void onResult(@Nullable ConnectResource<ConnectResult> res) {
        // A null resource is dropped before logging, so it reaches no callback and leaves no trace
        // line.
        if (res == null) {
            return;
        }
        // Logs the resource through its string form at trace level, before any branch runs, so
        // results that map to no callback still show up here.
        logger.trace("res:{}", res);

        switch (res.status) {
            case RUNNING: {
                view.onRunning(res.data);
                break;
            }
            case SUSPENDING: {
                // Reads res.data.reason directly, so a SUSPENDING result must carry data. Reasons
                // with no case below, for example 0 or 16, fall to the empty default and no
                // callback fires.
                switch (res.data.reason) {
                    case 1:
                        view.onSuspendStateOne(res.data);
                        break;
                    case 2:
                        view.onSuspendStateTwo(res.data);
                        break;
                    case 3:
                        view.onSuspendStateThree(res.data);
                        break;
                    case 4:
                        view.onSuspendStateFour(res.data);
                        break;
                    case 5:
                        view.onSuspendStateFive(res.data);
                        break;
                    case 6:
                        view.onSuspendStateSix(res.data);
                        break;
                    case 7:
                        view.onSuspendStateSeven(res.data);
                        break;
                    case 8:
                        view.onSuspendStateEight(res.data);
                        break;
                    case 9:
                        view.onSuspendStateNine(res.data);
                        break;
                    case 10:
                        view.onSuspendStateTen(res.data);
                        break;
                    case 11:
                        view.onSuspendStateEleven(res.data);
                        break;
                    case 12:
                    // Falls through on purpose, so reason 12 and reason 13 both reach
                    // onSuspendStateTwelve.
                    case 13:
                        view.onSuspendStateTwelve(res.data);
                        break;
                    case 14: {
                        // Reason 14 depends on the server's access flags. With flag 8 set it
                        // reuses the reason-3 callback, and otherwise it is reported as an unknown
                        // error.
                        if (AccessFlags.of(res.data.serverBean.getAccessFlags()).hasFlag8()) {
                            view.onSuspendStateThree(res.data);
                        } else {
                            view.onUnknownError(res.data);
                        }
                        break;
                    }
                    case 15: {
                        view.onSuspendStateFifteen(res.data);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                break;
            }
            case ERROR: {
                // Also reads res.data directly, so an ERROR result must carry data. The case order
                // here has no effect, since each case ends in break.
                switch (res.data.error) {
                    case 100:
                        view.onErrorCode100(res.data);
                        break;
                    case 101:
                        view.onErrorCode101(res.data);
                        break;
                    case 102:
                        view.onErrorCode102(res.data);
                        break;
                    case 103:
                        view.onErrorCode103(res.data);
                        break;
                    case 104:
                        view.onErrorCode104(res.data);
                        break;
                    case 105:
                        view.onErrorCode105(res.data);
                        break;
                    case 106:
                        view.onErrorCode106(res.data);
                        break;
                    case 401:
                        view.onErrorCode401(res.data);
                        break;
                    case 200:
                        view.onErrorCode200(res.data);
                        break;
                    case 201:
                        view.onErrorCode201(res.data);
                        break;
                    case 203:
                        view.onErrorCode203(res.data);
                        break;
                    case 204:
                        view.onErrorCode204(res.data);
                        break;
                    case 205:
                        view.onErrorCode205(res.data);
                        break;
                    case 206:
                        view.onErrorCode206(res.data);
                        break;
                    case 300:
                        view.onErrorCode300(res.data);
                        break;
                    case 7:
                        view.onErrorCode7(res.data);
                        break;
                    case 8:
                        view.onErrorCode8(res.data);
                        break;
                    case 3:
                        view.onErrorCode3(res.data);
                        break;
                    case 4:
                        view.onErrorCode4(res.data);
                        break;
                    case 5:
                        view.onErrorCodeFive(res.data);
                        break;
                    case 2:
                        view.onErrorCodeTwo(res.data);
                        break;
                    // Code 400 shares the default branch. It and any unlisted code, for example 1,
                    // 6 or 202, end in onUnknownError.
                    case 400:
                    default: {
                        view.onUnknownError(res.data);
                    }
                }
                break;

            }
            case SUCCESS:
                view.onSuccess(res.data);
                break;
            case CANCELLED:
                view.onCancelled(res.data);
                break;
            // Any status other than RUNNING, SUSPENDING, ERROR, SUCCESS or CANCELLED is ignored
            // after the trace line.
            default:
                // not to handle
        }
    }

}
