/*
 * Screen that saves, clears and checks a nine-dot pattern, kept as a digit string under the
 * "jiugongge" key in the app's private "bradavio" preferences. Each button reads the stored value,
 * compares or saves the pattern view's current string, shows a toast and clears the view for the
 * next attempt.
 */
package com.bradavio.rccms.main.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradavio.rccms.MainActivity;
import com.bradavio.rccms.R;

/**
 * 九宫格密码：设置、重置、校验
 *
 */
public class BradaVio_Main_Setting_More_Change_JiuGongGeActivity extends MainActivity {
	private TextView mBack;
	private TextView mTitleText;
	private BradaVio_Main_Setting_More_Change_JiuGongGe_LockPatternViewActivity mLockView;
	private Button mSetPwd;
	private Button mResetPwd;
	private Button mCheckPwd;
	private SharedPreferences userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bradavio_main_setting_more_jiugongge_layout);
		userInfo = getSharedPreferences("bradavio", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		mBack = (TextView) findViewById(R.id.back_tv);
		mBack.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.titleText_tv);
		mTitleText.setText("手势密码锁");

		mLockView = (BradaVio_Main_Setting_More_Change_JiuGongGe_LockPatternViewActivity) findViewById(R.id.lpv_lock);
		mSetPwd = (Button) findViewById(R.id.btn_set_pwd);
		mResetPwd = (Button) findViewById(R.id.btn_reset_pwd);
		mCheckPwd = (Button) findViewById(R.id.btn_check_pwd);

		mBack.setOnClickListener(new myOnclick());
		mSetPwd.setOnClickListener(new myOnclick());
		mResetPwd.setOnClickListener(new myOnclick());
		mCheckPwd.setOnClickListener(new myOnclick());
	}

	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Read again on every click, so a save or reset takes effect on the next press. The
			// empty default is what the checks below treat as no stored pattern.
			String mima = userInfo.getString("jiugongge", "");
			switch (v.getId()) {
			case R.id.back_tv:
				finish();
				break;
			case R.id.btn_set_pwd:
				// An existing pattern blocks saving a new one until reset. An empty drawing is not
				// saved and shows no toast.
				if (!mima.equals("")) {
					toast(BradaVio_Main_Setting_More_Change_JiuGongGeActivity.this, getString(R.string.more_change_jiugongge_mima_yishezhi));
				} else if (!mLockView.getPattern().equals("")) {
					userInfo.edit().putString("jiugongge", mLockView.getPattern()).commit();
					toast(BradaVio_Main_Setting_More_Change_JiuGongGeActivity.this, getString(R.string.more_change_jiugongge_mima_shezhi));
				}
				mLockView.clearPattern();
				break;
			case R.id.btn_reset_pwd:
				// Reset removes the key without asking for the old pattern first.
				userInfo.edit().remove("jiugongge").commit();
				mLockView.clearPattern();
				toast(BradaVio_Main_Setting_More_Change_JiuGongGeActivity.this, getString(R.string.lockscreen_access_pattern_cleared));
				break;
			case R.id.btn_check_pwd:
				// Fails when nothing is stored, even for an empty drawing, because an empty stored
				// value is rejected before the comparison.
				if (!mima.equals("") && mima.equals(mLockView.getPattern())) {
					toast(BradaVio_Main_Setting_More_Change_JiuGongGeActivity.this, getString(R.string.more_change_jiugongge_mima_right));
				} else {
					toast(BradaVio_Main_Setting_More_Change_JiuGongGeActivity.this, getString(R.string.more_change_jiugongge_mima_cuowu));
				}
				mLockView.clearPattern();
				break;
			default:
				break;
			}
		}
	}
}
