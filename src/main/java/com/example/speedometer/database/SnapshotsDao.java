/*
 * Room stores snapshot paths through this interface; it can only insert them.
 */
package com.example.speedometer.database;

import androidx.room.Dao;
import androidx.room.Insert;

import com.example.speedometer.database.entities.SnapshotsData;

@Dao
public interface SnapshotsDao {
    @Insert
    void insert(SnapshotsData snapshotsData);
}
