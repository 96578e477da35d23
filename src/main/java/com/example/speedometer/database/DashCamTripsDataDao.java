/*
 * Room writes trips through this interface; it can only insert them.
 */
package com.example.speedometer.database;

import androidx.room.Dao;
import androidx.room.Insert;

import com.example.speedometer.database.entities.DashCamTripsData;

@Dao
public interface DashCamTripsDataDao {
    @Insert
    void insert(DashCamTripsData dashCamTripsData);
}
