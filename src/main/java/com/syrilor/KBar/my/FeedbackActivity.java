package com.syrilor.KBar.my;

import android.os.Bundle;

import com.syrilor.KBar.R;

/**
 * 反馈: FrameActivity's two pages with the feedback layout, 0 = song report, 1 = suggestion.
 */
public class FeedbackActivity extends FrameActivity {

	@Override
	public void setContentView(int layoutResID) {
		// layoutResID is ignored, so whatever FrameActivity asks for, the feedback layout is set.
		super.setContentView(R.layout.activity_feedback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pager fills its pages only once attached, so the fragments can still be swapped here.
		fragments.set(0, new MusicFeedbackFragment());
		fragments.set(1, new SuggestionFragment());
	}
}
