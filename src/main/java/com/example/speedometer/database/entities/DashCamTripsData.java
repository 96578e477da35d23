/*
 * A Room row for one trip. All values are kept as display strings, so nothing here is parsed or
 * computed.
 */
package com.example.speedometer.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved trip, with the texts its dialog showed.
 */
@Entity
public class DashCamTripsData {
    /**
     * Left at 0 when built with the constructor; Room treats 0 as unset and assigns the next id on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    public String date;
    public String distance;
    public String startTime;
    public String endTime;
    public String duration;

    public DashCamTripsData(String name, String date, String distance, String startTime, String endTime, String duration) {
        this.name = name;
        this.date = date;
        this.distance = distance;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }
}
