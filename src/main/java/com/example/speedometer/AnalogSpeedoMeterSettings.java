/*
 * Settings screen for the analog meter: it stores the speed limit, speed unit, vehicle image and
 * display orientation through SessionUtils and then opens the matching meter screen. onCreate asks
 * for location, registers this activity as the ad callback and preloads an interstitial, then
 * fills each field from the stored values before attaching listeners that save every new choice at
 * once. Pressing start saves the limit and, when it isn't empty, shows the ad; onAdClosed then
 * picks the landscape or portrait meter from the stored display choice.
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

public class AnalogSpeedoMeterSettings extends AppCompatActivity implements AddsManager.AdCallback {
    AppCompatSpinner vehicleListSpinner;
    AppCompatSpinner unitSpeedSpinner;
    AppCompatSpinner displaySpinner;
    Toolbar toolbar;
    EditText edSpeedLimit;
    Button start;
    /**
     * Parallel to vehiclesImages: the name at index i labels the drawable at the same index in the
     * vehicle spinner.
     */
    String[] vehicleNames = {"Bicycle", "Bike", "Car", "Train"};
    String[] speedUnits = {"km/h", "m/h", "m/s", "knots"};
    /**
     * startNextActivity compares the stored choice with "LandScape" exactly, so the spelling of
     * that entry must stay in step with it.
     */
    String[] display = {"LandScape", "Portrait"};
    int[] vehiclesImages = {R.drawable.ic_bicycle, R.drawable.ic_motorbike, R.drawable.ic_car, R.drawable.ic_train};
    private final static int RequestPermissionCode = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog_potrait);
        isLocationPermissionGranted();

        // Registering before loading means that closing this ad, or pressing start with no ad
        // ready, reaches this activity's onAdClosed.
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
                Intent intent = new Intent(AnalogSpeedoMeterSettings.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops the current back stack, so MainActivity becomes
                // the root of a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String speedLimit = edSpeedLimit.getText().toString();
                // The text is saved before the empty check, so an empty entry also replaces the
                // stored limit.
                SessionUtils.setSpeedLimitForAnalog(AnalogSpeedoMeterSettings.this, speedLimit);
                if (!speedLimit.isEmpty()) {
                    // The next screen is opened once the ad is closed
                    AddsManager.Instance().showInterstitial();

                } else {
                    Toast toast = Toast.makeText(AnalogSpeedoMeterSettings.this, "Please set speed limit", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
        if (SessionUtils.getSpeedLimitForAnalog(this) != null) {
            edSpeedLimit.setText(SessionUtils.getSpeedLimitForAnalog(this));
        } else {
            Toast toast = Toast.makeText(this, "Please set speed limit", Toast.LENGTH_LONG);
            toast.show();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_textview, speedUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // When the stored unit is missing or unknown, indexOf gives -1 and Math.max turns that
        // into 0, so the spinner below falls back to km/h.
        unitSpeedSpinner.setAdapter(adapter);
        // The spinners open on the saved choices, so their first selection callbacks keep them.
        unitSpeedSpinner.setSelection(Math.max(0, Arrays.asList(speedUnits).indexOf(SessionUtils.getSpeedUnitForAnalog(this))));
        unitSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedSpeedUnit = adapterView.getItemAtPosition(i).toString();
                SessionUtils.setSpeedUnitForAnalog(AnalogSpeedoMeterSettings.this, selectedSpeedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(this, vehiclesImages, vehicleNames);
        vehicleListSpinner.setAdapter(vehicleListAdapter);
        // Matches the stored drawable ID against each entry; if none match, the spinner stays on
        // its first item, Bicycle, and its first selection callback stores that image.
        for (int i = 0; i < vehiclesImages.length; i++) {
            if (vehiclesImages[i] == SessionUtils.getVehicleImageNameForAnalog(this)) {
                vehicleListSpinner.setSelection(i);
            }
        }
        vehicleListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the drawable resource ID itself, which is the value the restore loop
                // above compares against.
                int images = vehiclesImages[i];
                SessionUtils.setVehicleImageNameForAnalog(AnalogSpeedoMeterSettings.this, images);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> displayAdapter = new ArrayAdapter<>(this, R.layout.custom_textview, display);
        displayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displaySpinner.setAdapter(displayAdapter);
        // Same fallback as the unit spinner: a missing or unknown display choice opens on
        // LandScape.
        displaySpinner.setSelection(Math.max(0, Arrays.asList(display).indexOf(SessionUtils.getDisplayForAnalog(this))));
        displaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedDisplayType = adapterView.getItemAtPosition(i).toString();
                SessionUtils.setDisplayForAnalog(AnalogSpeedoMeterSettings.this, selectedDisplayType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Answers to the request made in isLocationPermissionGranted arrive here and are not acted on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Asks for fine location, first saying why in a toast when the user has refused it before.
     * Returns whether it is granted already.
     */
    public boolean isLocationPermissionGranted() {
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (showRationale) {
            Toast.makeText(this, "Location lets the meter measure your speed and distance", Toast.LENGTH_LONG).show();
        }
        // The request is made on every call, granted or not; as it is asynchronous, the check
        // below reports the state before the user answers the dialog.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RequestPermissionCode);
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startAnalogLandscapeActivity() {
        // Unlike the portrait path this does not call finish, so Back from the landscape meter
        // returns to these settings.
        Intent intent = new Intent(this, AnalogSpeedoMeterLandscape.class);
        startActivity(intent);
    }

    private void startAnalogPortraitActivity() {
        Intent intent = new Intent(this, AnalogSpeedoMeterPortrait.class);
        startActivity(intent);
        // Finishing here takes the settings screen off the back stack behind the portrait meter.
        finish();
    }
    private void startNextActivity() {
        // Any stored string other than exactly "LandScape", including "Portrait", leads to the
        // portrait meter.
        if(SessionUtils.getDisplayForAnalog(this).contentEquals("LandScape")) {
            startAnalogLandscapeActivity();
        }else {
            startAnalogPortraitActivity();
        }
    }

    @Override
    public void onAdClosed() {
        startNextActivity();
    }
}
