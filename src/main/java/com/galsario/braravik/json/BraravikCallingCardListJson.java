/*
 * Wraps a list of calling cards for Gson; the list is null when the cards key is absent.
 */
package com.galsario.braravik.json;

import java.util.List;

public class BraravikCallingCardListJson {
    private List<BraravikCallingCardJson> cards;

    public List<BraravikCallingCardJson> getCards() {
        return cards;
    }

    public void setCards(List<BraravikCallingCardJson> cards) {
        this.cards = cards;
    }
}
