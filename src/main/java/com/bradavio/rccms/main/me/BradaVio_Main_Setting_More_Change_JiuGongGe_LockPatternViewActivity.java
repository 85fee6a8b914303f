/*
 * Custom view that draws a 3×3 grid of circles and records, in touch order, the cells a finger
 * passes through. It joins the recorded cells with lines, plus a trailing line to the finger while
 * it is down. The pattern is read as the concatenated cell indices 0–8 for the settings screen to
 * store or compare, and clearPattern resets it.
 */
package com.bradavio.rccms.main.me;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradavio.rccms.R;

import java.util.ArrayList;

/**
 * 九宫格图案控件，记录手指划过的格子
 *
 */
public class BradaVio_Main_Setting_More_Change_JiuGongGe_LockPatternViewActivity extends View {
	private String mAspect;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<Integer> mPattern = new ArrayList<Integer>();
	private boolean mDrawing = false;
	private float mX, mY;

	public BradaVio_Main_Setting_More_Change_JiuGongGe_LockPatternViewActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BradaVio_Main_Setting_More_Change_JiuGongGe_LockPatternViewActivity);
		// The aspect attribute picks which side onMeasure squares. Null or any other value makes
		// both sides the smaller size.
		mAspect = a.getString(R.styleable.BradaVio_Main_Setting_More_Change_JiuGongGe_LockPatternViewActivity_aspect);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if ("lock_width".equals(mAspect)) {
			// Example: given 600 by 900, "lock_width" measures 600 by 600, "lock_height" keeps 600
			// by 900, and the default gives 600 by 600.
			height = Math.min(width, height);
		} else if ("lock_height".equals(mAspect)) {
			width = Math.min(width, height);
		} else {
			width = height = Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	/** 格子中心的x坐标 */
	private float centerX(int index) {
		float w = getWidth() / 3f;
		// Cells are numbered row by row, so index 5 is column 2, row 1. In a 300-pixel-wide view w
		// is 100 and its center x is 250.
		return w * (index % 3) + w / 2;
	}

	/** 格子中心的y坐标 */
	private float centerY(int index) {
		float h = getHeight() / 3f;
		return h * (index / 3) + h / 2;
	}

	private float radius() {
		// The radius is a twelfth of the shorter side, e.g. 25 for a 300 square.
		return Math.min(getWidth(), getHeight()) / 12f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStrokeWidth(radius() / 4);
		mPaint.setColor(0xFF03B38C);
		for (int i = 1; i < mPattern.size(); i++) {
			canvas.drawLine(centerX(mPattern.get(i - 1)), centerY(mPattern.get(i - 1)),
					centerX(mPattern.get(i)), centerY(mPattern.get(i)), mPaint);
		}
		if (mDrawing && mPattern.size() > 0) {
			int last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mX, mY, mPaint);
		}
		for (int i = 0; i < 9; i++) {
			if (mPattern.contains(i)) {
				mPaint.setColor(0xFF03B38C);
				mPaint.setStyle(Paint.Style.FILL);
			} else {
				mPaint.setColor(0xFFBBBABA);
				mPaint.setStyle(Paint.Style.STROKE);
			}
			canvas.drawCircle(centerX(i), centerY(i), radius(), mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPattern.clear();
			mDrawing = true;
			addCell();
			break;
		case MotionEvent.ACTION_MOVE:
			addCell();
			break;
		case MotionEvent.ACTION_UP:
			addCell();
			mDrawing = false;
			break;
		default:
			break;
		}
		// Every event repaints, and returning true keeps the rest of the gesture coming to this
		// view.
		invalidate();
		return true;
	}

	/** 手指在某个格子的圆内时记录该格子 */
	private void addCell() {
		for (int i = 0; i < 9; i++) {
			float dx = mX - centerX(i);
			float dy = mY - centerY(i);
			// dx²+dy² ≤ 4r² means within 2r of the center, so with r at 25 a touch 40 pixels away
			// counts. Cells already recorded are skipped, so each index appears at most once and a
			// pattern has at most nine digits.
			if (dx * dx + dy * dy <= radius() * radius() * 4 && !mPattern.contains(i)) {
				mPattern.add(i);
			}
		}
	}

	/** 图案：依次经过的格子序号 */
	public String getPattern() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mPattern.size(); i++) {
			sb.append(mPattern.get(i));
		}
		return sb.toString();
	}

	/** 清除图案 */
	public void clearPattern() {
		mPattern.clear();
		mDrawing = false;
		invalidate();
	}
}
