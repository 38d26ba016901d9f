/*
 * Wraps a Netty WebSocket client with lifecycle tracking, option collection and automatic
 * reconnection. Options accumulate in a context builder, and start builds a context, records it as
 * the current server info and connects, while stop halts retries and closes the client. The client
 * reports raw status codes to statusCallback, which stops the retry agent on connect (4) and
 * schedules a retry on disconnect (5). Each retry closes the client and reconnects with a freshly
 * built context. Incoming text is parsed by Gson and decoded by the codec into control commands,
 * which are fanned out to the registered message listener.
 */
package com.galsario.remote.websocket.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galsario.remote.utils.UriUtils;
import retry.RetryAgent;
import retry.RetryPolicy;
import com.galsario.remote.utils.retry.impl.RetryAgentImpl;
import com.galsario.remote.websocket.WebSocketClient;
import com.galsario.remote.websocket.WebSocketContext;
import com.galsario.remote.websocket.impl.netty.NettyWebSocketClient;
import com.galsario.remote.websocket.listener.ClientListener;
import com.galsario.remote.websocket.listener.ClientStatusListener;
import com.galsario.remote.websocket.message.ControlMessage;
import com.galsario.remote.websocket.message.UpdateMessage;
import com.galsario.remote.websocket.message.WsJsonMessage;

import java.util.AbstractMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * proxy around {@link WebSocketClient}
 */
public class WebSocketServiceImpl implements WebSocketService, Handler.Callback{
    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    /**
     * setOption writes into this mutable builder, and each start or retry builds a new context
     * from it, so option changes take effect at the next connect.
     */
    private final WebSocketContext.Builder wsOptions;   // current client options
    /**
     * Holds the context of the last connect attempt, and start compares its URI with the builder's
     * to decide whether to restart or skip. It is volatile for visibility across threads.
     */
    private volatile WebSocketContext serverInfo;       // the server we connected

    private final RetryAgent retryManager;
    /**
     * When null, the retry constraint always permits a retry.
     */
    private WebSocketService.RetryGuard retryGuard;

    private final WebSocketClient wsClient;
    private final WsJsonMessage.WsJsonDelegate messageCodec;
    private final Handler handler;

    private volatile MessageListener messageListener;
    private volatile StatusListener statusListener;

    // track service status
    private ServiceStatus status;
    /**
     * Holds the last raw status code from the client. It is 0 before any report, and the switch in
     * statusCallback treats 4 as connected and 5 as disconnected.
     */
    private int wsStatus = 0;
    /**
     * Becomes RETRY_DROP once an established connection drops, and only in that mode does retry
     * exhaustion ask the listener to re-initialise.
     */
    private RetryMode retryMode = RetryMode.RETRY_INIT_CONNECTION;

    public WebSocketServiceImpl(Looper looper, RetryPolicy retryPolicy, WsJsonMessage.WsJsonDelegate messageCodec) {
        this.handler = new Handler(looper, this);
        this.wsClient = new NettyWebSocketClient();
        this.messageCodec = messageCodec;
        this.wsOptions = new WebSocketContext.Builder();

        this.retryManager = new RetryAgentImpl(handler, retryPolicy);
        // The constraint reads retryGuard at every check, so a guard set after construction still
        // takes effect.
        this.retryManager.setConstraint(new RetryAgent.RetryConstraint() {
            @Override
            public boolean permit() {
                if (retryGuard == null) {
                    return true;
                }
                return retryGuard.shouldRetry();
            }
        });
        this.retryManager.setListener(new RetryAgent.RetryListener() {
            @Override
            public void onRetry(long count) {
                logger.trace("retry count:{}", count);
                if(statusListener != null){
                    statusListener.onRetryCount(count);
                }
                // The client is closed before reconnecting, and the context is rebuilt from the
                // builder so that updated options such as a new ping interval are used.
                wsClient.close(true);
                wsClient.connect(saveServerInfo(wsOptions.build()));
            }

            @Override
            public void onRetryExhausted() {
                onRetryGiveUp();
            }
        });
    }

    /**
     * Only RETRY_DROP mode asks the listener to re-initialise, for example to obtain fresh server
     * info. In any other mode, giving up is only logged.
     */
    private void onRetryGiveUp() {
        logger.warn("WebSocketService give up the retry due to have reach the Maximum number of retries");
        if(RetryMode.RETRY_DROP == retryMode){
            logger.info("WebSocketService retry policy to renew websocket server info");
            if(messageListener != null){
                messageListener.onInitRequested();
            }
        }
    }

    /**
     * callback for the messages received by the WebSocket client
     */
    private final ClientListener messageCallback = new ClientListener() {
        @Override
        public void onPing() {

        }

        @Override
        public void onPong() {

        }

        @Override
        public void onMessage(String message){
            logger.trace("message:{}", message);
            try {
                // A new Gson instance parses each message, and a null parse result is skipped.
                WsJsonMessage wsJsonMessage = new Gson().fromJson(message, WsJsonMessage.class);
                if(wsJsonMessage != null) {
                    // The codec must receive the parsed JSON before getMessages and getCommands
                    // are read.
                    messageCodec.setJson(wsJsonMessage);
                    logger.trace("message:{}", messageCodec.getMessages());
                    ControlMessage controlMessage = messageCodec.getCommands();
                    if (controlMessage != null) {
                        // Each command field is checked on its own, so one message can trigger
                        // several callbacks in the order below.
                        Long pingPong = controlMessage.getPingPong();
                        if (pingPong != null) {
                            // This updates both the stored option and the live client interval,
                            // and non-positive values are ignored.
                            handlePingPong(pingPong);
                        }
                        if (controlMessage.isForceLogoff() && messageListener != null) {
                            // A forced logoff passes the decoded message payload to the listener
                            // as the new session id.
                            messageListener.onSessionIdUpdated(messageCodec.getMessages());
                        }
                        if (controlMessage.isUpdatePolicy() && messageListener != null) {
                            messageListener.onRestartRequested();
                        }

                        if(controlMessage.isUploadLog() && messageListener != null){
                            // An upload-log command is reported to the listener as
                            // onConnectionReset.
                            messageListener.onConnectionReset();
                        }

                        if(controlMessage.getUpdateNotification() != null && messageListener != null){
                            messageListener.onTimeoutChanged(controlMessage.getUpdateNotification());
                        }

                        if(controlMessage.getUpdateSupportSession() != null && messageListener != null){
                            // Each of these three updates is wrapped in an UpdateMessage tagged
                            // with a fixed type string.
                            messageListener.onMessageUpdate(new UpdateMessage("update_support_session", controlMessage.getUpdateSupportSession()));
                        }

                        if(controlMessage.getUpdateChannel() != null && messageListener != null){
                            messageListener.onMessageUpdate(new UpdateMessage("update_channel", controlMessage.getUpdateChannel()));
                        }

                        if(controlMessage.getUpdateSupportSessionLog() != null && messageListener != null){
                            messageListener.onMessageUpdate(new UpdateMessage("update_support_session_log", controlMessage.getUpdateSupportSessionLog()));
                        }
                    }
                }
            }catch (JsonSyntaxException je){
                logger.error("WebSocketService JsonSyntaxException:\n", je);
            }catch (Exception e){
                logger.error("WebSocketService fromJson Exception:\n", e);
            }
        }

        @Override
        public boolean isReady() {
            return false;
        }
    };

    /**
     * callback when the WebSocket connection status changed
     */
    private final ClientStatusListener statusCallback = new ClientStatusListener() {

        @Override
        public void onStatusChanged(int newStatus, int cause) {
            // previous must be read before updateWsStatus overwrites it, so that the drop of a
            // live connection can be told apart from a failed attempt.
            int previous = getWsStatus();

            // Repeated reports of the same code are ignored, so a retry is scheduled once per
            // transition to 5.
            if(updateWsStatus(newStatus)) {
                switch (newStatus) {
                    case 4: // connected
                        retryManager.stop(); // stop reconnect
                        break;
                    case 5: // disconnected
                        // Example: a report of 4 followed by 5 means an established session
                        // dropped, so the mode becomes RETRY_DROP and the retry count restarts.
                        // With any other previous code, the count and mode are kept.
                        if(4 == previous) {
                            setRetryMode(RetryMode.RETRY_DROP);
                            logger.trace("Reset retry policy when websocket session dropped");
                            retryManager.reset();
                        }
                        // A retry is scheduled on every disconnect transition, and the retry
                        // constraint and policy decide whether it runs.
                        retryManager.scheduleRetry();
                        break;
                }
            }
        }
    };

    @Override
    public synchronized void register(MessageListener listener, StatusListener status) {
        messageListener = listener;
        statusListener = status;
    }

    /**
     * Both listeners are cleared regardless of the arguments passed.
     */
    @Override
    public synchronized void unregister(MessageListener listener, StatusListener status) {
        messageListener = null;
        statusListener = null;
    }

    @Override
    public void sendMessage(String message) {
        // 4: connected
        if(getWsStatus() == 4) {
            logger.trace("ws send msg:{}", message);
            wsClient.sendText(message);
        }else{
            logger.warn("ws has not connected.");
        }
    }

    private void handlePingPong(long pingPong){
        setOption(OptionKey.OPTION_PING_PONG, pingPong);
    }

    private void setRetryMode(RetryMode mode){
        if(retryMode != mode){
            // The assignment happens inside the log argument, so the mode changes only when it
            // differs.
            logger.trace("--> WebSocket retry mode:{}", retryMode = mode);
        }
    }

    /**
     * The listener is notified only when the state actually changes.
     */
    private void setStatus(ServiceStatus newStatus){
        if(status != newStatus){
            logger.trace("--> WS service status:{}", status=newStatus);
            if(statusListener != null){
                statusListener.onServiceStatusChanged(status);
            }
        }
    }

    /**
     * Returns true only when the code changed, and that result gates the retry logic in
     * statusCallback.
     */
    private boolean updateWsStatus(int newStatus){
        if(wsStatus != newStatus){
            logger.trace("--> WebSocket status:{}", wsStatus=newStatus);
            if(statusListener != null){
                statusListener.onWsStatusChanged(wsStatus);
            }
            return true;
        }
        return false;
    }

    @Override
    public synchronized void start() throws IllegalArgumentException {
        logger.trace("");
        WebSocketContext ctx = wsOptions.build();
        // A missing or different server URI stops a running service before reconnecting. An
        // unchanged URI while STARTING or STARTED returns early.
        if(serverInfo == null || !serverInfo.getServerUri().equals(ctx.getServerUri())) {
            // server info changed, stop the previous one
            if(status == ServiceStatus.STARTING || status == ServiceStatus.STARTED) {
                logger.info("WebSocketService already in start, disconnect the previous one immediately, status:{}", status);
                stop();
            }
        }else{
            // server info no change, but already started
            if(status == ServiceStatus.STARTING || status == ServiceStatus.STARTED) {
                logger.info("WebSocketService already in start, skip, status:{}", status);
                return;
            }
        }
        setStatus(ServiceStatus.STARTING);
        // The retry count restarts on every fresh start.
        retryManager.reset(); // start normal retry
        // Callbacks are attached before connect, so status reports from this connect reach
        // statusCallback.
        wsClient.init(messageCallback, statusCallback);
        wsClient.connect(saveServerInfo(ctx));
        // STARTED is set right after connect is issued, not when status 4 arrives.
        setStatus(ServiceStatus.STARTED);
    }
    /**
     * Records the context actually used, so that later start calls can compare URIs against it.
     */
    private WebSocketContext saveServerInfo(WebSocketContext serverInfo){
        this.serverInfo = serverInfo;
        return this.serverInfo;
    }

    @VisibleForTesting
    public int getWsStatus(){
        return wsStatus;
    }

    @Override
    public synchronized void stop() {
        logger.trace("");
        // This is skipped when the status is STOPPING, STOPPED or IDLE.
        if(status != ServiceStatus.STOPPING && status != ServiceStatus.STOPPED && status != ServiceStatus.IDLE) {
            setStatus(ServiceStatus.STOPPING);
            // Retries are halted before the client is closed.
            retryManager.stop();
            wsClient.close(true);
            setStatus(ServiceStatus.STOPPED);
        }else{
            logger.info("WebSocketService already in stop or idle, skip, status:{}", status);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every handler message unconsumed.
        return false;
    }

    @Override
    public void setRetryGuard(RetryGuard guard){
        retryGuard = guard;
    }

    private enum RetryMode{
        RETRY_NONE,
        RETRY_INIT_CONNECTION,  // guarantee/retry to create/obtain/refresh a server info(websocket server uri)
        RETRY_DROP,             // session drop, try to re-connect back to old server
    }

    @Override
    public synchronized void setOption(@NonNull OptionKey key, Object value){
        switch(key){
            case OPTION_ADDRESS:
                String wsAddress = (String) value;
                // The address string is turned into a URI with the WSS scheme.
                wsOptions.setServerUri(UriUtils.buildUri(wsAddress, UriUtils.Scheme.WSS));
                break;
            case OPTION_USER_AGENT:
                wsOptions.setUserAgent((String) value);
                break;
            case OPTION_DEVICE_UUID:
                wsOptions.setDeviceUuid((String) value);
                break;
            case OPTION_AUTHORIZATION:
                wsOptions.setAuthorization((String) value);
                break;
            case OPTION_PING_PONG:
                // The value must be a Long, since unboxing a null throws NullPointerException.
                // Intervals of zero or below are ignored.
                long pingPong = (Long) value;
                if(pingPong > 0){
                    wsOptions.setPingInterval(pingPong);
                    wsClient.setPingInterval(pingPong);
                }
                break;
            case OPTION_PROXY_AUTH:
                // Expects a SimpleEntry with the origin as key and the subprotocol as value, and
                // any other type is ignored.
                if(value instanceof AbstractMap.SimpleEntry){
                    AbstractMap.SimpleEntry entry = (AbstractMap.SimpleEntry) value;
                    wsOptions.setOrigin((String) entry.getKey());
                    wsOptions.setSubprotocol((String) entry.getValue());
                }
                break;
            case OPTION_CONNECTION_TIMEOUT:
                // Both timeouts must be Integer, and a null throws on unboxing.
                wsOptions.setConnectTimeout((Integer) value);
                break;
            case OPTION_READ_TIMEOUT:
                wsOptions.setReadTimeout((Integer) value);
                break;
            default:
                logger.warn("WebSocketService Unknown key:{}", key);
                break;
        }
    }
}
