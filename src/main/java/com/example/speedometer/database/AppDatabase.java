/*
 * The Room database with two tables, snapshots and trips, each reached through an insert-only DAO.
 */
package com.example.speedometer.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.example.speedometer.database.entities.DashCamTripsData;
import com.example.speedometer.database.entities.SnapshotsData;

/**
 * Changing either entity's fields requires raising this version, together with a migration for
 * existing installs.
 */
@Database(entities = {SnapshotsData.class, DashCamTripsData.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract SnapshotsDao snapshotsDao();

    public abstract DashCamTripsDataDao dashcamTripsDataDao();
}
