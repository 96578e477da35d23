/*
 * Settings screen that edits the analog meter's speed limit, unit and vehicle and then returns to
 * the landscape meter. Unit and vehicle choices are saved through SessionUtils as soon as they are
 * picked, while the speed limit is saved only by the toolbar's back button, which also navigates.
 * onCreate fills the field and spinners from the stored values before listeners are attached, so
 * the first selection callbacks store the same values again.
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

public class AnalogspeedoLanscape extends AppCompatActivity {
    AppCompatSpinner vehicleListSpinner;
    AppCompatSpinner unitSpeedSpinner;
    AppCompatSpinner displaySpinner;
    Toolbar toolbar;
    EditText edSpeedLimit;
    /**
     * Indexed together with vehiclesImages, each name labelling the drawable at the same position.
     */
    String[] vehicleNames = {"Bicycle","Bike","Car","Train"};
    String[] speedUnits = {"km/h","m/h","m/s","knots"};
    int[] vehiclesImages ={R.drawable.ic_bicycle,R.drawable.ic_motorbike,R.drawable.ic_car,R.drawable.ic_train};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analogspeedo_lanscape);

        edSpeedLimit = findViewById(R.id.ed_speed_limit_al);
        vehicleListSpinner = findViewById(R.id.vehicle_list_spinner_al);
        unitSpeedSpinner = findViewById(R.id.speed_unit_spinner_al);
        toolbar = findViewById(R.id.toolbar_al);
        toolbar.setNavigationIcon(R.drawable.ic_outline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AnalogspeedoLanscape.this,AnalogSpeedoMeterLandscape.class);
                // When a landscape meter already sits lower in this task, CLEAR_TOP removes the
                // screens above it, this one included, instead of leaving these settings
                // underneath.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String speedLimit = edSpeedLimit.getText().toString();
                // With empty input the user stays here, the toast is shown and the stored limit
                // is kept.
                if (speedLimit != null && !speedLimit.isEmpty()) {
                    SessionUtils.setSpeedLimitForAnalog(AnalogspeedoLanscape.this, speedLimit);
                    startActivity(intent);

                } else {
                    Toast toast = Toast.makeText(AnalogspeedoLanscape.this, "Please set speed limit", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        // A stored limit fills the field; when none is stored the toast asks for one right away.
        if (SessionUtils.getSpeedLimitForAnalog(this) != null) {
            edSpeedLimit.setText(SessionUtils.getSpeedLimitForAnalog(this));
        } else {
            Toast toast = Toast.makeText(this, "Please set speed limit", Toast.LENGTH_LONG);
            toast.show();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.custom_textview,speedUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A missing or unknown stored unit makes indexOf return -1, which Math.max raises to 0, so
        // the spinner opens on km/h.
        unitSpeedSpinner.setAdapter(adapter);
        // Opens on the saved unit, so the first selection callback keeps it.
        unitSpeedSpinner.setSelection(Math.max(0, Arrays.asList(speedUnits).indexOf(SessionUtils.getSpeedUnitForAnalog(this))));
        unitSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the speedUnits string, so the exact text, for example
                // "m/s", is what gets stored.
                String selectedSpeedUnit = adapterView.getItemAtPosition(i).toString();
                SessionUtils.setSpeedUnitForAnalog(AnalogspeedoLanscape.this, selectedSpeedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(this, vehiclesImages, vehicleNames);
        vehicleListSpinner.setAdapter(vehicleListAdapter);
        // Opens on the saved vehicle, so the first selection callback keeps it.
        for (int i = 0; i < vehiclesImages.length; i++) {
            // Compares drawable resource IDs; with no match the spinner stays on Bicycle and its
            // first callback saves that image.
            if (vehiclesImages[i] == SessionUtils.getVehicleImageNameForAnalog(this)) {
                vehicleListSpinner.setSelection(i);
            }
        }
        vehicleListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the resource ID, the same kind of value the restore loop above compares
                // against.
                int images = vehiclesImages[i];
                SessionUtils.setVehicleImageNameForAnalog(AnalogspeedoLanscape.this, images);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
