/*
 * Small replacement for the SmileRating view, which no registry here serves: a row of five
 * choices, 0 to 4 (worst to best), each a plain word. A tap calls the listener with that choice,
 * and whether it was already the chosen one.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    private static final String[] WORDS = {"Terrible", "Bad", "Okay", "Good", "Great"};

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    private OnSmileySelectionListener listener;
    private int selected = -1;

    /**
     * Only LinearLayout's own attributes in attrs take effect here; the real SmileRating's custom
     * attributes, such as its colours, are not read.
     */
    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < WORDS.length; i++) {
            final int smiley = i;
            TextView choice = new TextView(context);
            choice.setText(WORDS[i]);
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(8, 16, 8, 16);
            choice.setOnClickListener(v -> select(smiley));
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void select(int smiley) {
        boolean reselected = smiley == selected;
        selected = smiley;
        if (listener != null) {
            listener.onSmileySelected(smiley, reselected);
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }
}
