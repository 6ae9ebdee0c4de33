/*
 * Base for one step of the position post-processing chain: each subclass carries a fixed name and
 * turns a position list into the list handed to the next step, and restart drops any state it
 * keeps between calls.
 */
package android.calterix.com.library.locator.beacon.position_post_processor;

import android.calterix.com.library.locator.beacon.Beacon_Position;

import java.util.ArrayList;

abstract class Beacon_PositionPostProcessorFunction {

    private final String functionName;

    public Beacon_PositionPostProcessorFunction(String functionName) {
        this.functionName = functionName;
    }


    public String getFunctionName() {
        return functionName;
    }

/**
   * modify Beaconpositions to modified ArrayList.
   */
    abstract public ArrayList<Beacon_Position> apply(ArrayList<Beacon_Position> beacon_pos);
    /**
     * resets the state of the function.
     */
    public abstract void restart();

}
