/*
 * Mutable result of one session log fetch. SessionViewModel fills it with the parsed log list, its
 * request type, the token's time to live, the time that token was obtained, and the token used.
 */
package com.galsario.remote.servicedesk;

public class SessionResult {
    public SupportSessionLogList2 lists;
    public int type;
    public long tokenTtl;
    public long startTime;
    public String token;

    public SessionResult(SupportSessionLogList2 lists, int type, long tokenTtl, long startTime, String token) {
        this.lists = lists;
        this.type = type;
        this.tokenTtl = tokenTtl;
        this.startTime = startTime;
        this.token = token;
    }
}
