/*
 * Builds a summary dialog after a trip on the digital portrait speedometer and, when Save is
 * tapped with a name, inserts one DashCamTripsData row from the texts on the form. onCreateDialog
 * fills the form from that screen's static distance view and the Digital start and end times in
 * SessionUtils, and works out the duration with removeColon and diff. The listeners and the
 * background task read the fields set there later. Cancel just closes the dialog; a finished save
 * restarts MainActivity in a cleared task.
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

import com.example.speedometer.DigitalSpeedoMeterPortrait;
import com.example.speedometer.MainActivity;
import com.example.speedometer.R;
import com.example.speedometer.database.DatabaseClient;
import com.example.speedometer.database.entities.DashCamTripsData;
import com.example.speedometer.utils.SessionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DigitalPotraitDataDialog extends AppCompatDialogFragment {
    EditText enterTripName;
    TextView tvDate, distanceData, startTime, endTime, duration;
    Button save, cancel;
    String tripName;
    /**
     * Taken once in onCreateDialog, so the stored date is the day the dialog opened, whenever Save
     * is tapped.
     */
    String formattedDate;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.speedometerpotraitdata, null);

        Date now = Calendar.getInstance().getTime();
        // Day, short month name and four-digit year; the month name depends on the device's
        // default locale.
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

        // Reads the digital portrait screen's static distance view, which must be assigned before
        // this dialog opens; its text is shown whole.
        String distanceText = DigitalSpeedoMeterPortrait.distanceCoverd.getText().toString();
        if(distanceText!=null){
            distanceData.setText(distanceText);
        }else{
            distanceData.setText("");
        }

        tvDate.setText(formattedDate);
        startTime.setText(SessionUtils.getCurrentTimeForDigital(getActivity()));
        endTime.setText(SessionUtils.getEndTimeForDigital(getActivity()));
        // The Digital times from SessionUtils go through diff, whose "minutes:seconds" result is
        // split below.
        String difference = diff(SessionUtils.getCurrentTimeForDigital(getActivity()), SessionUtils.getEndTimeForDigital(getActivity()));
        String[] parts = difference.split(":");
        int minutes = Integer.parseInt(parts[0]);
        int seconds = Integer.parseInt(parts[1]);
        // "3:00" gives 180 and shows "3min:0s"; anything below 60 shows only the total, such as
        // "12s".
        int totalSeconds = (minutes * 60) + seconds;
        // diff carries whole minutes out of the seconds, so for input seconds from 0 to 59, this
        // branch is taken only when minutes is 0.
        if (totalSeconds < 60) {
            duration.setText(totalSeconds + "s");
        } else {
            duration.setText(minutes + "min:" + seconds + "s");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; nothing is saved and no activity is started.
                dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tripName = enterTripName.getText().toString();
                // An empty name gets a toast and leaves Save enabled for another try.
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
     * Splits each parsed value into its hours and minutes, counted in minutes, and its last two
     * digits as seconds. For "12:00:05" to "12:00:45": minutes = 720-720-1 = -1 and seconds = 45+55
     * = 100, and the carry gives "0:40"; "10:59:30" to "11:00:30" gives "1:0".
     */
    public String diff(String time1, String time2) {
        // Each time is parsed to an HHMMSS integer; "12:00:05" gives 120005, whose divisions give
        // 12 hours, 0 minutes and 5 seconds.
        int start = removeColon(time1);
        int finish = removeColon(time2);
        // The -1 borrows a minute so the seconds line can add 60 and stay positive.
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
        // "12:00:45" becomes "1200:45", then "1200" plus "45" gives "120045"; input under six
        // characters throws StringIndexOutOfBoundsException.
        String hours = t.substring(0, 2);
        String minutesAndSeconds = t.substring(3);
        String withoutFirstColon = hours + minutesAndSeconds;
        String digits = withoutFirstColon.substring(0, 4);
        String seconds = withoutFirstColon.substring(5);
        digits = digits.concat(seconds);
        StringBuilder sb = new StringBuilder(digits);
        // With a bare "HH:MM:SS" six characters remain and delete removes nothing; anything
        // non-numeric left makes parseInt throw NumberFormatException.
        sb.delete(6, 9);
        return Integer.parseInt(sb.toString());
    }

    /**
     * Runs a local AsyncTask that inserts the row off the main thread, then on the main thread
     * shows a toast and restarts MainActivity.
     */
    private void saveData() {
        class SaveRecordingData extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                // The row takes the texts as they are displayed, so duration is saved as formatted
                // text such as "1min:5s".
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
                // onPostExecute runs after the insert returns, so the toast follows the write.
                Toast.makeText(getActivity(), enterTripName.getText().toString() + " trip Save successfully", Toast.LENGTH_LONG).show();
                //finish saving
                Intent i = new Intent(getActivity(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK finishes the activities already in the task, so Back
                // does not return to the speedometer.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }

        new SaveRecordingData().execute();
    }

}
