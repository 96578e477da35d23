package com.example.speedometer.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved snapshot: the path of its JPEG.
 */
@Entity
public class SnapshotsData {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String path;

    public void setPath(String path) {
        this.path = path;
    }
}
