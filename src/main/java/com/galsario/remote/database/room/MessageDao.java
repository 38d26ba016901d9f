/*
 * Declares the Room queries over the t_messages table and its t_messages_page companion, nearly
 * all scoped by userId. Several reads build one ordered list by chaining separately ordered
 * subqueries with UNION ALL, so the result comes out group by group. Expiry is decided by
 * comparing the row's until column with a time the caller passes in. Unread status is the isRead =
 * 0 test, and category and placements are treated as bit fields in the mask queries.
 */
package com.galsario.remote.database.room;

import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import androidx.room.Dao;

import java.util.List;

@Dao
public interface MessageDao {

    @Insert(onConflict = 1)
    void insertAll(MessageEntity... messages);

    @Update
    void update(MessageEntity message);

    /**
     * Returns unread rows of one kind in category groups, ordered 16, then 1, 2, 4 and 8. Within
     * each group the order is highest severity first, then oldest receiveTime, then id. A row
     * whose category is none of these five values is never returned, even if it is unread.
     */
    @Query("SELECT * FROM (SELECT * FROM t_messages WHERE userId= :userId AND kind = :kind AND isRead = 0 " +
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
    List<MessageEntity> findUnreadByKind(String userId, int kind);

    /**
     * The test is a strict less-than, so a row whose until equals expireTime is kept.
     * findUnexpired uses >= with the same value, so each row is either deleted here or still
     * matched there.
     */
    @Query(" DELETE FROM t_messages WHERE userId = :userId AND until < :expireTime")
    void deleteExpired(String userId, long expireTime);

    @Query(" DELETE FROM t_messages WHERE userId = :userId")
    void deleteByUserId(String userId);

    /**
     * Only category 1 rows are returned, newest receiveTime first; unexpired rows of other
     * categories are left out.
     */
    @Query("SELECT * FROM t_messages WHERE userId = :userId AND category = 1 AND until >= :expireTime " +
            "ORDER BY receiveTime DESC")
    List<MessageEntity> findUnexpired(String userId, long expireTime);

    /**
     * Messages with placement bit 0x01 set: unexpired category 1 first,
     * then other unexpired ones, then expired ones
     */
    @Query("SELECT * FROM (SELECT * FROM t_messages WHERE userId = :userId AND until >= :expireTime " +
            "AND placements & 0x01 != 0 AND category = 1 ORDER BY receiveTime DESC) " +
            "UNION ALL  " +
            "SELECT * FROM (SELECT * FROM t_messages WHERE userId = :userId AND until >= :expireTime " +
            "AND placements & 0x01 != 0 AND category != 1 ORDER BY receiveTime DESC ) " +
            "UNION ALL " +
            "SELECT * FROM (SELECT * FROM t_messages WHERE userId = :userId AND placements & 0x01 != 0 " +
            "AND until < :expireTime ORDER BY receiveTime DESC )")
    List<MessageEntity> findByPlacement(String userId, long expireTime);

    /**
     * Room hands back the first matching row, or null when the user has no message with this key.
     */
    @Query("SELECT * FROM t_messages WHERE userId = :userId AND `key` = :messageKey ")
    MessageEntity findByKey(String userId, int messageKey);

    /**
     * Unlike the other deletes, there is no userId filter here, so the key is removed for every
     * user that has it.
     */
    @Query("DELETE FROM t_messages WHERE `key` = :key")
    void deleteByKey(int key);

    /**
     * There is no expiry test and no ORDER BY here, so expired rows are included and their order
     * is whatever SQLite yields.
     */
    @Query("SELECT * FROM t_messages WHERE userId = :userId AND isRead = 0 " +
            "AND placements & 0x01 != 0")
    List<MessageEntity> findUnreadByPlacement(String userId);

    @Insert(onConflict = 1)
    void insertPages(MessagePageEntity... pageEntities);

    @Query("SELECT * FROM t_messages_page WHERE userId = :userId AND message_key = :key")
    List<MessagePageEntity> findPagesByKey(String userId, int key);

    /**
     * Every listed column must match. A null title, content or image compares as SQL NULL, which
     * never equals anything, so such a call deletes nothing.
     */
    @Query("DELETE FROM t_messages WHERE userId = :userId AND id = :id AND kind = :kind " +
            "AND category = :category AND title = :title AND content = :content " +
            "AND image = :image")
    void deleteByContent(String userId, int id, int kind, int category,
                         String title, String content, String image);

    /**
     * Deletes unread rows whose category shares no bit with the mask. With mask 3 (1|2), an unread
     * category 4 row is deleted and an unread category 1 row is kept. Read rows are never touched,
     * and a mask of 0 deletes all of the user's unread rows.
     */
    @Query("DELETE FROM t_messages WHERE userId =:userId AND isRead=0 AND category & :category = 0")
    void deleteUnreadByCategoryMask(String userId, int category);
}
