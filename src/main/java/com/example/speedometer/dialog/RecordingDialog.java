/*
 * Builds a trip summary dialog from DashCamSpeedoMeter's static distance view and the start and
 * end times in SessionUtils and, when Save is tapped with a name, inserts one DashCamTripsData row
 * from the texts it shows. onCreateDialog fills the recording_dailog form and derives the duration
 * through removeColon and diff. The button listeners and the background task read the fields it
 * sets later. Cancel opens DigitalSpeedoMeterSettings, while a finished save only dismisses the
 * dialog.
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

import com.example.speedometer.DashCamSpeedoMeter;
import com.example.speedometer.DigitalSpeedoMeterSettings;
import com.example.speedometer.R;
import com.example.speedometer.database.DatabaseClient;
import com.example.speedometer.database.entities.DashCamTripsData;
import com.example.speedometer.utils.SessionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecordingDialog extends AppCompatDialogFragment {
    EditText enterTripName;
    TextView tvDate, recdistance, startTime, endTime, duration;
    Button save, cancel;
    String tripName;
    /**
     * Set once when the dialog is built, so the saved date is the day it opened, not the day Save
     * was tapped.
     */
    String formattedDate;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.recording_dailog, null);
        Date now = Calendar.getInstance().getTime();
        // Day, short month name and four-digit year, with the month name in the device's default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        formattedDate = df.format(now);
        enterTripName = view.findViewById(R.id.ed_enter_trip_name);
        tvDate = view.findViewById(R.id.tv_date);
        recdistance = view.findViewById(R.id.tv_distance);
        startTime = view.findViewById(R.id.tv_start_time);
        endTime = view.findViewById(R.id.tv_end_time);
        duration = view.findViewById(R.id.tv_duration);
        save = view.findViewById(R.id.btn_save);
        cancel = view.findViewById(R.id.btn_cancel);

        // DashCamSpeedoMeter.distance is static and must be assigned before this dialog opens, or
        // getText throws a NullPointerException.
        String distanceText = DashCamSpeedoMeter.distance.getText().toString();
        StringBuilder sb = new StringBuilder(distanceText);
        // Cuts the leading nine characters; delete clamps its end, so a text shorter than nine
        // becomes empty instead of throwing.
        sb.delete(0, 9);
        recdistance.setText(sb);
        tvDate.setText(formattedDate);
        startTime.setText(SessionUtils.getCurrentTime(getActivity()));
        endTime.setText(SessionUtils.getEndTime(getActivity()));
        // diff returns "minutes:seconds", which the lines below split and parse into two ints.
        String difference = diff(SessionUtils.getCurrentTime(getActivity()), SessionUtils.getEndTime(getActivity()));
        String[] parts = difference.split(":");
        int minutes = Integer.parseInt(parts[0]);
        int seconds = Integer.parseInt(parts[1]);
        // "2:15" becomes 135 and shows "2min:15s", while "0:30" shows "30s".
        int totalSeconds = (minutes * 60) + seconds;
        // Because diff has carried whole minutes out of the seconds, for input seconds from 0 to
        // 59 a total under 60 means minutes is 0.
        if (totalSeconds < 60) {
            duration.setText(totalSeconds + "s");
        } else {
            duration.setText(minutes + "min:" + seconds + "s");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DigitalSpeedoMeterSettings.class);
                // CLEAR_TOP finishes any activities above an existing DigitalSpeedoMeterSettings
                // in its task and brings it forward; with no instance there, a new one starts.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tripName = enterTripName.getText().toString();
                // An empty name shows a toast and leaves Save enabled so it can be tapped again.
                if (tripName != null && !tripName.isEmpty()) {
                    // One tap saves one row.
                    save.setEnabled(false);
                    saveRecording();
                } else {
                    Toast.makeText(getActivity(), "Please Enter Trip Name", Toast.LENGTH_LONG).show();

                }
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /**
     * The last two digits of each parsed time count as seconds, the hours and minutes as minutes.
     * For "10:25:30" to "10:27:45": minutes = 627-625-1 = 1 and seconds = 75, and the carry gives
     * "2:15"; "10:59:30" to "11:00:30" gives "1:0". seconds stays between 1 and 119, so one carry is
     * enough.
     */
    public String diff(String time1, String time2) {
        // "10:25:30" becomes 102530, so finish / 10000 gives 10 hours and finish / 100 % 100 gives
        // 25 minutes.
        int start = removeColon(time1);
        int finish = removeColon(time2);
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
        // "10:25:30" becomes "1025:30", then "1025" plus "30" gives "102530"; input under six
        // characters throws StringIndexOutOfBoundsException.
        String hours = t.substring(0, 2);
        String minutesAndSeconds = t.substring(3);
        String withoutFirstColon = hours + minutesAndSeconds;
        String digits = withoutFirstColon.substring(0, 4);
        String seconds = withoutFirstColon.substring(5);
        digits = digits.concat(seconds);
        StringBuilder sb = new StringBuilder(digits);
        // A bare "HH:MM:SS" leaves six characters and delete removes nothing; any non-digit left
        // over makes parseInt throw NumberFormatException.
        sb.delete(6, 9);
        return Integer.parseInt(sb.toString());
    }

    /**
     * Save is turned off once tapped, so its one task inserts one row.
     */
    private void saveRecording() {
        class SaveRecordingData extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                // The row stores the displayed texts, so distance is the trimmed text and duration
                // formatted text such as "2min:0s".
                DashCamTripsData dashCamTripsData = new DashCamTripsData(
                        enterTripName.getText().toString(),
                        formattedDate,
                        recdistance.getText().toString(),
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
                // onPostExecute runs on the main thread after the insert returns; the dialog then
                // just closes, and no activity is started.
                Toast.makeText(getActivity(), enterTripName.getText().toString() + " trip Save successfully", Toast.LENGTH_LONG).show();
                //finish saving
                dismiss();
            }
        }

        // execute runs doInBackground off the main thread, keeping the insert from blocking the
        // UI.
        new SaveRecordingData().execute();
    }

}
