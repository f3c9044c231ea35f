/*
 * Gives Room access to the notification_item table. Callers can read every row, look one up by
 * channel name, switch a channel on or off by name, or replace the stored list by deleting all
 * rows and inserting new ones.
 */
package com.jalrotec.tac.roomDb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * The stored channels; rows are looked up and updated by channel name.
 */
@Dao
public interface NotificationItemDao {

    @Query("SELECT * FROM notification_item")
    List<NotificationItem> getAll();

    @Query("DELETE FROM notification_item")
    void deleteAll();

    /**
     * Each new item gets a generated id. Inserting without calling deleteAll first adds rows
     * alongside the old ones rather than replacing them.
     */
    @Insert
    void insertAll(List<NotificationItem> items);

    /**
     * Returns the first row with this name, or null when no row matches.
     */
    @Query("SELECT * FROM notification_item WHERE channel_name = :channelName LIMIT 1")
    NotificationItem getItem(String channelName);

    /**
     * Changes every row with this name, not just one. When no row matches, the table is left
     * unchanged.
     */
    @Query("UPDATE notification_item SET enabled = :enabled WHERE channel_name = :channelName")
    void updateItem(String channelName, boolean enabled);
}
