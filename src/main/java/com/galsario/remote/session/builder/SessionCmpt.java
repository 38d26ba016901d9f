/*
 * A session that wraps each message from onMessage in a JSON command object and sends it to its
 * device through jniClient.sendCmptData. A data receiver and a command receiver read the inherited
 * dataEventQueue and commandEventQueue. They are created in the constructor, cleared and cancelled
 * in stop, and replaced in resume if stop cancelled them. createTask builds a successful session
 * report whose category depends on whether the session options allow it. Instances come only from
 * SessionCmptBuilder, since the constructor is private.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.srs.SessionRequest;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.ApiRequestTask;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.utils.json.GsonHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCmpt extends Session implements MessageListener, TaskFactory {
  private final Logger logger = LoggerFactory.getLogger("ST-Session");

  public DataMessageReceiver sessionDataReceiver;
  public CmdMessageReceiver sessionCmdReceiver;

  @Override
  public void resume() {
    super.resume();
    // super.resume() runs first; then a receiver that stop() cancelled is replaced by a new one on
    // the same queue, and one still running is kept.
    if (sessionDataReceiver.isCancelled()) {
      sessionDataReceiver = new DataMessageReceiver(dataEventQueue);
    }
    if (sessionCmdReceiver.isCancelled()) {
      sessionCmdReceiver = new CmdMessageReceiver(commandEventQueue);
    }
  }

  @Override
  public void start() {
    logger.trace("");
    super.start();
  }

  @Override
  public void onMessage(long deviceId, String msg) {
    // The whole message becomes the Data field with Type 1 (TYPE_COMMAND), so msg "ls" is sent as
    // a JSON object with Type 1 and Data "ls".
    RemoteCmd rcmd = new RemoteCmd(msg);
    jniClient.sendCmptData(deviceId, GsonHolder.getGson().toJson(rcmd));
  }

  @Override
  public void stop() {
    logger.trace("");
    super.stop();

    // Handlers are cleared before each receiver is cancelled; if the wait is interrupted, the
    // error is logged, the interrupt status is restored and stop goes on to the command receiver.
    sessionDataReceiver.clearHandlers();
    try {
      sessionDataReceiver.cancelAndWait(true);
    } catch (InterruptedException e) {
      logger.error("Session data receiver stop exception:\n", e);
      Thread.currentThread().interrupt();
    }

    sessionCmdReceiver.clearHandlers();
    try {
      sessionCmdReceiver.cancelAndWait(true);
    } catch (InterruptedException e) {
      logger.error("Session cmd receiver stop exception:\n", e);
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public RequestTask createTask(BraravikClient mBraravikClient) {
    // The session id is the options timestamp as a string, as the other sessions' reports send it.
    final String reportId = String.valueOf(sessionOptions.getTimestamp());
    // version holds the client's device UUID, not a version number.
    final String version = mBraravikClient.getDeviceUuid();
    final String connectType = String.valueOf(2);
    // The category is 18 when sessionOptions.isAllowed() is true and 17 otherwise; progress is
    // always 2 and option always "1".
    final String platform = String.valueOf(sessionOptions.isAllowed() ? 18 : 17);
    final String port = "1";

    return new ApiRequestTask(
        mBraravikClient,
        new SessionRequest.SessionRequestBuilder(mBraravikClient)
            .setSessionId(reportId)
            .setSrcDevUuid(version)
            .setSrsDevUuid(server.getUuid())
            .setProgress(connectType)
            .setResult(SessionRequest.ResultState.SUCCESS)
            .setCategory(platform)
            .setOption(port)
            .build()
    );
  }

  /**
   * The receivers are built after super(builder) because they read queues held by the base class.
   */
  private SessionCmpt(SessionCmptBuilder builder) {
    super(builder);

    sessionDataReceiver = new DataMessageReceiver(dataEventQueue);
    sessionCmdReceiver = new CmdMessageReceiver(commandEventQueue);
  }

  public static class SessionCmptBuilder extends SessionBuilder {
    @Override
    public Session build() {
      return new SessionCmpt(this);
    }
  }

  @Keep
  private static class RemoteCmd {
    private static final int TYPE_SPECIAL_KEY = 0;
    private static final int TYPE_COMMAND = 1;

    @SerializedName("Type")
    public final int type;

    @SerializedName("Data")
    public final String data;

    public RemoteCmd(String data) {
      this.data = data;
      this.type = TYPE_COMMAND;
    }

    public RemoteCmd(int type, String data) {
      this.type = type;
      this.data = data;
    }
  }
}
