package com.jalrotec.tac.roomDb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One notification channel as the user last set it: the channel's key (its push tag), its name
 * (the row's value) and whether it is on.
 */
@Entity(tableName = "notification_item")
public class NotificationItem {

    @PrimaryKey(autoGenerate = true)
    public int id;

    private String channel_key;
    private String channel_name;
    private boolean enabled;

    public NotificationItem(String channel_key, String channel_name) {
        this.channel_key = channel_key;
        this.channel_name = channel_name;
    }

    public String getChannel_key() {
        return channel_key;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
