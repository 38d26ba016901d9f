/*
 * Observable in-memory map of purchase receipts keyed by product id, where storing a receipt
 * notifies observers with it and a new observer gets an immediate update with a null argument.
 */
package com.galsario.remote.iap.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ReceiptStore extends Observable {

    private final Map<String, Receipt> receipts = new HashMap<>();

    // Store the receipt in memory, keyed by the receipt product id.
    protected void putReceipt(String productId, Receipt receipt) {
        this.receipts.put(productId, receipt);
        // Observable only notifies after setChanged, so without it observers would miss the new
        // receipt.
        this.setChanged();
        this.notifyObservers(receipt);
    }

    // A newly added observer is notified right away.
    @Override
    public void addObserver(Observer obs) {
        super.addObserver(obs);
        if (obs != null) {
            obs.update(this, null);
        }
    }

    protected void clearReceipts() {
        this.receipts.clear();
    }

    protected Map<String, Receipt> getReceipts() {
        return this.receipts;
    }

    protected int getReceiptCount() {
        return this.receipts.size();
    }

    protected void removeReceipt(String productId) {
        this.receipts.remove(productId);
    }
}
