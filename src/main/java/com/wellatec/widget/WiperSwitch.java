/*
 * Draws a slide switch from a background bitmap and a slider bitmap and drives it by touch.
 * onTouch records the finger position in nowX and the sliding flag, settles the on or off state on
 * release, then invalidates so onDraw repaints from that shared state. setChecked sets the same
 * fields without touch. init must decode the bitmaps before any draw or touch, since both paths
 * read their widths.
 */
package com.wellatec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellatec.R;

public class WiperSwitch extends View implements View.OnTouchListener {
	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slipper_btn;

	private float downX;
	private boolean onSlip = false;
	private boolean nowStatus = true;
	private float nowX;

	private OnChangedListener listener;

	public WiperSwitch(Context context) {
		super(context);
		init();
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// 初始化默认资源与事件侦听
	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
                R.drawable.back_chute_on);
        bg_off = BitmapFactory.decodeResource(getResources(),
                R.drawable.back_chute_off);
        slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.slider_no);
		setOnTouchListener(this);
	}

	//绘画管理
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Matrix matrix = new Matrix();
		
		Paint paint = new Paint();
		
		float x = 0;

		// The integer half of the background width decides which background shows; e.g. width 100
		// gives 50, so a nowX of 50 or more draws the on image.
		if (nowX < (bg_on.getWidth() / 2)) {// 画关
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {// 画开
			canvas.drawBitmap(bg_on, matrix, paint);
		}

		if (onSlip) {
			// While sliding, the slider is centred on the finger; e.g. with a background 100 wide,
			// a slider 40 wide and the finger at 70, x = 50.
			if (nowX >= bg_on.getWidth())
				x = bg_on.getWidth()-slipper_btn.getWidth()/2;
			else
				x = nowX - slipper_btn.getWidth() / 2;
		} else {
			if (nowStatus) {
				x = bg_on.getWidth() - slipper_btn.getWidth();
			} else
				x = 0;
		}
		
		// Keeps the slider inside the track: with the same sizes, a finger at 90 gives 70, which
		// is clamped to 60.
		if (x < 0)
			x = 0;
		else if (x > bg_on.getWidth()-slipper_btn.getWidth())
			x = bg_on.getWidth()-slipper_btn.getWidth();
		
		canvas.drawBitmap(slipper_btn, x, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;

		// Only touches to the right of or below the background are rejected; returning false
		// leaves the gesture unhandled here.
		case MotionEvent.ACTION_DOWN: {
			//如果点在边界外则不接受事件
			if (event.getX() > bg_off.getWidth()
					|| event.getY() > bg_off.getHeight())
				return false;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
		}
			break;

		case MotionEvent.ACTION_UP:
			
			onSlip = false;
			//松开时超过一半则将按钮置为开启状态
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				nowStatus = true;
				nowX = bg_on.getWidth()-slipper_btn.getWidth();
				slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.slider_yes);
			} else {
				nowStatus = false;
				slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.slider_no);
				nowX = 0;
			}

			// 侦听器置入，事件被触发后执行方法
			if (listener != null) {
				listener.OnChanged(this, nowStatus);
			}
			
			break;
		default:
			break;
		}
		// 将最新的事件状态重绘，invalidate回重在绘画
		invalidate();
		return true;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	// 设置开关状态
	public void setChecked(boolean checked) {
		// Programmatic changes never reach the listener; only touch releases do.
		if (checked) {
			nowX = bg_off.getWidth();
			bg_off = BitmapFactory.decodeResource(getResources(),
	                R.drawable.back_chute_off);
			slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.slider_yes);
		} else {
			nowX = 0;
			bg_on = BitmapFactory.decodeResource(getResources(),
	                R.drawable.back_chute_on);
			slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.slider_no);
		}
		nowStatus = checked;
		invalidate();
	}

	public interface OnChangedListener {
		public abstract void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

}
