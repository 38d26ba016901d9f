/*
 * Keeps a list of listeners and hands one parsed command object to them. For each listener in
 * registration order, dispatch reads the command's fields and calls the matching callback only
 * when a field is set. addListener, removeListener and dispatch all synchronize on the instance,
 * so on one dispatcher registration from another thread waits until a running dispatch ends. copy
 * builds a second dispatcher that points at the same listener list. EmptyCommandListener gives
 * no-op bodies for every callback, so a listener can override just the ones it needs.
 */
package braravik.dispatch;

import com.galsario.braravik.json.BraravikActionJson;
import com.galsario.braravik.json.BraravikCommandJson;
import com.galsario.braravik.json.BraravikRedeployJson;
import com.galsario.braravik.json.BraravikReportInventory;
import com.galsario.braravik.json.BraravikRequestPermissionCommand;
import com.galsario.braravik.json.BraravikWakeupJson;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards each set field of a BraravikCommandJson to every registered listener, with one callback
 * per field.
 */
public class CommandDispatcher
{
    /**
     * Static, so every dispatcher logs under the same logger name; dispatch writes only
     * trace-level messages, and only when it returns early.
     */
    private static Logger                   log = LoggerFactory.getLogger("ST-Braravik");
    /**
     * Stays null until the first addListener call; dispatch and removeListener treat null as
     * having no listeners. After copy, it can be the same list object that another dispatcher
     * holds.
     */
    private ArrayList<CommandListener>      listeners;

    /**
     * Returns a new dispatcher that shares the argument's listener list rather than duplicating
     * it, so adding or removing through either one changes what both dispatch to. If the argument
     * had no list yet, the copy starts with null and later creates its own list, which is not
     * linked to the argument's. A null argument throws NullPointerException.
     */
    public static CommandDispatcher copy(CommandDispatcher commands)
    {
        CommandDispatcher copyController = new CommandDispatcher();
        copyController.listeners = commands.listeners;
        return copyController;
    }

    /**
     * Creates the list on first use and skips a listener already present by equals, so registering
     * the same object twice still gives one callback per set field per dispatch.
     */
    public synchronized void addListener(CommandListener listener)
    {
        if (listeners == null)
            listeners = new ArrayList<CommandListener>();

        if (listeners.contains(listener) == false)
            listeners.add(listener);
    }

    /**
     * Runs every field check below, in this fixed order, for one listener before moving to the
     * next, so listener A gets all its callbacks before listener B gets any. The getters are read
     * again for each listener. args goes only to onForceLogOff and may be null. Callbacks run
     * while this instance is locked. A callback that calls addListener or removeListener on the
     * same dispatcher re-enters the lock and changes the list during the loop, and the for-each
     * then throws ConcurrentModificationException.
     */
    public synchronized void dispatch(BraravikCommandJson command, List<String> args)
    {
        if (command == null) {
            log.trace("command is NULL");
            return;
        }

        // A list that was never created and one that has been emptied both end the call here, so
        // onPolicies is not reached.
        if ((listeners == null) || (listeners.size() <= 0)) {
            log.trace("listeners is empty");
            return;
        }

        for (CommandListener listener : listeners) {
            if (command.isUpdatePolicy()) {
                listener.onUpdatePolicy(this);
            }
            if (command.isForceLogOff()) {
                listener.onForceLogOff(this, args);
            }
            if (command.isForceDisconn()) {
                listener.onForceDisconnect(this);
            }
            // Only null is checked, so an empty sessions array is still delivered, unlike the
            // wake-up and inventory lists below.
            if (command.getDisconnSessions() != null) {
                listener.onDisconnectSessions(this, command.getDisconnSessions());
            }
            if (command.getReboot() != null) {
                // Unboxes the code. Only values 1 through 5 map to a callback: for example, 3
                // calls onRebootType3, while 0, 6 or a negative value is dropped without any call
                // or log.
                switch (command.getReboot()) {
                    case 1:
                        listener.onRebootType1(this);
                        break;
                    case 2:
                        listener.onRebootType2(this);
                        break;
                    case 3:
                        listener.onRebootType3(this);
                        break;
                    case 4:
                        listener.onRebootType4(this);
                        break;
                    case 5:
                        listener.onRebootType5(this);
                        break;
                    default:
                        break;
                }
            }
            if (command.getActionReboot() != null) {
                listener.onActionReboot(this, command.getActionReboot());
            }
            // Needs a non-empty list: null or an empty list skips onWakeUp.
            if (command.getWakeUp() != null && command.getWakeUp().size() > 0) {
                listener.onWakeUp(this, command.getWakeUp());
            }
            if (command.isApiTracking()) {
                listener.onApiTracking(this);
            }
            if (command.isChangeUuid()) {
                listener.onChangeUuid(this);
            }
            if (command.isRemoveRmm()) {
                listener.onRemoveRmm(this);
            }
            // Same non-empty rule as for wake-up: an empty inventory list produces no call.
            if (command.getReportInventory() != null && command.getReportInventory().size() > 0) {
                listener.onReportInventory(this, command.getReportInventory());
            }
            if (command.isUploadLog()) {
                listener.onUploadLog(this);
            }
            if (command.isGatewayRelay()) {
                listener.onGatewayRelay(this);
            }
            if (command.isAutoUpdate()) {
                listener.onAutoUpdate(this);
            }
            if (command.getActionApk() != null) {
                listener.onActionApk(this, command.getActionApk());
            }
            if (command.getActionFile() != null) {
                listener.onActionFile(this, command.getActionFile());
            }
            if (command.getActionCommand() != null) {
                listener.onActionCommand(this, command.getActionCommand());
            }
            if (command.getUpdatePreference() != null) {
                listener.onUpdatePreference(this, command.getUpdatePreference());
            }
            if (command.getGoogleFcm() != null) {
                listener.onGoogleFcm(this, command.getGoogleFcm());
            }
            // Fields like this one are wrapper values checked for null and then unboxed into the
            // listener's primitive parameter, here int period. Without the null check, the
            // unboxing would throw NullPointerException.
            if (command.getPolicyInterval() != null) {
                listener.onPolicyInterval(this, command.getPolicyInterval());
            }
            if (command.getInventoryDelay() != null) {
                listener.onInventoryDelay(this, command.getInventoryDelay());
            }
            if (command.getUpdateInfraGen() != null) {
                listener.onUpdateInfraGen(this, command.getUpdateInfraGen());
            }
            // Although it is named like a boolean test, this getter returns a nullable wrapper.
            // Null means the field is absent, and onCopyPaste is skipped.
            if (command.isCopyPaste() != null) {
                listener.onCopyPaste(this, command.isCopyPaste());
            }
            if (command.getBlankScreen() != null) {
                listener.onBlankScreen(this, command.getBlankScreen());
            }
            if (command.getLockKM() != null) {
                listener.onLockKM(this, command.getLockKM());
            }
            if (command.getLockScreenIntentional() != null) {
                listener.onLockScreenIntentional(this, command.getLockScreenIntentional());
            }
            if (command.getLockScreenUnintentional() != null) {
                listener.onLockScreenUnintentional(this, command.getLockScreenUnintentional());
            }
            if (command.getRemoteMic() != null) {
                listener.onRemoteMic(this, command.getRemoteMic());
            }
            if (command.getDeviceRedirect() != null) {
                listener.onDeviceRedirect(this, command.getDeviceRedirect());
            }
            if (command.getChatTranscript() != null) {
                listener.onChatTranscript(this, command.getChatTranscript());
            }
            if (command.getQuestionnaire() != null) {
                listener.onQuestionnaire(this, command.getQuestionnaire());
            }
            if (command.getUpdateNotification() != null) {
                listener.onUpdateNotification(this, command.getUpdateNotification());
            }
            if (command.getAggregatePermission() != null) {
                listener.onAggregatePermission(this, command.getAggregatePermission());
            }
            if (command.getResetRelay() != null) {
                listener.onResetRelay(this, command.getResetRelay());
            }
            if (command.getRequestPermission() != null) {
                listener.onRequestPermission(this, command.getRequestPermission());
            }
            if (command.getSsInfoChange() != null) {
                listener.onSsInfoChange(this, command.getSsInfoChange());
            }
            if (command.getRedeploy() != null) {
                listener.onRedeploy(this, command.getRedeploy());
            }
            if (command.getPopUp() != null) {
                // This is the only callback that receives no dispatcher reference.
                listener.onPopUp(command.getPopUp());
            }
            // Runs for every listener on every non-null command, whether or not the two policy
            // fields are set, so listeners must accept null for both arguments.
            listener.onPolicies(this, command.getEnableEMMPolicies(), command.getUpdateStreamerPolicy());
        }
    }

    /**
     * Does nothing until a listener has been added. It removes the first entry equal to the
     * argument and does nothing if none matches. With a list shared through copy, the removal
     * shows up in both dispatchers.
     */
    public synchronized void removeListener(CommandListener listener)
    {
        if (listeners == null)
            return;
        listeners.remove(listener);
    }

    /**
     * Declares one method per command field, and each method receives the dispatcher that called
     * it, except onPopUp. Primitive parameters receive values that dispatch has already checked
     * for null. onGoogleFcm, onUpdatePreference and onPolicies take boxed Boolean or Integer
     * values, and only onPolicies can actually receive null.
     */
    public interface CommandListener {
        void onLockKM(CommandDispatcher controller, boolean state);
        void onLockScreenIntentional(CommandDispatcher controller, int delay);
        void onRemoteMic(CommandDispatcher controller, boolean state);
        void onRebootType3(CommandDispatcher controller);
        void onRebootType2(CommandDispatcher controller);
        void onWakeUp(CommandDispatcher controller, List<BraravikWakeupJson> wakeup);
        void onActionApk(CommandDispatcher controller, BraravikActionJson action);
        void onPopUp(BraravikCommandJson.BraravikCommandPopUp popUp);
        void onLockScreenUnintentional(CommandDispatcher controller, int delay);
        void onUpdateInfraGen(CommandDispatcher controller, int version);
        void onRedeploy(CommandDispatcher controller, BraravikRedeployJson redeploy);
        void onRequestPermission(CommandDispatcher controller, BraravikRequestPermissionCommand requestPermission);
        void onUpdateNotification(CommandDispatcher controller, int time);
        void onQuestionnaire(CommandDispatcher controller, int time);
        void onPolicyInterval(CommandDispatcher controller, int period);
        void onUpdatePreference(CommandDispatcher controller, Integer countdown);
        void onActionCommand(CommandDispatcher controller, BraravikActionJson action);
        void onUploadLog(CommandDispatcher controller);
        void onReportInventory(CommandDispatcher controller, List<BraravikReportInventory> reportInventory);
        void onSsInfoChange(CommandDispatcher controller, boolean ssInfoChange);
        void onAggregatePermission(CommandDispatcher controller, String permission);
        void onCopyPaste(CommandDispatcher controller, boolean enable);
        void onActionFile(CommandDispatcher controller, BraravikActionJson braravikActionJson);
        void onRebootType4(CommandDispatcher controller);
        void onRemoveRmm(CommandDispatcher controller);
        void onUpdatePolicy(CommandDispatcher controller);
        void onChangeUuid(CommandDispatcher controller);
        void onForceLogOff(CommandDispatcher controller, List<String> list);
        void onGoogleFcm(CommandDispatcher controller, Boolean option);
        void onRebootType5(CommandDispatcher controller);
        void onDeviceRedirect(CommandDispatcher controller, BraravikCommandJson.DeviceRedirect deviceRedirect);
        void onPolicies(CommandDispatcher controller, Boolean enableEMMPolicies, Integer updateStreamerPolicy);
        void onActionReboot(CommandDispatcher controller, BraravikActionJson action);
        void onInventoryDelay(CommandDispatcher controller, int delay);
        void onDisconnectSessions(CommandDispatcher controller, String[] sessions);
        void onBlankScreen(CommandDispatcher controller, boolean blankScreen);
        void onForceDisconnect(CommandDispatcher controller);
        void onApiTracking(CommandDispatcher controller);
        void onGatewayRelay(CommandDispatcher controller);
        void onRebootType1(CommandDispatcher controller);
        void onResetRelay(CommandDispatcher controller, boolean resetRelay);
        void onChatTranscript(CommandDispatcher controller, String request);
        void onAutoUpdate(CommandDispatcher controller);
    }
}
