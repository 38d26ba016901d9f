/*
 * Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which no package
 * registry serves. Only the members the app calls. No store is reached: every request is answered
 * FAILED to the registered observer, so nothing is ever bought (unpaid).
 */
package com.amazon.inapp.purchasing;

public final class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final String sku;
    private final ItemType itemType;
    private final String price;
    private final String title;
    private final String description;

    Item(String sku, ItemType itemType, String price, String title, String description) {
        this.sku = sku;
        this.itemType = itemType;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
