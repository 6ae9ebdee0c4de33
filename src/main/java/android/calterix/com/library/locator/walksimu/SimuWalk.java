package android.calterix.com.library.locator.walksimu;

import java.util.ArrayList;

/**
 * An ordered queue of walk items. getNext consumes items from the front.
 */
public class SimuWalk
{
	private ArrayList<SimuWalkItem>	items	= new ArrayList<SimuWalkItem>();

	/**
	 * Returns the number of items within a walk.
	 */
	synchronized int size()
	{
		return items.size();
	}

	public synchronized void add(SimuWalkItem theItem)
	{
		items.add(theItem);
	}

	/**
	 * Merges two walks ordered by timestamp. Both walks are emptied.
	 */
	public static SimuWalk merge(SimuWalk walk1, SimuWalk walk2)
	{
		SimuWalk result = new SimuWalk();
		SimuWalkItem itemW1 = walk1.getNext();
		SimuWalkItem itemW2 = walk2.getNext();
		while (itemW1 != null && itemW2 != null)
		{
			if (itemW1.timestamp < itemW2.timestamp)
			{
				result.add(itemW1);
				itemW1 = walk1.getNext();
			}
			else
			{
				result.add(itemW2);
				itemW2 = walk2.getNext();
			}
		}

		// append the remaining items (only one of the two can be remaining)
		while (itemW1 != null)
		{
			result.add(itemW1);
			itemW1 = walk1.getNext();
		}
		while (itemW2 != null)
		{
			result.add(itemW2);
			itemW2 = walk2.getNext();
		}

		return result;
	}

	
	/**
	 * Removes and returns the first item, or returns null when the walk is empty.
	 */
	public synchronized SimuWalkItem getNext()
	{
		int size = items.size();
		if (size > 0)
		{
			SimuWalkItem result = items.get(0);
			items.remove(0);
			return result;
		}
		else
		{
			return null;
		}
	}


	public synchronized String toXML()
	{
		StringBuilder buf = new StringBuilder();
		// All items are wrapped in one "measure" element, in queue order.
		buf.append("<measure>");
		for (SimuWalkItem theWalkItem : items)
		{
			buf.append(theWalkItem.toXML());
		}
		buf.append("</measure>");

		return buf.toString();
	}

}
