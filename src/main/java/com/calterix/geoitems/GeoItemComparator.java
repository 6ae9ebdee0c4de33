/*
 * Orders GeoItems by a list of property keys, comparing each key's text case-insensitively and
 * moving to the next key only on a tie. multi scales every result, so setting it to -1 reverses
 * the order.
 */
package com.calterix.geoitems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GeoItemComparator implements Comparator<GeoItem>
{
  protected int compare(GeoItem itemA, GeoItem itemB, String key)
  {
    String valueA = itemA.getProperty(key);
    String valueB = itemB.getProperty(key);
    if(valueA == null) valueA = "";
    if(valueB == null) valueB = "";
    return valueA.compareToIgnoreCase(valueB);
  }

  public GeoItemComparator(String[] keys_in)
  {
    keys = keys_in;
  }

  public String[] keys = null;
  public int multi = 1;

  @Override public int compare(GeoItem itemA, GeoItem itemB)
  {
    for(String key : keys)
    {
      // With keys {NAME, CITY}, items whose NAME is equal are ordered by CITY.
      int result = compare(itemA, itemB, key) * multi;
      if(result != 0)
      {
        return result;
      }
    }
    return 0;
  }

  public void sort(ArrayList<GeoItem> items)
  {
    Collections.sort(items, this);
  }
}
