package android.calterix.com.library.locator.base.proximity;

import java.util.ArrayList;

/**
 * Callback receiving the proximity UUIDs loaded for an API key.
 */
public interface IReturnProximityUUID {
    /**
     * Receives the loaded proximity UUIDs.
     */
    public void returnProximityUUIDs(ArrayList<String> result);
}
