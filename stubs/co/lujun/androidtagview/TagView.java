/*
 * Stand-in for co.lujun.androidtagview's TagView: a tag chip (a TextView with padding and a
 * rounded coloured background) shown by the TagContainerLayout stand-in. Not the real library.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One tag of a {@link TagContainerLayout}.
 */
public class TagView extends TextView {

    TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int horizontal = Math.round(12 * density);
        int vertical = Math.round(6 * density);
        setPadding(horizontal, vertical, horizontal, vertical);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(Color.parseColor("#212121"));
        setSingleLine(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E0E0E0"));
        background.setCornerRadius(16 * density);
        setBackground(background);
        setText(text);
    }

    /**
     * Told of taps on the tags of a {@link TagContainerLayout}.
     */
    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * The chips here show no cross, so this is never called.
         */
        void onTagCrossClick(int position);
    }
}
