/*
 * Sends a token request for the target server's streamer uid and waits for it synchronously before
 * ending the task. runWakeup creates and starts the waiter under the object lock, blocks on await,
 * and passes the result code to checkWakeup. checkWakeup's answer decides whether doStop reports
 * success. An interrupt before or during the wait ends the task unsuccessfully.
 */
package com.galsario.remote.session.builder.task;

import androidx.annotation.NonNull;

import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SyncTaskWaiter;
import com.galsario.braravik.task.TokenTask2;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.braravik.BraravikTaskListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupTask extends ConnectionTask
{
    private final static Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Written under the lock in runWakeup and read after the lock for the wait.
     */
    private SyncTaskWaiter task;

    public WakeupTask(ConnectionTask.TaskListener callback)
    {
        super(callback);
        logger.info("ConnStateDoWakeup");
    }

    /**
     * Has no body, so the call from runWakeup after an interrupt stops nothing.
     */
    @Override
    public void run()
    {
    }

    @Override
    public void execute(ConnectContext connectContext)
    {
        ServerBean targetServer = connectContext.getServer();
        runWakeup(connectContext, targetServer);
    }

    private void runWakeup(@NonNull ConnectContext connectContext, @NonNull ServerBean targetServer)
    {
        logger.trace("+");
        boolean result = false;
        boolean interrupted = false;
        TokenTask2 token = null;

        doStart(connectContext);
        // The token request is keyed on the target server's streamer uid and uses the current
        // server settings.
        token = new TokenTask2(connectContext.getServerSettings().get(), targetServer.getStreamerUid());

        synchronized (this)
        {

            // An already interrupted thread never starts the request.
            if (Thread.currentThread().isInterrupted())
            {
                logger.error("ConnStateDoWakeup had already interrupted");
                interrupted = true;
            }
            else
            {
                task = new SyncTaskWaiter(token);
                task.setListener(new BraravikTaskListener());
                task.start();
            }
        }

        int resultCode = 0;
        // resultCode stays 0 when no waiter exists.
        if (null != task)
        {
            try
            {
                resultCode = task.await();
            }
            catch (InterruptedException e)
            {
                logger.error("ConnStateDoWakeup InterruptedException:\n", e);
                Thread.currentThread().interrupt();
                interrupted = true;
                resultCode = 0;
            }
        }
        if (interrupted)
        {
            run();
        }
        else
        {

            // result goes in as true and checkWakeup returns true, so any wait that completes ends
            // the task as a success, whatever the result code.
            result = checkWakeup(connectContext, targetServer, token, resultCode, true);
        }
        if (result)
        {
            doStop(connectContext, true);
        }
        else
        {
            doStop(connectContext, false);
        }
        logger.trace("-");
    }

    private boolean checkWakeup(ConnectContext connectContext, ServerBean targetServer, RequestTask task, int resultCode, boolean result)
    {
        return true;
    }

    @Override
    public String getTaskName()
    {
        return "ConnStateDoWakeup";
    }

}
