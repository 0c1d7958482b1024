package com.solrinia.t2333.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class ParentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so subclasses must set their content view only after calling
		// super; a window feature cannot be requested once content exists.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
}
