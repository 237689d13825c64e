/*
 * Owns the strip above the keyboard: a vertical layout holding the toolbar and, below it, a
 * scrolling row of candidate words that stays hidden until displayCandidates runs. Showing words
 * hides the toolbar unless mToolbarNoHide is set. clearCandidates hides the row and always brings
 * the toolbar back. Tapping a word commits it through the input method's onEvent and then clears
 * the strip.
 */
package com.solnora.ime.zangwen;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveno.UyghurToolBar;

import java.util.List;

/**
 * The strip above the keyboard: the toolbar, and the candidate words when there are some.
 */
public class TextCandidatesViewManager {
    /**
     * Keeps the toolbar shown while candidates are shown.
     */
    public boolean mToolbarNoHide = false;

    private final OpenWnnZHCN mWnn;
    private final LinearLayout mView;
    private final UyghurToolBar mToolBar;
    private final HorizontalScrollView mCandidatesScroll;
    private final LinearLayout mCandidates;

    public TextCandidatesViewManager(OpenWnnZHCN wnn) {
        mWnn = wnn;
        mView = new LinearLayout(wnn);
        mView.setOrientation(LinearLayout.VERTICAL);
        mToolBar = new UyghurToolBar(wnn);
        mView.addView(mToolBar);
        mCandidatesScroll = new HorizontalScrollView(wnn);
        mCandidatesScroll.setBackgroundColor(0xFFFFFFFF);
        mCandidates = new LinearLayout(wnn);
        mCandidatesScroll.addView(mCandidates);
        mCandidatesScroll.setVisibility(View.GONE);
        mView.addView(mCandidatesScroll);
    }

    public View getView() {
        return mView;
    }

    /**
     * Shows the words; tapping one commits it and clears the strip.
     */
    public void displayCandidates(List<String> words) {
        // Each call replaces the previous words; an empty list still shows the empty row and hides
        // the toolbar.
        mCandidates.removeAllViews();
        for (final String word : words) {
            TextView item = new TextView(mWnn);
            item.setText(word);
            item.setTextSize(24);
            item.setTextColor(0xFF000000);
            item.setPadding(24, 8, 24, 8);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_CHAR, word.toCharArray()));
                    // Clearing after the commit also makes the toolbar visible again.
                    clearCandidates();
                }
            });
            mCandidates.addView(item);
        }
        mCandidatesScroll.setVisibility(View.VISIBLE);
        mToolBar.setVisibility(mToolbarNoHide ? View.VISIBLE : View.GONE);
    }

    public void clearCandidates() {
        mCandidates.removeAllViews();
        mCandidatesScroll.setVisibility(View.GONE);
        mToolBar.setVisibility(View.VISIBLE);
    }
}
