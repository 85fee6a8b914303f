/*
 * Offers the security settings menu. Each of the four rows opens its own settings screen with a
 * fresh Intent, and the back button finishes this activity. All clicks go through one listener
 * class that dispatches on the view id, and the activity keeps no other state besides the views
 * and the last Intent.
 */
package com.bradavio.rccms.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;

/**
 * 这是安全设置 里面的 Activity类,
 *    分别是  修改密码、忘记密码、修改手机号、九宫格锁
 */
public class BradaVio_Main_Setting_MoreActivity extends MainActivity {
	private TextView mTitleText;
	private TextView tvBack;
	
	private LinearLayout mText_mima,mText_change_mobile,mText_foget_mima, mText_colck;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_more_layout);
		init();
	}


	/**
	 * Assumes the layout holds all five ids; findViewById returns null for a missing id, and the
	 * setOnClickListener call on it would then throw.
	 */
	private void init() {
		mText_mima = (LinearLayout)findViewById(R.id.bradavio_main_setting_more_mima);	//	修改密码
		mText_foget_mima = (LinearLayout)findViewById(R.id.bradavio_main_setting_more_foget_mima);	//	忘记密码
		mText_change_mobile = (LinearLayout)findViewById(R.id.bradavio_main_setting_more_changge_mobile);	//	修改手机号
		tvBack = (TextView) findViewById(R.id.back_tv);
		tvBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("安全设置");
		mText_colck = (LinearLayout)findViewById(R.id.bradavio_main_setting_more_colck);
		mText_mima.setOnClickListener(new myOnclick());
		mText_change_mobile.setOnClickListener(new myOnclick());
		mText_colck.setOnClickListener(new myOnclick());
		mText_foget_mima.setOnClickListener(new myOnclick());
		tvBack.setOnClickListener(new myOnclick());
	}

	/** 定义内部类，用来监听事件 */
	class myOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bradavio_main_setting_more_mima:

				// Each case overwrites the shared intent field and starts its target without
				// extras. This activity stays on the stack, so pressing back in the target returns
				// here.
				intent = new Intent(BradaVio_Main_Setting_MoreActivity.this,BradaVio_Main_Setting_More_MiMaActivity.class);
				startActivity(intent);
				break;
			case R.id.bradavio_main_setting_more_changge_mobile:

				intent = new Intent(BradaVio_Main_Setting_MoreActivity.this,BradaVio_Main_Setting_More_Change_MobileActivity.class);
				startActivity(intent);
				break;
			case R.id.bradavio_main_setting_more_colck:

				intent = new Intent(BradaVio_Main_Setting_MoreActivity.this,BradaVio_Main_Setting_More_Change_JiuGongGeActivity.class);
				startActivity(intent);
				break;
				case R.id.bradavio_main_setting_more_foget_mima:

					intent = new Intent(BradaVio_Main_Setting_MoreActivity.this,BradaVio_Main_Setting_More_Foget_MiMaActivity.class);
					startActivity(intent);
					break;
			// Back only finishes, returning to whatever started this screen; falling into default
			// has no effect.
			case R.id.back_tv:
				BradaVio_Main_Setting_MoreActivity.this.finish();
			default:
				break;
			}
		}
	}
}
