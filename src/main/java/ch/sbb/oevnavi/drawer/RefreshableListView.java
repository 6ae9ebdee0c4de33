/*
 * Adds pull-to-refresh detection to a list view. A touch down arms it only when the list sits at
 * its very top. A downward drag past a threshold scaled by screen density then reports progress,
 * and lifting or cancelling after that reports the end.
 */
package ch.sbb.oevnavi.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ch.sbb.oevnavi.general.ResolutionTools;

public class RefreshableListView extends ListView
{
	/**
	 * Pixel distance a drag must exceed before progress is reported; reset on every touch down to
	 * 50 dp in pixels.
	 */
	private float THRESHOLD = 100;
	private float startY = 0;

	private boolean STATE_REFRESH_ENABLED = false;
	private boolean STATE_REFRESHING = false;
	private boolean refreshShown = false;
	private long mouseDown;

	public RefreshableListView(Context context)
	{
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	private IOnRefreshListListener listener;

	public IOnRefreshListListener getListener()
	{
		return listener;
	}

	public void setListener(IOnRefreshListListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Top edge of the first visible child: zero when that row is flush with the top or the list is
	 * empty, negative once it scrolls partly out.
	 */
	private int getScrollOffset()
	{
		int scrollY = 0;
		View child = getChildAt(0);
		if (child != null)
		{
			scrollY = child.getTop();
		}
		return scrollY;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float y = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mouseDown = System.currentTimeMillis();
				ResolutionTools.applyResolution(getContext());
				THRESHOLD = ResolutionTools.transformDPToPixel(50);
				refreshShown = false;
				startY = y;

				STATE_REFRESH_ENABLED = getFirstVisiblePosition() == 0 && getScrollOffset() == 0;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				if (y - startY > THRESHOLD && STATE_REFRESH_ENABLED && !STATE_REFRESHING)
				{
					if (listener != null)
					{
						// If 50 dp is 100 px and 150 dp is 300 px, a 250 px drag gives
						// (250-100)/300 = 0.5, clamped to 1 beyond 400 px.
						float percentage = (y - startY-THRESHOLD) / ResolutionTools.transformDPToPixel(150);
						percentage = percentage > 1 ? 1 : percentage;
						listener.onRefreshBegin(percentage);
					}

					refreshShown = true;
				}

				// Still handed on so the list keeps its normal scrolling during a pull.
				return super.onTouchEvent(event);
			default:
				return super.onTouchEvent(event);
		}

		// Only reached on ACTION_DOWN, ACTION_UP and ACTION_CANCEL
		STATE_REFRESHING = false;

		// refreshShown is cleared on ACTION_DOWN, so onRefreshEnd only fires on ACTION_UP or
		// ACTION_CANCEL after a shown pull.
		if (refreshShown)
		{
			if (listener != null)
			{
				listener.onRefreshEnd();
			}
		}


		return super.onTouchEvent(event);
	}

	/**
	 * Left empty, so removing a child by index does nothing.
	 */
	@Override
	public void removeViewAt(int index)
	{
	}
}
