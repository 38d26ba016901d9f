/*
 * Bridges a command dispatcher to BraravikCommandCenter as a lazily created singleton. Each
 * override lets the base listener run, then builds the command by parsing a small JSON string with
 * the shared Gson instance, so one BraravikCommandJson type carries every kind of command. Because
 * the center keys by type, a second callback of the same kind replaces the pending one until a
 * handler drains it.
 */
package com.galsario.remote.braravik;

import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.json.BraravikCommandJson;

import braravik.dispatch.CommandDispatcher;
import braravik.dispatch.EmptyCommandListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns dispatcher callbacks into pending commands in BraravikCommandCenter. Each hook calls super
 * first, then stores a one-field JSON object under the same key as its field name.
 */
public class BraravikCommandHandler extends EmptyCommandListener {

    private static volatile BraravikCommandHandler instance;

    private final Logger logger = LoggerFactory.getLogger("ST-Command");

    private BraravikCommandHandler() {}

    public static BraravikCommandHandler getInstance() {
        if (instance == null) {
            synchronized (BraravikCommandHandler.class) {
                if (instance == null) {
                    instance = new BraravikCommandHandler();
                }
            }
        }

        return instance;
    }

    @Override
    public void onPopUp(BraravikCommandJson.BraravikCommandPopUp popUp) {
        super.onPopUp(popUp);


        // The pop-up object is serialized with the same Gson and wrapped under the pop_up key, so
        // the round trip yields a command whose pop_up field mirrors the argument.
        BraravikCommandCenter.getInstance().addCommand("pop_up",
                        GsonHolder.getGson().fromJson(
                                "{\"pop_up\":" + GsonHolder.getGson().toJson(popUp) + "}",
                                BraravikCommandJson.class));
    }

    @Override
    public void onUpdateInfraGen(CommandDispatcher who, int newGen) {
        super.onUpdateInfraGen(who, newGen);

        // The number is spliced straight into the JSON text; newGen 7 gives
        // {"update_infra_gen":7}.
        BraravikCommandJson json = GsonHolder.getGson().fromJson(
                "{\"update_infra_gen\":" + newGen + "}", BraravikCommandJson.class
        );

        BraravikCommandCenter.getInstance().addCommand("update_infra_gen", json);
    }

    @Override
    public void onUpdateNotification(CommandDispatcher who, int count) {
        super.onUpdateNotification(who, count);

        BraravikCommandJson json = GsonHolder.getGson().fromJson(
                "{\"update_notification\":" + count + "}", BraravikCommandJson.class
        );

        BraravikCommandCenter.getInstance().addCommand("update_notification", json);
    }

    @Override
    public void onUpdatePreference(CommandDispatcher who, Integer preference) {
        super.onUpdatePreference(who, preference);
        // A null preference concatenates as the text null, which gives a JSON null for that field.
        BraravikCommandJson json = GsonHolder.getGson().fromJson(
                "{\"update_preference\":" + preference + "}", BraravikCommandJson.class
        );

        BraravikCommandCenter.getInstance().addCommand("update_preference", json);
    }

    @Override
    public void onUploadLog(CommandDispatcher who) {
        super.onUploadLog(who);

        // There is no payload here, so the field is set to true as a flag.
        BraravikCommandJson json = GsonHolder.getGson().fromJson(
                "{\"upload_log\":true}", BraravikCommandJson.class
        );

        BraravikCommandCenter.getInstance().addCommand("upload_log", json);
    }

    @Override
    public void onUpdatePolicy(CommandDispatcher who) {
        super.onUpdatePolicy(who);

        BraravikCommandJson json = GsonHolder.getGson().fromJson(
                "{\"update_policy\":true}", BraravikCommandJson.class
        );

        BraravikCommandCenter.getInstance().addCommand("update_policy", json);
    }

    @Override
    public void onForceLogOff(CommandDispatcher who, List<String> uids) {
        logger.trace("");
        super.onForceLogOff(who, uids);

        BraravikCommandJson json = GsonHolder.getGson().fromJson(
                "{\"force_logoff\":true}", BraravikCommandJson.class
        );

        // putCommand attaches a message: the first uid when the list has entries, otherwise an
        // empty string. For uids ["a", "b"] the message is "a".
        BraravikCommandCenter.getInstance().putCommand("force_logoff", json, (uids==null||uids.size()==0 ? "" : uids.get(0)));
    }

}
