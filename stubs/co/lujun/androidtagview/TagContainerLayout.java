/*
 * Stand-in for co.lujun.androidtagview's TagContainerLayout: a ViewGroup, usable from layout XML,
 * that shows its tags as tappable chips laid out left to right, wrapping onto new lines. Not the
 * real library.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of tags, one {@link TagView} each, in the order they were added.
 */
public class TagContainerLayout extends ViewGroup {

    private final int gap;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * Adds a chip at the end. A tap calls onTagClick and a long press onTagLongClick, with the
     * chip's position at that moment.
     */
    public void addTag(String text) {
        final TagView tagView = new TagView(getContext(), text);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(indexOfChild(v), tagView.getText().toString());
                }
            }
        });
        tagView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(indexOfChild(v), tagView.getText().toString());
                }
                return true;
            }
        });
        addView(tagView);
    }

    public void removeTag(int position) {
        removeViewAt(position);
    }

    /**
     * @return a new list with the texts of the tags, in order
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            tags.add(((TagView) getChildAt(i)).getText().toString());
        }
        return tags;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] size = flow(width, false);
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? width : Math.min(width, size[0]);
        setMeasuredDimension(measuredWidth, resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /**
     * Places the chips in rows within the width, starting a new row when one doesn't fit.
     *
     * @return the width and height the chips take, padding included
     */
    private int[] flow(int width, boolean layout) {
        int left = getPaddingLeft();
        int right = width == Integer.MAX_VALUE ? width : width - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedWidth = left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > left && x + w > right) {
                x = left;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            usedWidth = Math.max(usedWidth, x + w);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
        return new int[]{usedWidth + getPaddingRight(), y + lineHeight + getPaddingBottom()};
    }
}
