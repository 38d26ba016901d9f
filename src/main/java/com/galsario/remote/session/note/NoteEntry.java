package com.galsario.remote.session.note;

import java.util.LinkedList;

/**
 * Holds up to 20 distinct ids with the latest title and body.
 */
public class NoteEntry {

    public final long                 id;
    private final LinkedList<Long>     recentIds;
    private       String               body;
    private       String               title;
    private static final int            MAX_IDS = 20;

    public NoteEntry(long userId) {
        this.id = userId;
        this.recentIds = new LinkedList<Long>();
    }

    /**
     * A repeated id is ignored and keeps its old place. Past 20, the oldest ids are dropped from
     * the front.
     */
    private void addId(long id) {
        if (!recentIds.contains(id)) {
            recentIds.add(id);
            while (recentIds.size() > MAX_IDS) {
                recentIds.remove();
            }
        }
    }

    public String getBody() {
        return (body != null) ? body : "";
    }

    /**
     * Comma-separated in the order added, for example [7, 12, 9] gives "7,12,9". Returns null when
     * there are no ids.
     */
    public String joinIds() {
        if (recentIds.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < recentIds.size(); i++) {
            builder.append(recentIds.get(i));
            if (i != recentIds.size()-1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    public String getTitle() {
        return (title!=null) ? title : "";
    }

    /**
     * Each call replaces title and body. The id is added only if it is new.
     */
    public void update(long deviceId, String title, String description) {
        addId(deviceId);
        this.title = title;
        this.body = description ;
    }
}
