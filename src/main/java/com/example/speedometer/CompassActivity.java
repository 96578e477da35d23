/*
 * Hosts a compass and a Qibla finder as two swipeable tabs, and sends the user back to
 * MainActivity from the toolbar. Both fragments go into CompassTabAdapter before it is set on the
 * ViewPager, and the TabLayout is then bound to that pager so its tabs follow the pager's pages.
 */
package com.example.speedometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.example.speedometer.adapters.CompassTabAdapter;
import com.example.speedometer.fragments.Compass;
import com.example.speedometer.fragments.QiblaFinder;
import com.google.android.material.tabs.TabLayout;

public class CompassActivity extends AppCompatActivity {
    private CompassTabAdapter tabsAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    Toolbar compassToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        viewPager = findViewById(R.id.compass_view_pager);
        tabLayout = findViewById(R.id.compass_tab_layout);
        compassToolbar = findViewById(R.id.ctoolbar);
        tabsAdapter = new CompassTabAdapter(getSupportFragmentManager());
        tabsAdapter.addFragment(new Compass(), "Compass");
        tabsAdapter.addFragment(new QiblaFinder(), "Qibla Finder");
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);

        compassToolbar.setNavigationIcon(R.drawable.ic_outline_arrow_back_24);
        compassToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompassActivity.this, MainActivity.class);
                // CLEAR_TASK with NEW_TASK empties the back stack, leaving MainActivity as the
                // root of a fresh task, so Back from there does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

}
