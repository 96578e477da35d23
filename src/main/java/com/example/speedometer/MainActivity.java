/*
 * The home screen. Each of its three buttons starts one screen on top of the home screen, which
 * stays on the back stack.
 */
package com.example.speedometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: opens the digital and analog speedometer settings and the compass.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        open(R.id.btn_digital_speedometer, DigitalSpeedoMeterSettings.class);
        open(R.id.btn_analog_speedometer, AnalogSpeedoMeterSettings.class);
        open(R.id.btn_compass, CompassActivity.class);
    }

    /**
     * Binds one button to open one activity; the class is captured as final, so the click handler
     * can use it.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
