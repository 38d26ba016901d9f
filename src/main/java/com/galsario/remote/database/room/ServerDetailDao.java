/*
 * Combines the mac, connect-option and credential tables for one userId and uuid pair into a
 * single detail row. The row is returned once by getDetail, or as LiveData that re-runs when any
 * table the query reads changes. If none of the three tables holds the pair, no row comes back and
 * getDetail returns null.
 */
package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface ServerDetailDao {
    /**
     * Three UNION ALL branches together act like an outer join across the tables. The first starts
     * from t_server_mac and left-joins the other two, the second adds an options row that has no
     * mac row, and the third adds a credential row that has no options row. Columns from a table
     * with no matching row come back NULL, and when several rows result, only the first one read
     * becomes the returned object.
     */
    @Query(
            "SELECT m.userId, m.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_mac as m  LEFT JOIN t_server_connect_option as r USING(userId, uuid)  LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((m.userId=:userId AND m.uuid=:uuid))  UNION ALL  SELECT r.userId, r.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_connect_option as r  LEFT JOIN t_server_mac as m USING(userId, uuid)  LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((r.userId=:userId AND r.uuid=:uuid) AND m.userId IS NULL)  UNION ALL  SELECT c.userId, c.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_credential as c  LEFT JOIN t_server_mac as m USING(userId, uuid)  LEFT JOIN t_server_connect_option as r USING(userId, uuid) WHERE ((c.userId=:userId AND c.uuid=:uuid) AND r.userId IS NULL)  "
    )
    ServerCredentialRow getDetail(@NonNull String userId, @NonNull String uuid);

    /**
     * Uses the same SQL as getDetail; the LiveData emits null while none of the three tables holds
     * the pair.
     */
    @Query(
            "SELECT m.userId, m.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_mac as m  LEFT JOIN t_server_connect_option as r USING(userId, uuid)  LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((m.userId=:userId AND m.uuid=:uuid))  UNION ALL  SELECT r.userId, r.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_connect_option as r  LEFT JOIN t_server_mac as m USING(userId, uuid)  LEFT JOIN t_server_credential as c USING(userId, uuid) WHERE ((r.userId=:userId AND r.uuid=:uuid) AND m.userId IS NULL)  UNION ALL  SELECT c.userId, c.uuid, m.mac, r.resolution, r.pp_legacy, r.quic, c.osAcct, c.osDomain, c.osPwd, c.shaSecurityCode FROM t_server_credential as c  LEFT JOIN t_server_mac as m USING(userId, uuid)  LEFT JOIN t_server_connect_option as r USING(userId, uuid) WHERE ((c.userId=:userId AND c.uuid=:uuid) AND r.userId IS NULL)  "
    )
    LiveData<ServerCredentialRow> observeDetail(@NonNull String userId, @NonNull String uuid);
}
