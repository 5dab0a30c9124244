/*
 * Stand-in for antistatic.spinnerwheel.WheelVerticalView (served by no registry): a vertical
 * wheel, usable in layouts, that draws the current item in the middle between two lines with up
 * to two items above and below it.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class WheelVerticalView extends AbstractWheel {

	/**
	 * This stub always shows five items, while the library's wheel takes its count from
	 * setVisibleItems or its layout attribute.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final View[] itemViews = new View[VISIBLE_ITEMS];
	private final Paint linePaint = new Paint();

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GRAY);
	}

	@Override
	public void setViewAdapter(antistatic.spinnerwheel.adapters.WheelViewAdapter adapter) {
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			itemViews[i] = null;
		}
		super.setViewAdapter(adapter);
	}

	@Override
	protected int getItemDimension() {
		View first = itemView(0, 0);
		int h = first == null ? 0 : measured(first).getMeasuredHeight();
		return h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected float getMotionPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(getItemDimension() * VISIBLE_ITEMS, heightMeasureSpec);
		int width = resolveSize((int) (80 * getResources().getDisplayMetrics().density), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemDimension();
		float center = getHeight() / 2f;
		for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
			int index = getCurrentItem() + slot - VISIBLE_ITEMS / 2;
			View item = itemView(slot, index);
			if (item == null) {
				continue;
			}
			measured(item);
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, center - itemHeight / 2f + (slot - VISIBLE_ITEMS / 2) * itemHeight);
			item.setAlpha(index == getCurrentItem() ? 1f : 0.4f);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
	}

	private View itemView(int slot, int index) {
		if (getViewAdapter() == null || index < 0 || index >= itemsCount()) {
			return null;
		}
		View item = getViewAdapter().getItem(index, itemViews[slot], null);
		if (item != null && item.getLayoutParams() == null) {
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemViews[slot] = item;
		return item;
	}

	private View measured(View item) {
		int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		item.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return item;
	}
}
