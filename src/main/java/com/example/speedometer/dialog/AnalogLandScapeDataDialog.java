/*
 * Builds a summary dialog after a trip on the landscape analog speedometer and, when Save is
 * tapped with a trip name, inserts one DashCamTripsData row from the texts on the form.
 * onCreateDialog fills the form from that screen's static distance view and the AnalogL start and
 * end times in SessionUtils, and turns the two times into a duration through removeColon and diff.
 * The button listeners and the background task read the views and date it stores in fields, so
 * they depend on onCreateDialog having run. Cancel and a finished save both start MainActivity in
 * a cleared task.
 */
package com.example.speedometer.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.example.speedometer.AnalogSpeedoMeterLandscape;
import com.example.speedometer.MainActivity;
import com.example.speedometer.R;
import com.example.speedometer.database.DatabaseClient;
import com.example.speedometer.database.entities.DashCamTripsData;
import com.example.speedometer.utils.SessionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AnalogLandScapeDataDialog extends AppCompatDialogFragment {
    EditText enterTripName;
    TextView tvDate, distanceData, startTime, endTime, duration;
    Button save, cancel;
    String tripName;
    /**
     * Set once in onCreateDialog and stored unchanged by the save task, so the row carries the day
     * the dialog was built, not the day Save was tapped.
     */
    String formattedDate;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.speedometerpotraitdata, null);
        Date now = Calendar.getInstance().getTime();
        // Day, short month name and four-digit year; the month name follows the device's default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        formattedDate = df.format(now);
        enterTripName = view.findViewById(R.id.enter_trip_name);
        tvDate = view.findViewById(R.id.tv_date_p);
        distanceData = view.findViewById(R.id.tv_distance_p);
        startTime = view.findViewById(R.id.tv_start_time_p);
        endTime = view.findViewById(R.id.tv_end_time_p);
        duration = view.findViewById(R.id.tv_duration_t);
        save = view.findViewById(R.id.btn_save);
        cancel = view.findViewById(R.id.btn_cancel);

        // A static view of the landscape speedometer screen; it must have been assigned before
        // this dialog opens, or getText throws a NullPointerException.
        String distanceText = AnalogSpeedoMeterLandscape.distance.getText().toString();
        StringBuilder sb = new StringBuilder(distanceText);
        // Removes the leading nine characters before showing the rest; delete clamps its end to
        // the length, so a shorter text becomes empty rather than throwing.
        sb.delete(0, 9);
        distanceData.setText(sb);
        tvDate.setText(formattedDate);
        startTime.setText(SessionUtils.getCurrentTimeForAnalogL(getActivity()));
        endTime.setText(SessionUtils.getEndTimeForAnalogL(getActivity()));
        String difference = diff(SessionUtils.getCurrentTimeForAnalogL(getActivity()), SessionUtils.getEndTimeForAnalogL(getActivity()));
        String[] parts = difference.split(":");
        int minutes = Integer.parseInt(parts[0]);
        int seconds = Integer.parseInt(parts[1]);
        // "2:15" gives 2*60+15 = 135 and shows "2min:15s", while "0:40" gives 40 and shows only
        // "40s".
        int totalSeconds = (minutes * 60) + seconds;
        // diff has already carried whole minutes out of the seconds, so for times whose seconds
        // run 0 to 59, this branch means minutes is 0.
        if (totalSeconds < 60) {
            duration.setText(totalSeconds + "s");
        } else {
            duration.setText(minutes + "min:" + seconds + "s");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK finishes every activity already in the task
                // MainActivity joins, so Back cannot lead to the speedometer screen afterwards.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tripName = enterTripName.getText().toString();
                // An empty box gives an empty string, which isEmpty rejects; Save then stays
                // enabled so a name can be typed and Save tapped again.
                if (tripName != null && !tripName.isEmpty()) {
                    // One tap saves one row.
                    save.setEnabled(false);
                    saveData();
                } else {
                    Toast.makeText(getActivity(), "Please Enter Trip Name", Toast.LENGTH_LONG).show();

                }
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /**
     * Treats the last two digits from removeColon as seconds and the digits before them as hours
     * and minutes, counted in minutes. For "10:25:30" to "10:27:45": minutes = 627-625-1 = 1 and
     * seconds = 45+(60-30) = 75, and the carry gives "2:15"; "10:59:30" to "11:00:30" gives "1:0".
     * With seconds from 0 to 59 in each time, seconds stays between 1 and 119, so one carry is
     * enough.
     */
    public String diff(String time1, String time2) {
        // Each time becomes an HHMMSS number, such as 102530 for "10:25:30", which the divisions
        // below split into hours, minutes and seconds.
        int start = removeColon(time1);
        int finish = removeColon(time2);
        // The trailing -1 borrows a minute so the seconds line can add 60 without going negative.
        int minutes = finish / 10000 * 60 + finish / 100 % 100 - (start / 10000 * 60 + start / 100 % 100) - 1;
        int seconds = finish % 100 + (60 - start % 100);
        if (seconds >= 60) {
            minutes++;
            seconds -= 60;
        }
        // The times are on a 12-hour clock, so a trip past 12 o'clock, such as "12:59:30" to
        // "01:00:30", comes out 12 hours, 720 minutes, short.
        if (minutes < 0) {
            minutes += 720;
        }
        return minutes + ":" + seconds;
    }

    // Drops both colons and characters 6 to 8, then parses the remaining digits
    public int removeColon(String t) {
        // "10:25:30" becomes "1025:30" here, then "1025" plus "30" gives "102530"; input shorter
        // than six characters makes a substring call throw StringIndexOutOfBoundsException.
        String hours = t.substring(0, 2);
        String minutesAndSeconds = t.substring(3);
        String withoutFirstColon = hours + minutesAndSeconds;
        String digits = withoutFirstColon.substring(0, 4);
        String seconds = withoutFirstColon.substring(5);
        digits = digits.concat(seconds);
        StringBuilder sb = new StringBuilder(digits);
        // For a bare "HH:MM:SS" the text is six digits and start equals the length, so nothing is
        // removed; any non-digit left afterwards makes parseInt throw NumberFormatException.
        sb.delete(6, 9);
        return Integer.parseInt(sb.toString());
    }

    /**
     * Save is turned off once tapped, so its one task inserts one row.
     */
    private void saveData() {
        class SaveRecordingData extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                // The row keeps the strings as displayed, so duration is stored as formatted text
                // such as "3min:5s" and distance as the trimmed text.
                DashCamTripsData dashCamTripsData = new DashCamTripsData(
                        enterTripName.getText().toString(),
                        formattedDate,
                        distanceData.getText().toString(),
                        startTime.getText().toString(),
                        endTime.getText().toString(),
                        duration.getText().toString());


                //adding to database
                DatabaseClient.getInstance(getActivity()).getAppDatabase()
                        .dashcamTripsDataDao()
                        .insert(dashCamTripsData);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread once the insert has returned, so the toast
                // and restart come after the row is written.
                Toast.makeText(getActivity(), enterTripName.getText().toString() + " trip Save successfully", Toast.LENGTH_LONG).show();
                //finish saving
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }

        new SaveRecordingData().execute();
    }

}
