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

/**
 * Dialog that saves a dash cam recording as one DashCamTripsData row. It reads the static distance
 * label of DashCamSpeedoMeter.
 */
public class RecordingDialog extends AppCompatDialogFragment {
    EditText enterTripName;
    TextView tvDate, recdistance, startTime, endTime, duration;
    Button save, cancel;
    String tripName;
    String formattedDate;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.recording_dailog, null);
        Date c = Calendar.getInstance().getTime();
        // The month text follows the device locale, and this text is what gets stored.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        formattedDate = df.format(c);
        enterTripName = view.findViewById(R.id.ed_enter_trip_name);
        tvDate = view.findViewById(R.id.tv_date);
        recdistance = view.findViewById(R.id.tv_distance);
        startTime = view.findViewById(R.id.tv_start_time);
        endTime = view.findViewById(R.id.tv_end_time);
        duration = view.findViewById(R.id.tv_duration);
        save = view.findViewById(R.id.btn_save);
        cancel = view.findViewById(R.id.btn_cancel);

        String mydata = DashCamSpeedoMeter.distance.getText().toString();
        StringBuilder sb = new StringBuilder(mydata);
        // Removes the first 9 characters of the label. With 9 or fewer characters the distance
        // becomes empty, since delete clamps its end.
        sb.delete(0, 9);
        recdistance.setText(sb);
        tvDate.setText(formattedDate);
        startTime.setText(SessionUtils.getCurrentTime(getActivity()));
        endTime.setText(SessionUtils.getEndTime(getActivity()));
        String t = diff(SessionUtils.getCurrentTime(getActivity()), SessionUtils.getEndTime(getActivity()));
        String[] p = t.split(":");
        int hour = Integer.parseInt(p[0]);
        int min = Integer.parseInt(p[1]);
        // p[0] is shown as "min" and p[1] as "s". "2:15" becomes 135 and shows "2min:15s", while
        // "0:30" shows "30s".
        int durat = (hour * 60) + min;
        if (durat < 60) {
            duration.setText(durat + "s");
        } else {
            duration.setText(hour + "min" + ":" + min + "s");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With CLEAR_TOP, an existing DigitalSpeedoMeterSettings in the task has the
                // activities above it finished instead of a second copy being stacked. Nothing is
                // saved.
                Intent i = new Intent(getActivity(), DigitalSpeedoMeterSettings.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tripName = enterTripName.getText().toString();
                // Whitespace-only names are accepted; only an empty field is refused.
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
     * For "10:25:30" to "10:27:45": h = 627-625-1 = 1 and m = 75, and the carry gives "2:15";
     * "10:59:30" to "11:00:30" gives "1:0". m stays between 1 and 119, so one carry is enough.
     */
    public String diff(String time1, String time2) {
        int start = removeColon(time1);
        int finish = removeColon(time2);
        int h, m;
        h = finish / 10000 * 60 + finish / 100 % 100 - (start / 10000 * 60 + start / 100 % 100) - 1;
        m = finish % 100 + (60 - start % 100);
        if (m >= 60) {
            h++;
            m -= 60;
        }
        // The times are on a 12-hour clock, so a trip past 12 o'clock, such as "12:59:30" to
        // "01:00:30", comes out 12 hours, 720 minutes, short.
        if (h < 0) {
            h += 720;
        }
        return h + ":" + m;
    }

    // Drops both colons and characters 6 to 8, then parses the remaining digits
    public int removeColon(String t) {
        // Inputs under 8 characters throw StringIndexOutOfBoundsException, and leftover non-digits
        // throw NumberFormatException.
        String hrs = t.substring(0, 2);
        String min = t.substring(3);
        String sec = hrs + min;
        String sce = sec.substring(0, 4);
        String langu = sec.substring(5);
        sce = sce.concat(langu);
        StringBuilder sb = new StringBuilder(sce);
        // For "10:25:30" nothing is removed, since the end is clamped, and 102530 is parsed.
        sb.delete(6, 9);
        int milisec = Integer.parseInt(sb.toString());
        return milisec;
    }

    /**
     * Save is turned off once tapped, so its one task inserts one row.
     */
    private void saveRecording() {
        class SaveRecordingData extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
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
                // Runs on the main thread after the insert and only closes the dialog, so the user
                // stays on the current screen.
                super.onPostExecute(aVoid);
                Toast.makeText(getActivity(), enterTripName.getText().toString() + " trip Save successfully", Toast.LENGTH_LONG).show();
                //finish saving
                dismiss();
            }
        }

        SaveRecordingData st = new SaveRecordingData();
        st.execute();
    }

}
