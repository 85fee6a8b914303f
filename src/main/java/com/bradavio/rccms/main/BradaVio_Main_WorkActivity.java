/*
 * Shows the work layout inside the MainActivity base screen; onCreate sets the content view and
 * then calls init, and no views are bound or listeners attached here.
 */
package com.bradavio.rccms.main;

import android.os.Bundle;
import android.view.View;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;

public class BradaVio_Main_WorkActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_work_layout);
		init();
	}

	private void init() {

	}

	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}

	}

}
