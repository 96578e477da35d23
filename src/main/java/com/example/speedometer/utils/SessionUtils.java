/*
 * Stores the speedometer's settings and time stamps in one SharedPreferences file named
 * "speedoMeter", with a static setter and getter pair per key. Every call fetches that file again
 * through the application context and stores it in the static pref field; each setter also makes a
 * new editor in the static editor field, so nothing carries over between calls and the methods can
 * be called in any order. Writes use apply(), which updates the in-memory copy at once and saves
 * to disk in the background, so a getter called right after a setter already sees the new value.
 * Digital and analog settings use separate keys, so changing one mode leaves the other untouched.
 */
package com.example.speedometer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SessionUtils {

    private Context context;

    /**
     * Reassigned on every call from the file named "speedoMeter", so it holds whatever the last
     * call fetched; no method reads it without assigning it first.
     */
    private static SharedPreferences pref;
    /**
     * Replaced by a new editor in each setter, so no pending edit from one setter is ever applied
     * by another.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Stores the digital unit under "UNIT_SPEED"; the value is saved as given, with no check
     * against any set of units.
     */
    public static void setSpeedUnitForDigital(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("UNIT_SPEED", value);
        editor.apply();
    }

    /**
     * Returns null until setSpeedUnitForDigital has run once, so callers must supply their own
     * default.
     */
    public static String getSpeedUnitForDigital(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("UNIT_SPEED", null);
    }

    /**
     * Reads the same "UNIT_SPEED" key as the Activity overload, for callers that hold only a
     * Context; no other key has a Context overload.
     */
    public static String getSpeedUnitForDigital(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("UNIT_SPEED", null);
    }

    /**
     * The limit is kept as a String, so any parsing to a number, and handling of text that is not
     * a number, is left to the caller.
     */
    public static void setSpeedLimitForDigital(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("SPEED_LIMIT", value);
        editor.apply();
    }

    public static String getSpeedLimitForDigital(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("SPEED_LIMIT", null);
    }

    /**
     * Stored with putInt, so it must be read back with getInt; getString on this key would throw
     * ClassCastException.
     */
    public static void setVehicleImageNameForDigital(Activity activity,int value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putInt("VEHICLE_IMAGE", value);
        editor.apply();
    }

    /**
     * Returns -1 when no image has been saved, e.g. on first launch; after
     * setVehicleImageNameForDigital(activity, 3) it returns 3.
     */
    public static int getVehicleImageNameForDigital(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getInt("VEHICLE_IMAGE", -1);
    }

    //analog

    public static void setSpeedUnitForAnalog(Activity activity,String value) {
        // Uses the "_A" suffix so the analog unit is kept apart from the digital "UNIT_SPEED"
        // value.
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("UNIT_SPEED_A", value);
        editor.apply();
    }

    public static String getSpeedUnitForAnalog(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("UNIT_SPEED_A", null);
    }




    /**
     * Kept under "SPEED_LIMIT_A", separate from the digital limit, so each mode can warn at its
     * own threshold.
     */
    public static void setSpeedLimitForAnalog(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("SPEED_LIMIT_A", value);
        editor.apply();
    }

    public static String getSpeedLimitForAnalog(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("SPEED_LIMIT_A", null);
    }

    public static void setVehicleImageNameForAnalog(Activity activity,int value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putInt("VEHICLE_IMAGE_A", value);
        editor.apply();
    }

    /**
     * Same -1 default as the digital getter, read from the separate "VEHICLE_IMAGE_A" key.
     */
    public static int getVehicleImageNameForAnalog(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getInt("VEHICLE_IMAGE_A", -1);
    }


    /**
     * Display choices are free-form strings; getDisplayForDigital returns null until this has been
     * called.
     */
    public static void setDisplayForDigital(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("Display", value);
        editor.apply();
    }

    public static String getDisplayForDigital(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("Display", null);
    }

    public static void setDisplayForAnalog(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("Display_A", value);
        editor.apply();
    }

    public static String getDisplayForAnalog(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("Display_A", null);
    }

    /**
     * "TIME" has no mode suffix, so it is a separate slot from "TIME_D", "TIME_AP" and "TIME_AL"
     * and never overwrites them.
     */
    public static void setCurrentTime(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("TIME", value);
        editor.apply();
    }

    public static String getCurrentTime(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("TIME", null);
    }

    /**
     * Writes "ENDTIME"; the digital and analog end times use the differently spelled keys
     * "End_Time", "End_Time_ap" and "End_Time_al".
     */
    public static void setEndTime(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("ENDTIME", value);
        editor.apply();
    }

    public static String getEndTime(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("ENDTIME", null);
    }

    /**
     * Time values are stored as opaque strings; their format is chosen by the caller and never
     * checked here.
     */
    public static void setCurrentTimeForDigital(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("TIME_D", value);
        editor.apply();
    }

    public static String getCurrentTimeForDigital(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("TIME_D", null);
    }

    /**
     * The key "End_Time" differs from "ENDTIME" only in case and underscore, and SharedPreferences
     * keys are case-sensitive, so the two are stored separately.
     */
    public static void setEndTimeForDigital(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("End_Time", value);
        editor.apply();
    }

    public static String getEndTimeForDigital(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("End_Time", null);
    }

    /**
     * The analog time is kept in two variants, "AP" and "AL", each with its own start and end
     * keys, so the two never share stored values.
     */
    public static void setCurrentTimeForAnalogP(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("TIME_AP", value);
        editor.apply();
    }

    public static String getCurrentTimeForAnalogP(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("TIME_AP", null);
    }

    /**
     * Pairs with setCurrentTimeForAnalogP; nothing here checks that the end time comes after the
     * start.
     */
    public static void setEndTimeForAnalogP(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("End_Time_ap", value);
        editor.apply();
    }

    public static String getEndTimeForAnalogP(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("End_Time_ap", null);
    }


    /**
     * Start time for the "AL" variant, independent of the "AP" pair above.
     */
    public static void setCurrentTimeForAnalogL(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("TIME_AL", value);
        editor.apply();
    }

    public static String getCurrentTimeForAnalogL(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("TIME_AL", null);
    }

    public static void setEndTimeForAnalogL(Activity activity,String value) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        editor = pref.edit();
        editor.putString("End_Time_al", value);
        editor.apply();
    }

    /**
     * Returns null when no end time has been stored under "End_Time_al".
     */
    public static String getEndTimeForAnalogL(Activity activity) {
        pref = activity.getApplicationContext().getSharedPreferences("speedoMeter", Constants.PRIVATE_MODE);
        return pref.getString("End_Time_al", null);
    }
}
