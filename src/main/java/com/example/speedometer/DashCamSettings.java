/*
 * Settings screen for the digital dash-cam meter, storing its speed limit, unit and vehicle
 * through the digital SessionUtils setters rather than the analog ones. Unit and vehicle are saved
 * as soon as they are picked; the speed limit is saved only by the toolbar's back button, which
 * then returns to DashCamSpeedoMeter. onCreate restores all three from storage before attaching
 * listeners, so the first selection callbacks write back the values already held.
 */
package com.example.speedometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.example.speedometer.adapters.VehicleListAdapter;
import com.example.speedometer.utils.SessionUtils;

import java.util.Arrays;

public class DashCamSettings extends AppCompatActivity {
    AppCompatSpinner vehicleListSpinner;
    AppCompatSpinner unitSpeedSpinner;
    Toolbar toolbar;
    EditText edSpeedLimit;
    /**
     * Same order as vehiclesImages: the name at each index labels the drawable at that index.
     */
    String[] vehicleNames = {"Bicycle","Bike","Car","Train"};
    String[] speedUnits = {"km/h","m/h","m/s","knots"};
    int[] vehiclesImages ={R.drawable.ic_bicycle,R.drawable.ic_motorbike,R.drawable.ic_car,R.drawable.ic_train};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_cam_settings);

        edSpeedLimit = findViewById(R.id.tv_speed_limit);
        vehicleListSpinner = findViewById(R.id.vehicle_list_spinner);
        unitSpeedSpinner = findViewById(R.id.speed_unit_spinner);
        toolbar = findViewById(R.id.toolbar_dc);
        toolbar.setNavigationIcon(R.drawable.ic_outline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashCamSettings.this, DashCamSpeedoMeter.class);
                // With a DashCamSpeedoMeter already in this task, CLEAR_TOP removes the screens
                // above it, this one included, so settings screens do not pile up under the meter.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String speedLimit = edSpeedLimit.getText().toString();
                // Empty input keeps the user on this screen with a toast, and the stored digital
                // limit as it was.
                if (speedLimit != null && !speedLimit.isEmpty()) {
                    SessionUtils.setSpeedLimitForDigital(DashCamSettings.this, speedLimit);
                    startActivity(intent);

                } else {
                    Toast toast = Toast.makeText(DashCamSettings.this, "Please set speed limit", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        // Restores the stored digital limit; with none stored, a toast asks for one at once.
        if (SessionUtils.getSpeedLimitForDigital(this) != null) {
            edSpeedLimit.setText(SessionUtils.getSpeedLimitForDigital(this));
        }else {
            Toast toast = Toast.makeText(this, "Please set speed limit", Toast.LENGTH_LONG);
            toast.show();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.custom_textview,speedUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A missing or unknown stored unit makes indexOf return -1, which Math.max lifts to 0,
        // opening the spinner on km/h.
        unitSpeedSpinner.setAdapter(adapter);
        // Opens on the saved unit, so the first selection callback keeps it.
        unitSpeedSpinner.setSelection(Math.max(0, Arrays.asList(speedUnits).indexOf(SessionUtils.getSpeedUnitForDigital(this))));
        unitSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The stored value is the exact label text, for example "knots", as listed in
                // speedUnits.
                String selectedSpeedUnit = adapterView.getItemAtPosition(i).toString();
                SessionUtils.setSpeedUnitForDigital(DashCamSettings.this, selectedSpeedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(this, vehiclesImages, vehicleNames);
        vehicleListSpinner.setAdapter(vehicleListAdapter);
        // Opens on the saved vehicle, so the first selection callback keeps it.
        for (int i = 0; i < vehiclesImages.length; i++) {
            // Matches stored drawable IDs; if none match, the spinner stays on Bicycle and its
            // first callback stores that image.
            if (vehiclesImages[i] == SessionUtils.getVehicleImageNameForDigital(this)) {
                vehicleListSpinner.setSelection(i);
            }
        }
        vehicleListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the resource ID, the value the restore loop above compares against.
                int images = vehiclesImages[i];
                SessionUtils.setVehicleImageNameForDigital(DashCamSettings.this, images);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
