/*
 * Shows a keyword suggestion whose text is tableItem.obj, with the first occurrence of the current
 * filter string (the TableItem's Filter property) wrapped in bold through Html.fromHtml.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

public class POIKeywordItem extends RelativeLayout
{
	TableItem tableItem;

	public POIKeywordItem(Context context)
	{
		super(context);
	}

	public POIKeywordItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTableItem(TableItem item)
	{
		this.tableItem = item;
		updateView();
	}

	private void updateView()
	{
		TextView keyword = (TextView) findViewById(R.id.keyword_text);
		String filter = tableItem.getString(TableItemProperty.Filter, "");
		String text = (String) tableItem.obj;
		// The match is case-sensitive. For example, text "Bahnhof" with filter "hof" gives
		// "Bahn<b>hof</b>". An empty filter matches at index 0, which adds empty bold tags in
		// front of the text. If anything throws, the plain text is shown instead.
		if (text.contains(filter))
		{
			try
			{
				int index = text.indexOf(filter);
				String modifiedText = ((String) tableItem.obj).substring(0, index) + "<b>" + filter + "</b>" + ((String) tableItem.obj).substring(index + filter.length());
				keyword.setText(Html.fromHtml(modifiedText));
			}
			catch (Exception e)
			{
				keyword.setText((String) tableItem.obj);
			}
		}
		else
		{
			keyword.setText((String) tableItem.obj);
		}
	}

	public TableItem getTableItem()
	{
		return tableItem;
	}

}
