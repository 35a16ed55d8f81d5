/*
 * String list adapter that draws every entry in the color_top_best color instead of the item
 * layout's default text color.
 */
package com.velviria.onetconnect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ColorTextAdapter extends ArrayAdapter<String> {
    final OnetGameView gameView;

    ColorTextAdapter(OnetGameView onetGameView, Context context, int resource, List list) {
        super(context, resource, list);
        this.gameView = onetGameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the item layout resource to be a TextView; the color is set on every call
        // because recycled views can come back through convertView.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_top_best));
        return textView;
    }
}
