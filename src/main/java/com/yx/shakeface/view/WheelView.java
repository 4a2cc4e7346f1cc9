/*
 * Draws a list of strings as a vertical wheel: the entry at the middle index is large and bright,
 * and its neighbours shrink and fade with distance. Dragging adds to offset and rotates items a
 * row at a time, so the middle index always holds the chosen entry. On release a Timer ticks every
 * 10 ms, the handler eases offset back to 0 on the UI thread, and the listener then gets the
 * entry's place in originalItems. Sizes follow the measured height unless the styled attributes
 * set them.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yx.shakeface.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Vertical wheel picker. items is rotated so the chosen entry sits at the middle index, while
 * originalItems keeps the order given to setItems.
 */
public class WheelView extends View {

	private Paint textPaint;
	private List<String> items = new ArrayList<String>();
	/**
	 * Index into items of the centred entry; setItems sets it to size/2, and setSelection and
	 * dragging rotate items around it rather than move it.
	 */
	private int selected;
	private List<String> originalItems = new ArrayList<String>();

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PickerView);
		// 0 when the attribute is absent; the draw code treats 0 as unset.
		grayTextSizeAttr = array.getDimension(R.styleable.PickerView_gray_text_size, 0);
		titleTextSizeAttr = array.getDimension(R.styleable.PickerView_title_text_size, 0);
		array.recycle();
		this.setVerticalFadingEdgeEnabled(false);
	}
	private float grayTextSizeAttr;
	private float titleTextSizeAttr;

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context) {
		this(context, null);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.listener = onWheelViewListener;
	}

	public interface OnWheelViewListener {
		public void onSelected(int position, String item);
	}

	private void notifySelected() {
		if (listener != null) {
			for (int i = 0; i < originalItems.size(); i++) {
				// The centred entry is looked up by its text, since rotation has changed its index
				// in items.
				if(items.get(selected).equals(originalItems.get(i))) {
					// The position in the order given to setItems is reported 1-based. With
					// duplicates the first match wins.
					listener.onSelected(i + 1, items.get(selected));
					break;
				}
			}
		}
	}

	/**
	 * The new items are appended to the current ones, without clearing them.
	 */
	public void setItems(List<String> items) {
		this.items.addAll(items);
		this.originalItems.addAll(items);
		// With an empty wheel, 7 items give 3, so the fourth given entry starts centred.
		selected = this.items.size() / 2;
		invalidate();
	}

	/**
	 * index is a position in the current, possibly rotated, list. The list is rotated so that
	 * entry lands at size/2. For example, 7 items with index 5 gives two rotateUp calls, and the
	 * entry ends at 3.
	 */
	public void setSelection(int index) {
		selected = index;
		// Negative when the entry is below the middle, which needs rotateUp; positive needs
		// rotateDown.
		int moveLen = items.size()/2 - selected;
		if(moveLen < 0) {
			for (int i = 0; i < -moveLen; i++) {
				rotateUp();
				selected--;
			}
		} else if(moveLen > 0) {
			for (int i = 0; i < moveLen; i++) {
				rotateDown();
				selected++;
			}
		}
		// No listener call here; only a settled drag reports a selection.
		invalidate();
	}

	private void rotateUp() {
		// Moves the head to the tail, so the entry just after the middle moves into it: [a, b, c]
		// becomes [b, c, a], and index 1 goes from b to c.
		String first = items.get(0);
		items.remove(0);
		items.add(first);
	}

	private void rotateDown() {
		// The reverse: the tail becomes the head, and the entry before the middle moves in.
		String last = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, last);
	}

	private OnWheelViewListener listener;
	/**
	 * Non-null only while a settle is running; cleared by the handler when offset reaches 0 and by
	 * a new touch.
	 */
	private ScrollTask task;

	/**
	 * Bound to the constructing thread's looper, so offset and redraws change there, not on the
	 * Timer thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each 10 ms tick moves offset 2 px toward 0, e.g. 15 settles in 8 ticks. Listeners
			// are told only when the scroll task ends.
			if (Math.abs(offset) < 2) {
				offset = 0;
				if (task != null) {
					task.cancel();
					task = null;
					notifySelected();
				}
			} else {
				// offset在逐渐减为0
				offset = (offset - (offset / Math.abs(offset) * 2));
			}
			invalidate();
		}

	};

	private int viewHeight;// 控件的高度
	private int viewWidth;
	/**
	 * Defaults until the first measure; onMeasure replaces both.
	 */
	private float itemSize = 80;
	private float smallItemSize = 40;
	/**
	 * A scale s gives alpha 120 + 135·s, e.g. 0.51 gives 188.
	 */
	private float maxAlpha = 255;
	private float minAlpha = 120;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// 按照View的高度计算字体大小
		itemSize = viewHeight / 4.0f;
		smallItemSize = itemSize / 2;
		measured = true;
		invalidate();
	}

	private void initPaint() {
		timer = new Timer();
		items = new ArrayList<String>();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.parseColor("#FED636"));
	}

	/**
	 * 滑动偏移量记录，用于滚动。
	 */
	private float offset = 0;

	private float lastTouchY;

	private Timer timer;

	private boolean measured = false;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends the timer's thread with the view.
		timer.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 没有测量长宽时不绘制
		if (measured) {
			drawItems(canvas);
		}
	}

	private void drawItems(Canvas canvas) {
		if (items.isEmpty()) {
			return;
		}

		// 绘制中心
		float tempScale = computeScale(viewHeight/4.0f, offset);
		// A dimension of 0 means the attribute was not set, so the size derived from the height is
		// used.
		if(titleTextSizeAttr == 0) {
			float textSize = (itemSize - smallItemSize)*tempScale + smallItemSize;
			textPaint.setTextSize(textSize);
		} else {
			float textSize = (titleTextSizeAttr - smallItemSize)*tempScale + smallItemSize;
			textPaint.setTextSize(textSize);
		}
		// The colour is reset on each draw because drawItem leaves the paint on the side colour.
		textPaint.setColor(Color.parseColor("#FED636"));
		textPaint.setAlpha((int) (tempScale * (maxAlpha - minAlpha) + minAlpha));
		float baseX = (float) (viewWidth / 2.0);
		// Within half a row, e.g. 35 px for a 200 px view, the centre's scale is 1 − (35/50)² =
		// 0.51.
		float baseY = (float) (viewHeight / 2.0 + offset);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Shifting by half of top plus bottom centres the text vertically on baseY.
		float itemY = (float) (baseY - (fm.bottom / 2.0 + fm.top / 2.0));

		canvas.drawText(items.get(selected), baseX, itemY, textPaint);
		// 绘制选中项的上面
		for (int i = 1; selected - i >= 0; i++) {
			drawItem(canvas, i, -1);
		}
		// 绘制选中项的下面
		for (int i = 1; selected + i < items.size(); i++) {// 文字绘制
			drawItem(canvas, i, 1);
		}
	}

	private void drawItem(Canvas canvas, int position, int direction) {
		// Rows are 2.8 × smallItemSize apart, e.g. 140 px when small is 50. The drag offset moves
		// each row the same way as its side.
		float d = 2.8f * smallItemSize * position + direction * offset;
		// Rows a full spacing away (70 px against a 50 px falloff in a 200 px view) get scale 0,
		// so at rest every side row has the small size and the lowest alpha.
		float scale = computeScale(viewHeight/4.0f, d);
		textPaint.setColor(Color.parseColor("#989898"));
		if(grayTextSizeAttr == 0) {
			float textSize = (itemSize - smallItemSize)*scale + smallItemSize;
			textPaint.setTextSize(textSize);
		} else {
			float textSize = (grayTextSizeAttr - smallItemSize)*scale + smallItemSize;
			textPaint.setTextSize(textSize);
		}
		textPaint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
		// Turns the distance back into a y: rows above subtract it from the middle, rows below add
		// it.
		d = (float) (d * direction + viewHeight / 2.0);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		float itemY = (float) (d - (fm.bottom / 2.0 + fm.top / 2.0));
		String text = items.get(selected + direction * position);
		canvas.drawText(text, (float) (viewWidth / 2.0), itemY, textPaint);
	}
	/**
	 * Gives 1 at the centre, 0.75 at half of x0 and 0 from x0 outward. It sets both size and alpha
	 * (120 to 255).
	 */
	private float computeScale(float x0, float x) {
		// Depends only on |x|, so rows above and below at the same distance match.
		float r = (float) (1 - Math.pow(x / x0 , 2));
		if(r < 0) {
			return 0;
		}
		return r;
	}

	/* 动画效果相关 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
        // Returning true keeps the move and up events coming to this view.
        return true;
    }
    /**
     * 手指按下时的监听事件
     */
    private void onActionDown(MotionEvent event) {
        // Stops any settling scroll so the finger takes over. No selection is reported.
        if (task != null) {
            task.cancel();
            task = null;
        }
        lastTouchY = event.getY();
    }

    /**
     * 手指移动时的监听事件
     */
    private void onActionMove(MotionEvent event) {
        float y = event.getY();
        float movedY = y - lastTouchY;

        offset += movedY;
        // Past half a row the list is rotated and offset shifted by a full row. The middle index
        // stays fixed while the content scrolls, e.g. row 140: 75 becomes -65.
        if (offset > smallItemSize*2.8f/2) {
            // 转变
            rotateDown();
            offset -= smallItemSize*2.8f;
        } else if (offset < -2.8f * smallItemSize/2) {
            rotateUp();
            offset += smallItemSize*2.8f;
        }

        lastTouchY = y;
        invalidate();
    }

    /**
     * 手指抬起时的监听事件
     */
    private void onActionUp(MotionEvent event) {
        // A near-zero offset starts no settle and reports no selection.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Each release gets a new task, as a cancelled TimerTask can't be scheduled again.
        task =new ScrollTask(handler);
        // No delay, then every 10 ms until the handler cancels the task.
        timer.schedule(task, 0, 10);
    }

    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler=handler;
        }
        @Override
        public void run() {
        	// Runs on the Timer thread and only posts a message, so state changes stay on the
        	// handler's thread.
        	handler.sendMessage(handler.obtainMessage());
        }
    }
}
