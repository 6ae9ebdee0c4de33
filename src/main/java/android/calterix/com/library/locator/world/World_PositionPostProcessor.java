/*
 * Runs a position through an ordered chain of post-processing functions. The source-decision step
 * is always first. The pressure step is added only if pressure was available when this processor
 * was built.
 */
package android.calterix.com.library.locator.world;

import android.calterix.com.library.locator.pressure.Pressure_ActScanResultProvider;

import java.util.ArrayList;

class World_PositionPostProcessor {

    /**
     * The functions keep state between calls, so this instance must be reused across readings
     * instead of being rebuilt for each one.
     */
    private ArrayList<World_PositionPostProcessorFunction> functions = new ArrayList<World_PositionPostProcessorFunction>();

    public World_PositionPostProcessor() {
        functions.add(new World_SignalKindDecisionPostProcessor());
        Pressure_ActScanResultProvider pressureScanManager = Pressure_ActScanResultProvider.getInstance();
        if (pressureScanManager.isPressureAvailable()) {
            functions.add(new World_FunctionReplaceLevelByPressure());
        }

    }

    /**
     * Each function receives the previous function's result, and this method returns the last
     * one.
     */
    public World_Position apply(World_Position pos) {
        for (World_PositionPostProcessorFunction fn : functions)
            pos = fn.apply(pos);

        return pos;
    }

}
