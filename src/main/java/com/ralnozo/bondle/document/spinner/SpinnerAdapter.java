/*
 * Supplies spinner rows that pair a text label with an image, both taken by position from two
 * parallel arrays. getView and getDropDownView both hand off to getCustomView, so the closed
 * spinner and its open list use the same row layout. Each call inflates a new row from
 * spinner_value_layout and does not reuse the passed convertView.
 */
package com.ralnozo.bondle.document.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnozo.bondle.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private Context ctx;
    private String[] contentArray;
    private Integer[] imageArray;

    /**
     * The resource argument is not used; the superclass always gets spinner_value_layout and
     * spinnerTextView. images must be at least as long as objects, because getCustomView indexes
     * both arrays with the same position.
     */
    public SpinnerAdapter(Context context, int resource, String[] objects, Integer[] images) {
        super(context, R.layout.spinner_value_layout, R.id.spinnerTextView, objects);
        ctx = context;
        contentArray = objects;
        imageArray = images;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * For position 2, the row shows contentArray[2] as text and imageArray[2] as the image
     * resource.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_value_layout, parent, false);

        TextView tv = row.findViewById(R.id.spinnerTextView);
        tv.setText(contentArray[position]);

        ImageView iv = row.findViewById(R.id.spinnerImages);
        iv.setImageResource(imageArray[position]);

        return row;
    }
}
