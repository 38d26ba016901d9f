/*
 * Implements every CommandListener callback with an empty body, so a subclass can override only
 * the callbacks it needs and the rest do nothing when CommandDispatcher.dispatch calls them. It
 * keeps no state and returns nothing, so registering a plain instance has no effect beyond the
 * calls themselves.
 */
package braravik.dispatch;

import com.galsario.braravik.json.BraravikActionJson;
import com.galsario.braravik.json.BraravikCommandJson;
import com.galsario.braravik.json.BraravikRedeployJson;
import com.galsario.braravik.json.BraravikReportInventory;
import com.galsario.braravik.json.BraravikRequestPermissionCommand;
import com.galsario.braravik.json.BraravikWakeupJson;

import java.util.List;

/**
 * The class is not abstract, so an instance can be registered as is. dispatch then still runs all
 * its field checks for it, but every callback returns at once.
 */
public class EmptyCommandListener implements CommandDispatcher.CommandListener
{
    @Override
    public void onLockKM(CommandDispatcher controller, boolean state)
    {
    }

    @Override
    public void onLockScreenIntentional(CommandDispatcher controller, int delay)
    {
    }

    @Override
    public void onRemoteMic(CommandDispatcher controller, boolean state)
    {
    }

    @Override
    public void onRebootType3(CommandDispatcher controller)
    {
    }

    @Override
    public void onRebootType2(CommandDispatcher controller)
    {
    }

    /**
     * dispatch calls this only with a non-null, non-empty list, so an override need not test for
     * empty input.
     */
    @Override
    public void onWakeUp(CommandDispatcher controller, List<BraravikWakeupJson> wakeup)
    {
    }

    @Override
    public void onActionApk(CommandDispatcher controller, BraravikActionJson action)
    {
    }

    /**
     * Unlike every other callback, this one receives no dispatcher, so an override cannot reach
     * the dispatcher through its arguments.
     */
    @Override
    public void onPopUp(BraravikCommandJson.BraravikCommandPopUp popUp)
    {
    }

    @Override
    public void onLockScreenUnintentional(CommandDispatcher controller, int delay)
    {
    }

    @Override
    public void onUpdateInfraGen(CommandDispatcher controller, int version)
    {
    }

    @Override
    public void onRedeploy(CommandDispatcher controller, BraravikRedeployJson redeploy)
    {
    }

    @Override
    public void onRequestPermission(CommandDispatcher controller, BraravikRequestPermissionCommand requestPermission)
    {
    }

    @Override
    public void onUpdateNotification(CommandDispatcher controller, int time)
    {
    }

    @Override
    public void onQuestionnaire(CommandDispatcher controller, int time)
    {
    }

    @Override
    public void onPolicyInterval(CommandDispatcher controller, int period)
    {
    }

    @Override
    public void onUpdatePreference(CommandDispatcher controller, Integer countdown)
    {
    }

    @Override
    public void onActionCommand(CommandDispatcher controller, BraravikActionJson action)
    {
    }

    @Override
    public void onUploadLog(CommandDispatcher controller)
    {
    }

    /**
     * As with onWakeUp, dispatch reaches this only with a non-empty list.
     */
    @Override
    public void onReportInventory(CommandDispatcher controller, List<BraravikReportInventory> reportInventory)
    {
    }

    @Override
    public void onSsInfoChange(CommandDispatcher controller, boolean ssInfoChange)
    {
    }

    @Override
    public void onAggregatePermission(CommandDispatcher controller, String permission)
    {
    }

    @Override
    public void onCopyPaste(CommandDispatcher controller, boolean enable)
    {
    }

    @Override
    public void onActionFile(CommandDispatcher controller, BraravikActionJson action)
    {
    }

    @Override
    public void onRebootType4(CommandDispatcher controller)
    {
    }

    @Override
    public void onRemoveRmm(CommandDispatcher controller)
    {
    }

    @Override
    public void onUpdatePolicy(CommandDispatcher controller)
    {
    }

    @Override
    public void onChangeUuid(CommandDispatcher controller)
    {
    }

    /**
     * arg is the list passed to dispatch alongside the command, handed on as is. It is null if the
     * caller of dispatch passed null.
     */
    @Override
    public void onForceLogOff(CommandDispatcher controller, List<String> arg)
    {
    }

    @Override
    public void onGoogleFcm(CommandDispatcher controller, Boolean option)
    {
    }

    @Override
    public void onRebootType5(CommandDispatcher controller)
    {
    }

    @Override
    public void onDeviceRedirect(CommandDispatcher controller, BraravikCommandJson.DeviceRedirect redirect)
    {
    }

    /**
     * Called on every dispatch of a non-null command, even when neither policy field is set, so an
     * override must handle null for both boxed arguments.
     */
    @Override
    public void onPolicies(CommandDispatcher controller, Boolean enableEMMPolicies, Integer updateStreamerPolicy)
    {
    }

    @Override
    public void onActionReboot(CommandDispatcher controller, BraravikActionJson action)
    {
    }

    @Override
    public void onInventoryDelay(CommandDispatcher controller, int delay)
    {
    }

    /**
     * dispatch checks only for null before this call, so an override can receive an empty array.
     */
    @Override
    public void onDisconnectSessions(CommandDispatcher controller, String[] sessions)
    {
    }

    @Override
    public void onBlankScreen(CommandDispatcher controller, boolean blankScreen)
    {
    }

    @Override
    public void onForceDisconnect(CommandDispatcher controller)
    {
    }

    @Override
    public void onApiTracking(CommandDispatcher controller)
    {
    }

    @Override
    public void onGatewayRelay(CommandDispatcher controller)
    {
    }

    /**
     * Reboot codes 1 to 5 each map to their own numbered callback; a code outside that range
     * reaches none of them.
     */
    @Override
    public void onRebootType1(CommandDispatcher controller)
    {
    }

    @Override
    public void onResetRelay(CommandDispatcher controller, boolean resetRelay)
    {
    }

    @Override
    public void onChatTranscript(CommandDispatcher controller, String request)
    {
    }

    @Override
    public void onAutoUpdate(CommandDispatcher controller)
    {
    }
}
