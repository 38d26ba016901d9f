package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Transaction;

public final class ServerRecentTransactions {
    @Transaction
    public static void updateServer(ServerRecentDao serverRecentDao, @NonNull ServerRecent server) {
        if (server.sessionType == 10) {
            // Drop the record of the same server kept under session type 4
            serverRecentDao.deleteByKey(server.userId, server.uuid, 4);
        }
        // Overwrites any existing row that has the same userId, uuid and sessionType.
        serverRecentDao.insertOrReplace(server);
    }
}
