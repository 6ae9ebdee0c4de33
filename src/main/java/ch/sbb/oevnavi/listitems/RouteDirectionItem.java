/*
 * Displays one route step. setRoutePart renders the step's HTML instructions in textRouteInfo and
 * sets the icon that StepToIconTransformer picks for that step. onFinishInflate sends taps on the
 * whole item to the overridable onClick, which does nothing here.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sbb.oevnavi.R;

public class RouteDirectionItem extends FrameLayout
{

	public RouteDirectionItem(Context context)
	{
		super(context);
	}

	public RouteDirectionItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void applyIcon(Step step)
	{
		ImageView imageView = (ImageView) findViewById(R.id.imageIcon);
		StepToIconTransformer.getIconIdForStep(step);
		imageView.setImageResource(StepToIconTransformer.getIconIdForStep(step));
		imageView.requestLayout();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				RouteDirectionItem.this.onClick();
			}
		});
	}

	public void setRoutePart(Step step)
	{
		((TextView) findViewById(R.id.textRouteInfo)).setText(Html.fromHtml(step.instructions));
		applyIcon(step);
	}

	/**
	 * Empty hook that a subclass can override to react to taps, since the listener set in
	 * onFinishInflate always calls this method.
	 */
	public void onClick()
	{

	}
}
