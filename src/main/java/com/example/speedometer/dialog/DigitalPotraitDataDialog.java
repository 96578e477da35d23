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

/**
 * Dialog that shows the finished digital portrait trip and saves it as one DashCamTripsData row.
 * It reads the static distanceCoverd label of DigitalSpeedoMeterPortrait.
 */
public class DigitalPotraitDataDialog extends AppCompatDialogFragment {
    EditText enterTripName;
    TextView tvDate, distanceData, startTime, endTime, duration;
    Button save, cancel;
    String tripName;
    String formattedDate;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.speedometerpotraitdata, null);

        Date c = Calendar.getInstance().getTime();
        // The month abbreviation depends on the device locale, and this exact text is stored.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        formattedDate = df.format(c);
        enterTripName = view.findViewById(R.id.enter_trip_name);
        tvDate = view.findViewById(R.id.tv_date_p);
        distanceData = view.findViewById(R.id.tv_distance_p);
        startTime = view.findViewById(R.id.tv_start_time_p);
        endTime = view.findViewById(R.id.tv_end_time_p);
        duration = view.findViewById(R.id.tv_duration_t);
        save = view.findViewById(R.id.btn_save);
        cancel = view.findViewById(R.id.btn_cancel);

        // Takes the label text whole, without the 9-character trim used by the landscape and
        // recording dialogs.
        String mydata = DigitalSpeedoMeterPortrait.distanceCoverd.getText().toString();
        if(mydata!=null){
            distanceData.setText(mydata);
        }else{
            distanceData.setText("");
        }

        tvDate.setText(formattedDate);
        startTime.setText(SessionUtils.getCurrentForDigital(getActivity()));
        endTime.setText(SessionUtils.getEndTimeForDigital(getActivity()));
        String t = diff(SessionUtils.getCurrentForDigital(getActivity()), SessionUtils.getEndTimeForDigital(getActivity()));
        String[] p = t.split(":");
        int hour = Integer.parseInt(p[0]);
        int min = Integer.parseInt(p[1]);
        // p[0] carries the "min" label and p[1] the "s" label. "3:00" gives 180 and shows
        // "3min:0s"; anything below 60 shows only the total, such as "12s".
        int durat = (hour * 60) + min;
        if (durat < 60) {
            duration.setText(durat + "s");
        } else {
            duration.setText(hour + "min" + ":" + min + "s");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog only; nothing is saved and the screen beneath stays.
                dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tripName = enterTripName.getText().toString();
                // Refuses only an empty field, so whitespace-only names are saved.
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
     * digits as seconds. For "12:00:05" to "12:00:45": h = 720-720-1 = -1 and m = 45+55 = 100, and
     * the carry gives "0:40"; "10:59:30" to "11:00:30" gives "1:0".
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
        // Needs at least 8 characters or a StringIndexOutOfBoundsException is thrown; any
        // non-digit left at the end makes parseInt throw.
        String hrs = t.substring(0, 2);
        String min = t.substring(3);
        String sec = hrs + min;
        String sce = sec.substring(0, 4);
        String langu = sec.substring(5);
        sce = sce.concat(langu);
        StringBuilder sb = new StringBuilder(sce);
        // The end index past the length is clamped, so an 8-character input keeps all six digits.
        sb.delete(6, 9);
        int milisec = Integer.parseInt(sb.toString());
        return milisec;
    }

    private void saveData() {
        class SaveRecordingData extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                // The saved row holds the formatted texts of the labels, not numeric values.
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
                // Runs on the main thread once the insert has returned; the task is then cleared
                // so MainActivity is the only screen.
                Toast.makeText(getActivity(), enterTripName.getText().toString() + " trip Save successfully", Toast.LENGTH_LONG).show();
                //finish saving
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }

        SaveRecordingData st = new SaveRecordingData();
        st.execute();
    }

}
