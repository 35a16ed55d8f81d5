/*
 * String list adapter that lets ArrayAdapter build or reuse each row, then recolours the row's
 * text with the color_top_best resource before returning it.
 */
package com.velviria.onetconnect.character;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velviria.onetconnect.R;

import java.util.List;

class ColoredArrayAdapter extends ArrayAdapter<String> {
    final OnetBoardView host;

    ColoredArrayAdapter(OnetBoardView onetBoardView, Context context, int resource, List list) {
        super(context,resource,list);
        this.host=onetBoardView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row=super.getView(position,convertView,parent);
        ((TextView)row).setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.color_top_best));
        return row;
    }
}
