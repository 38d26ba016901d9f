package com.galsario.remote.database.room;

import androidx.room.N_2;
import androidx.room.g0_2;
import androidx.room.g1_2;
import androidx.room.n_2;

import java.util.List;

@n_2
public interface MessageDao {

    @N_2(onConflict = 1)
    void insertAll(Message2... messages);

    @g1_2
    void update(Message2 message);

    /**
     * Unread messages come grouped by category in the fixed order 16, 1, 2, 4, 8. Within a group,
     * higher severity comes first, then older receiveTime, then lower id. Any other category value
     * is never returned.
     */
    @g0_2("SELECT * FROM (SELECT * FROM t_messages WHERE userId= :userId AND kind = :kind AND isRead = 0 " +
            "AND category = 16 ORDER BY severity DESC, receiveTime ASC, id ASC) " +
            "UNION ALL SELECT * FROM (SELECT * FROM t_messages " +
            "WHERE userId= :userId AND kind = :kind AND isRead = 0 AND category = 1 " +
            "ORDER BY severity DESC, receiveTime ASC, id ASC)" +
            "UNION ALL SELECT * FROM (SELECT * FROM t_messages " +
            "WHERE userId= :userId AND kind = :kind AND isRead = 0 AND category = 2 " +
            "ORDER BY severity DESC, receiveTime ASC, id ASC)" +
            "UNION ALL SELECT * FROM (SELECT * FROM t_messages " +
            "WHERE userId= :userId AND kind = :kind AND isRead = 0 AND category = 4 " +
            "ORDER BY severity DESC, receiveTime ASC, id ASC)" +
            "UNION ALL SELECT * FROM (SELECT * FROM t_messages WHERE userId= :userId AND kind = :kind AND isRead = 0 AND category = 8 " +
            "ORDER BY severity DESC, receiveTime ASC, id ASC)")
    List<Message2> findUnreadByKind(String userId, int kind);

    /**
     * The comparison is a strict <, so a message whose until equals expireTime is kept.
     * findUnexpired, which uses >=, still returns it.
     */
    @g0_2(" DELETE FROM t_messages WHERE userId = :userId AND until < :expireTime")
    void deleteExpired(String userId, long expireTime);

    @g0_2(" DELETE FROM t_messages WHERE userId = :userId")
    void deleteByUserId(String userId);

    @g0_2("SELECT * FROM t_messages WHERE userId = :userId AND category = 1 AND until >= :expireTime " +
            "ORDER BY receiveTime DESC")
    List<Message2> findUnexpired(String userId, long expireTime);

    /**
     * Messages with placement bit 0x01 set: unexpired category 1 first,
     * then other unexpired ones, then expired ones
     */
    @g0_2("SELECT * FROM (SELECT * FROM t_messages WHERE userId = :userId AND until >= :expireTime " +
            "AND placements & 0x01 != 0 AND category = 1 ORDER BY receiveTime DESC) " +
            "UNION ALL  " +
            "SELECT * FROM (SELECT * FROM t_messages WHERE userId = :userId AND until >= :expireTime " +
            "AND placements & 0x01 != 0 AND category != 1 ORDER BY receiveTime DESC ) " +
            "UNION ALL " +
            "SELECT * FROM (SELECT * FROM t_messages WHERE userId = :userId AND placements & 0x01 != 0 " +
            "AND until < :expireTime ORDER BY receiveTime DESC )")
    List<Message2> findByPlacement(String userId, long expireTime);

    @g0_2("SELECT * FROM t_messages WHERE userId = :userId AND `key` = :messageKey ")
    Message2 findByKey(String userId, int messageKey);

    @g0_2("DELETE FROM t_messages WHERE `key` = :key")
    void deleteByKey(int key);

    @g0_2("SELECT * FROM t_messages WHERE userId = :userId AND isRead = 0 " +
            "AND placements & 0x01 != 0")
    List<Message2> findUnreadByPlacement(String userId);

    @N_2(onConflict = 1)
    void insertPages(MessagePageEntity... pageEntities);

    @g0_2("SELECT * FROM t_messages_page WHERE userId = :userId AND message_key = :key")
    List<MessagePageEntity> findPagesByKey(String userId, int key);

    /**
     * Every listed field must be equal. With =, a NULL title, content or image never matches, so
     * such rows survive this delete.
     */
    @g0_2("DELETE FROM t_messages WHERE userId = :userId AND id = :id AND kind = :kind " +
            "AND category = :category AND title = :title AND content = :content " +
            "AND image = :image")
    void deleteByContent(String userId, int id, int kind, int category,
                         String title, String content, String image);

    /**
     * Unread messages whose category shares no bit with the mask are deleted. With mask 3,
     * category 2 is kept (2 & 3 = 2) and category 4 is deleted (4 & 3 = 0). A mask of 0 deletes
     * all of the user's unread messages.
     */
    @g0_2("DELETE FROM t_messages WHERE userId =:userId AND isRead=0 AND category & :category = 0")
    void deleteUnreadByCategoryMask(String userId, int category);
}
