/*
 * Collects the digital meter's speed limit, unit, vehicle and display orientation, saving each one
 * as soon as it changes. On creation it requests location permission, registers itself as the ad
 * callback and preloads an interstitial. Each spinner is first set to its saved value, and its
 * listener then writes every later choice. Start saves the typed limit, and a non-empty limit
 * triggers the ad. onAdClosed then reads the saved display and opens the landscape or portrait
 * meter, so every setting must be saved before the ad closes.
 */
package com.example.speedometer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.example.speedometer.adapters.VehicleListAdapter;
import com.example.speedometer.utils.SessionUtils;

import java.util.Arrays;

/**
 * Digital settings screen, the digital twin of AnalogSpeedoMeterSettings: it writes the Digital
 * session keys, which DigitalSpeedoMeterPortrait and DashCamSpeedoMeter read. Moving on to the
 * meter only happens through the AdCallback.
 */
public class DigitalSpeedoMeterSettings extends AppCompatActivity implements AddsManager.AdCallback {
    AppCompatSpinner vehicleListSpinner;
    AppCompatSpinner unitSpeedSpinner;
    AppCompatSpinner displaySpinner;
    Toolbar toolbar;
    EditText edSpeedLimit;
    Button start;
    /**
     * This array and vehiclesImages are parallel: index i names the vehicle whose drawable is
     * vehiclesImages[i].
     */
    String[] vehicleNames = {"Bicycle", "Bike", "Car", "Train"};
    String[] speedUnits = {"km/h", "m/h", "m/s", "knots"};
    String[] display = {"LandScape", "Portrait"};
    int[] vehiclesImages = {R.drawable.ic_bicycle, R.drawable.ic_motorbike, R.drawable.ic_car, R.drawable.ic_train};
    /**
     * The request code sent with the location permission request.
     */
    private final static int RequestPermissionCode = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog_potrait);
        isLocationPermissionGranted();

        // The callback must be registered before the ad can close; otherwise onAdClosed would
        // never reach this screen.
        AddsManager.Instance().setCallbackListener(this);
        AddsManager.Instance().loadInterstitial();

        edSpeedLimit = findViewById(R.id.ed_speed_limit_ap);
        vehicleListSpinner = findViewById(R.id.vehicle_list_spinner_ap);
        unitSpeedSpinner = findViewById(R.id.speed_unit_spinner_ap);
        displaySpinner = findViewById(R.id.display_sp);
        start = findViewById(R.id.btn_start_ap);
        toolbar = findViewById(R.id.toolbar_al);
        toolbar.setNavigationIcon(R.drawable.ic_outline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DigitalSpeedoMeterSettings.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task before opening the home screen, so
                // Back from home does not return to these settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String speedLimit = edSpeedLimit.getText().toString();
                // The limit is saved before the empty check, so an empty entry is stored as well;
                // only the ad and the move to the meter depend on it being non-empty.
                SessionUtils.setSpeedLimitForDigital(DigitalSpeedoMeterSettings.this, speedLimit);
                if (!speedLimit.isEmpty()) {
                    // The next screen is opened once the ad is closed
                    AddsManager.Instance().showInterstitial();
                } else {
                    Toast.makeText(DigitalSpeedoMeterSettings.this, "Please set speed limit", Toast.LENGTH_LONG).show();
                }
            }
        });
        // A saved limit fills the field; with none saved, a toast asks for one at once.
        if (SessionUtils.getSpeedLimitForDigital(this) != null) {
            edSpeedLimit.setText(SessionUtils.getSpeedLimitForDigital(this));
        } else {
            Toast.makeText(this, "Please set speed limit", Toast.LENGTH_LONG).show();
        }
        // The saved unit is found by its position in speedUnits. indexOf gives -1 for a missing or
        // unknown unit, and Math.max turns that into 0, so the spinner falls back to km/h.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_textview, speedUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpeedSpinner.setAdapter(adapter);
        // The spinners open on the saved choices, so their first selection callbacks keep them.
        unitSpeedSpinner.setSelection(Math.max(0, Arrays.asList(speedUnits).indexOf(SessionUtils.getSpeedUnitForDigital(this))));
        unitSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The stored unit is the row text itself, such as "m/s", which the meters compare
                // against with contentEquals.
                SessionUtils.setSpeedUnitForDigital(DigitalSpeedoMeterSettings.this, adapterView.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The loop selects the row whose drawable id equals the saved one; if none matches, the
        // spinner stays on the first row, Bicycle.
        vehicleListSpinner.setAdapter(new VehicleListAdapter(this, vehiclesImages, vehicleNames));
        for (int i = 0; i < vehiclesImages.length; i++) {
            if (vehiclesImages[i] == SessionUtils.getVehicleImageNameForDigital(this)) {
                vehicleListSpinner.setSelection(i);
            }
        }
        vehicleListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the drawable resource id, not the vehicle name.
                SessionUtils.setVehicleImageNameForDigital(DigitalSpeedoMeterSettings.this, vehiclesImages[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> displayAdapter = new ArrayAdapter<>(this, R.layout.custom_textview, display);
        displayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displaySpinner.setAdapter(displayAdapter);
        // As with the unit, an unmatched or missing display gives -1, which becomes row 0,
        // "LandScape".
        displaySpinner.setSelection(Math.max(0, Arrays.asList(display).indexOf(SessionUtils.getDisplayForDigital(this))));
        displaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The stored text must be exactly "LandScape" for onAdClosed to choose the dash
                // cam.
                SessionUtils.setDisplayForDigital(DigitalSpeedoMeterSettings.this, adapterView.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Asks for fine location, which LocationService needs, first saying why in a toast when the
     * user has refused it before. Returns whether it is granted already.
     */
    public boolean isLocationPermissionGranted() {
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (showRationale) {
            Toast.makeText(this, "Location lets the meter measure your speed and distance", Toast.LENGTH_LONG).show();
        }
        // The request is made even when the permission is already granted; the system answers it
        // without the user's input.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RequestPermissionCode);
        // The request above is asynchronous, so this reports the state before the user has
        // answered.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * "LandScape" opens the dash cam and keeps this screen on the back stack; any other display
     * opens the portrait meter and finishes this screen.
     */
    @Override
    public void onAdClosed() {
        // The saved display is read at the moment the ad closes, so the latest spinner choice
        // decides which meter opens.
        if (SessionUtils.getDisplayForDigital(this).contentEquals("LandScape")) {
            startActivity(new Intent(this, DashCamSpeedoMeter.class));
        } else {
            startActivity(new Intent(this, DigitalSpeedoMeterPortrait.class));
            finish();
        }
    }
}
