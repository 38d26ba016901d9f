/*
 * Builds a Message2 from a pop-up command.
 */
package com.galsario.remote.service.message;

import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikCommandJson;

public class PopUpMessageFactory {

    /**
     * Null in, null out. Only the link URL comes from the command; kind is VALUE_NONE, which is
     * -1, placements is FLAG_1, which is 1, and build derives the key.
     */
    public static Message2 fromPopUp(@Nullable BraravikCommandJson.BraravikCommandPopUp popUpCommand) {
        if (popUpCommand == null) return null;

        return new Message2.MessageBuilder()
                .setKind(Message2.VALUE_NONE)
                .setLinkUrl(popUpCommand.getLinkUrl())
                .setPlacements(Message2.FLAG_1)
                .build();
    }
}
