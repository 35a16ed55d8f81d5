/*
 * ArrayAdapter for the top-score list that lets the base class inflate and bind each row, then
 * recolors the returned TextView before handing it back.
 */
package com.velviria.onetconnect.none;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velviria.onetconnect.R;

import java.util.List;

/**
 * Every row gets the same color resource, whatever its item.
 */
class ScoreListAdapter extends ArrayAdapter<String> {
    final GameView game;

    ScoreListAdapter(GameView gameView, Context context, int resource, List list) {
        super(context, resource, list);
        this.game = gameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because ArrayAdapter, given only a layout resource, requires that
        // layout's root to be a TextView and throws otherwise.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_top_best));
        return textView;
    }
}
