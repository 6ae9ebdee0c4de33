/*
 * Keeps RouteVertex items in an array-backed binary min-heap ordered by RouteVertexComparator.
 * Index 0 holds the smallest item, and the children of index i sit at 2i+1 and 2i+2. When the key
 * of the item at index i changes, update(i) restores the order; indexOf finds i by a linear
 * search.
 */
package com.calterix.routes;

import java.util.ArrayList;

// Binärer Min-Heap über RouteVertex
class RoutePriorityQueue {
	private ArrayList<RouteVertex> items = new ArrayList<RouteVertex>();
	private final RouteVertexComparator comperator = new RouteVertexComparator();
	
	protected void switchElement(int i, int j)
	{
		RouteVertex h = items.get(i);
		items.set( i, items.get(j) );
		items.set( j, h );
	}
	
	protected int onCompare( int ind0, int ind1 )
	{
		return comperator.compare( items.get(ind0), items.get(ind1) );
	}
	
	public int push( RouteVertex item )
	{
		int i = items.size();
		items.add(item);
		
		int j;
		// Sifts up: for example, a fourth item lands at index 3, is compared with its parent at 1,
		// then with 0; the method returns its final index.
		while (i != 0 && onCompare(i, (j = (i - 1) / 2)) < 0) {
			switchElement(i, j);
			i = j;
		}
		return i;
	}

	public int indexOf( RouteVertex item )
	{
		return items.indexOf(item);
	}
	
	public RouteVertex pop()
	{
		int count = items.size();
		// Throws on an empty queue, unlike Peek, which returns null.
		RouteVertex result = items.get(0);
		count--;
		items.set(0, items.get(count));
		items.remove(count);
		
		int i = 0;
		int j;
		while (true) {
			int left = 2 * i + 1;
			int right = 2 * i + 2;
			j = i;
			if (count > left && onCompare(j, left) > 0)
				j = left;
			if (count > right && onCompare(j, right) > 0)
				j = right;
			if (j == i)
				break;
			switchElement(j, i);
			i = j;
		}		
		return result;
	}

	public void update(int i) {
		int count = items.size();
		int j, k = i;
		
		while (i != 0 && onCompare(i, (j = (i - 1) / 2)) < 0) {
			switchElement(i, j);
			i = j;
		}
		// An item that moved up cannot also need to move down.
		if (i < k)
			return;
		while (true) {
			int left = 2 * i + 1;
			int right = 2 * i + 2;
			j = i;
			if (count > left && onCompare(j, left) > 0)
				j = left;
			if (count > right && onCompare(j, right) > 0)
				j = right;
			if (j == i)
				break;
			switchElement(j, i);
			i = j;
		}
	}

	
	public RouteVertex Peek() {
		if (items.size() > 0) {
			return items.get(0);
		} else {
			return null;
		}
	}

	public boolean Contains(RouteVertex item) {
		return items.contains(item);
	}

	public int size() {
		return items.size();
	}

	public void Clear() {
		items.clear();
	}

}
