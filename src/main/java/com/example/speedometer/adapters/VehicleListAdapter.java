/*
 * Adapts two parallel arrays for a spinner. The row count comes from names, each row's label from
 * names and its picture from images, and rows reuse recycled views.
 */
package com.example.speedometer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.speedometer.R;

/**
 * The vehicle spinners' rows: each vehicle's image beside its name. images and names are parallel
 * arrays.
 */
public class VehicleListAdapter extends BaseAdapter {
    private final Context context;
    private final int[] images;
    private final String[] names;

    public VehicleListAdapter(Context context, int[] images, String[] names) {
        this.context = context;
        this.images = images;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from names, so images must have at least as many entries, or getView
        // indexes past its end.
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem returns the name, so getItemAtPosition on the spinner gives the vehicle name,
        // not the image id.
        return names[i];
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused, and only a new one is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vehicle_list_item, viewGroup, false);
        }
        ImageView image = view.findViewById(R.id.img_vehicle_item);
        TextView name = view.findViewById(R.id.tv_vehicle_name);
        // Both the image and the name are always reset, since a recycled view still shows its
        // previous row.
        image.setImageResource(images[i]);
        name.setText(names[i]);
        return view;
    }
}
