/*
 * Draws a section index over a ListView and turns touches on it into jumps. onSizeChanged
 * recomputes the bar's bounds. getIndexSections fetches the sections from the adapter again on
 * every draw and touch, and the bar is hidden and ignores touches whenever it returns null.
 * onInterceptTouchEvent claims downs that land on the bar, so child rows never see them.
 * onTouchEvent then tracks touchingBar and currentSection, which draw uses for the darker bar and
 * the centred preview, and both reset on up or cancel.
 */
package my.com.zalvabex.qrpayment_collect.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar (for example "#", "A" to "Z") along its right edge. The bar shows the
 * sections of an adapter that is a SectionIndexer. Touching or dragging on a letter scrolls the
 * list to getPositionForSection of that letter, and the letter is shown large in the middle while
 * the finger is down. setFastScrollEnabled(true) turns the bar on in place of the platform fast
 * scroller, which would ask getSectionForPosition.
 */
public class IndexableListView extends ListView {

    /**
     * Set only by setFastScrollEnabled. It starts false, so the bar stays hidden until a caller
     * turns it on.
     */
    private boolean indexBarEnabled;
    private boolean touchingBar;
    /**
     * -1 means no section is chosen. Because no real index equals it, the first scrollToSectionAt
     * of a touch always moves the list.
     */
    private int currentSection = -1;

    /**
     * Pixels per dp, so every size below written as N * density is N dp.
     */
    private final float density;
    private final RectF barRect = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.BLACK);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setColor(Color.BLACK);
        // An alpha of 150 out of 255 makes the preview square partly see-through over the rows.
        previewPaint.setAlpha(150);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // super is not called, so this method never enables the platform fast scroller.
        indexBarEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = 4 * density;
        // The bar is 20 dp wide with 4 dp margins and pinned to the right edge over the full
        // height. For example, at density 2 on a 720 by 1000 px view, it spans x 672 to 712 and y
        // 8 to 992.
        barRect.set(w - margin - 20 * density, margin, w - margin, h - margin);
    }

    /**
     * Returns null when the bar is off, when the adapter is not a SectionIndexer, or when the list
     * is empty. Every caller treats null as "no bar".
     */
    private Object[] getIndexSections() {
        ListAdapter adapter = getAdapter();
        if (!indexBarEnabled || !(adapter instanceof SectionIndexer) || adapter.getCount() == 0) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        // An empty array counts as none, which also keeps the division by sections.length in draw
        // and scrollToSectionAt away from zero.
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first so the bar and preview are painted over the rows.
        super.draw(canvas);
        Object[] sections = getIndexSections();
        if (sections == null) {
            return;
        }

        // The bar darkens while it is being touched.
        barPaint.setAlpha(touchingBar ? 96 : 48);
        canvas.drawRoundRect(barRect, 6 * density, 6 * density, barPaint);

        // Each section gets an equal slice of the bar. With 27 sections on a 984 px bar, each cell
        // is about 36.4 px high.
        float cellHeight = barRect.height() / sections.length;
        // Letters are at most 12 dp, but they shrink to 80% of the cell height when cells are
        // small, so neighbours don't overlap.
        letterPaint.setTextSize(Math.min(12 * density, cellHeight * 0.8f));
        // ascent is negative, so this offset places the text's box midway in the cell: baseline
        // plus half of ascent plus descent equals half the cell height.
        float baseline = (cellHeight - letterPaint.descent() - letterPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(),
                    barRect.top + i * cellHeight + baseline, letterPaint);
        }

        // The bounds check covers an adapter whose section count shrank after currentSection was
        // set.
        if (touchingBar && currentSection >= 0 && currentSection < sections.length) {
            float size = 64 * density;
            // A 64 dp square centred on the whole view, not on the bar.
            RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            canvas.drawRoundRect(preview, 8 * density, 8 * density, previewPaint);
            // This enlarges letterPaint. The next draw sets the size again before it paints the
            // bar letters.
            letterPaint.setTextSize(40 * density);
            canvas.drawText(String.valueOf(sections[currentSection]), preview.centerX(),
                    preview.centerY() - (letterPaint.descent() + letterPaint.ascent()) / 2, letterPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts on the bar belongs to the bar, not to the rows under it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getIndexSections() != null
                && barRect.contains(ev.getX(), ev.getY())) {
            // Returning true routes this down and the rest of the gesture to onTouchEvent instead
            // of to a child row.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the bar falls through to ListView's normal handling.
                if (getIndexSections() != null && barRect.contains(ev.getX(), ev.getY())) {
                    touchingBar = true;
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a touch began on the bar, moves are taken over even after the finger leaves
                // it. scrollToSectionAt clamps the resulting section.
                if (touchingBar) {
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingBar) {
                    touchingBar = false;
                    // Resetting to -1 hides the preview and makes the next touch scroll even if it
                    // lands on the same section.
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Finds the section under y on the bar (clamped to the first and last one) and moves the list
     * to its first item.
     */
    private void scrollToSectionAt(float y) {
        Object[] sections = getIndexSections();
        if (sections == null) {
            return;
        }
        // The cast truncates toward zero. With 27 sections, bar top 8 and height 984, y = 200
        // gives 192 / 36.44 = 5.27, so section 5. A y far above the bar gives a negative value,
        // which the clamp raises to 0.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        // Moves within the same cell only redraw and don't call setSelection again.
        if (section != currentSection) {
            currentSection = section;
            // getPositionForSection comes from the adapter's SectionIndexer, and setSelection
            // jumps the list straight to that row.
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        }
        invalidate();
    }
}
