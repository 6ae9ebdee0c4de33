/*
 * Holds a map item's identity (a random UUID, a kind and a location ID) and two sets of string
 * properties whose keys are upper-cased, so lookups ignore case. Regular properties keep UTF-16LE
 * bytes wrapped in ByteCodeItem and are serialized together with the UUID. Simple properties live
 * in a plain HashMap and are not written by serialize. deserialize reads fields back in the same
 * order serialize writes them, and subclasses call both after handling their own fields.
 */
package com.calterix.geoitems;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class GeoItem implements Serializable
{
  /**
   * Static, so it is shared by every instance. It maps a key's byte hash to its upper-cased text,
   * is filled during deserialize and is never cleared.
   */
  private static TreeMap<Integer, String> keysByHash = new TreeMap<>();

  public String getKind()
  {
    return kind;
  }

  public void setKind(String kind)
  {
    this.kind = kind;
  }

  public void setUid(UUID uid)
  {
    this.uid = uid;
  }

  public int getLocationID()
  {
    return locationID;
  }

  public void setLocationID(int locationID)
  {
    this.locationID = locationID;
  }

  public Set<String> getSimpleProperties()
  {
    return simpleProperties.keySet();
  }

  public boolean hasSimpleProperty(String key)
  {
    key = key.toUpperCase();
    return simpleProperties.containsKey(key);
  }

  public boolean hasProperty(String key)
  {
    key = key.toUpperCase();
    return properties.containsKey(key);
  }

  public String getSimpleProperty(String key)
  {
    key = key.toUpperCase();
    // A missing key yields an empty string rather than null.
    if(simpleProperties.containsKey(key))
    {
      return simpleProperties.get(key);
    }
    else
    {
      return "";
    }
  }

  public String getProperty(String key)
  {
    key = key.toUpperCase();
    if(properties.containsKey(key))
    {
      return ToString(properties.get(key));
    }
    else
    {
      return "";
    }
  }

  public void clearProperties()
  {
    properties.clear();
  }

  public void clearSimpleProperties()
  {
    simpleProperties.clear();
  }

  public Set<String> getProperties()
  {
    return properties.keySet();
  }

  public void addProperty(String key, String value)
  {
    key = key.toUpperCase();
    try
    {
      if(value != null)
      {
        // The value is stored as UTF-16LE bytes, and a null value becomes an empty byte array.
        // UTF-16LE is a charset every Java platform must support, so the ignored exception is not
        // expected here.
        properties.put(key, new ByteCodeItem(value.getBytes("UTF-16LE")));
      }
      else
      {
        properties.put(key, new ByteCodeItem("".getBytes("UTF-16LE")));
      }
    }
    catch(UnsupportedEncodingException ignored)
    {}
  }

  public void addSimpleProperty(String key, String value)
  {
    key = key.toUpperCase();
    if(value != null)
    {
      simpleProperties.put(key, value);
    }
    else
    {
      simpleProperties.put(key, "");
    }
  }

  public UUID getUid()
  {
    return uid;
  }

  private static final int SER_ID = HashTools.GetHash("GeoItem");

  protected final TreeMap<String, ByteCodeItem> properties = new TreeMap<>();
  protected final HashMap<String, String> simpleProperties = new HashMap<>();
  protected UUID uid = UUID.randomUUID();
  protected String kind = "";
  protected int locationID;

  protected String ToString(ByteCodeItem item)
  {
    try
    {
      // Returns the item's cached text when it has one; otherwise it asks the item to build the
      // text. An encoding failure yields an empty string.
      if(item.getText() != null) return item.getText();
      return item.createText();
    }
    catch(UnsupportedEncodingException ignored)
    {
      return "";
    }
  }

  private String ToString(byte[] data)
  {
    try
    {
      return new String(data, "UTF-16LE");
    }
    catch(UnsupportedEncodingException ex)
    {
      return "";
    }
  }

  protected int getHash(byte[] data)
  {
    // Haelfte ausrechnen
    int lng = data.length;
    int lng2 = lng / 2;
    int result = 0;
    for(int i = 0; i < lng; i++)
    {
      // Each byte is weighted by 2i+1; for example, bytes {65, 0} give 65*1 + 0*3 = 65. Bytes are
      // signed, and the int sum wraps on overflow.
      result += data[i] * (i + 1) + data[i] * i;
    }
    return result;
  }

  protected boolean deserialize(Deserializer deserializer)
  {
    // Only properties are reset here; simple properties, kind and location ID keep their current
    // values.
    properties.clear();
    try
    {
      if(!deserializer.readAndTestObjectHashID(SER_ID)) return false;
      deserializer.readAndTestVersion((short) 1);
      // Replaces the random UUID assigned at construction.
      this.uid = deserializer.readUUID();
      int count = deserializer.readCount();
      for(int i = 0; i < count; i++)
      {
        byte[] keyData = deserializer.readUnicodeBytes();
        int keyHash = getHash(keyData);
        // Keys are cached by hash so equal keys share one String instance
        if(!keysByHash.containsKey(keyHash))
        {
          keysByHash.put(keyHash, ToString(keyData).toUpperCase());
        }
        // The cached string is used only when it matches the key read; otherwise the read key is used.
        String key = keysByHash.get(keyHash);
        String keyText = ToString(keyData).toUpperCase();
        if(!key.equals(keyText)) key = keyText;

        byte[] valueData = deserializer.readUnicodeBytes();
        ByteCodeItem item = new ByteCodeItem(valueData);
        properties.put(key, item);
      }
      return true;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  protected boolean serialize(Serializer serializer)
  {

    try
    {
      serializer.writeObjectHashID(SER_ID);
      serializer.writeVersion((short) 1);
      serializer.writeUUID(uid);
      serializer.writeCount(properties.size());
      // TreeMap iteration writes the keys in sorted order.
      for(String key : properties.keySet())
      {
        serializer.writeUnicodeString(key);
        // Values are written as text rather than as the stored bytes, and deserialize reads them
        // back as Unicode bytes.
        serializer.writeUnicodeString(ToString(properties.get(key)));
      }
      return true;
    }
    catch(Exception ex)
    {
      return false;
    }
  }
}
