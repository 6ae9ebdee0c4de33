/*
 * Checks that the beacon post-processor, with space interpolation on and time interpolation off,
 * returns the mean of the candidate positions weighted by their ratings. LocatorTesting.reset runs
 * after the test.
 */
package android.calterix.com.library.locator;

import static org.junit.Assert.assertEquals;

import android.calterix.com.library.locator.beacon.Beacon_Position;
import android.calterix.com.library.locator.beacon.Beacon_RefPoint;
import android.calterix.com.library.locator.beacon.position_post_processor.Beacon_PositionPostProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules that the beacon engine's position rests on. */
@RunWith(RobolectricTestRunner.class)
public class BeaconPositionTest {

    @After
    public void tearDown() throws Exception {
        LocatorTesting.reset();
    }

    @Test
    public void spaceInterpolationWeighsEachPositionByItsRating() {
        Beacon_PositionPostProcessor processor = new Beacon_PositionPostProcessor();
        // Time interpolation is switched off so that the expected value is the single weighted
        // mean, with nothing else mixed in.
        processor.notifySettingsChanged("SpaceInterpolation_On", "true");
        processor.notifySettingsChanged("TimeInterpolation_On", "false");
        // the finder's order: best rated first
        ArrayList<Beacon_Position> found = new ArrayList<>();
        // The weights add up to 0.9 + 0.5 + 0.1 = 1.5 and the weighted x values to 0 + 5 + 2 = 7,
        // so the mean is 7 / 1.5 ≈ 4.67.
        double[][] xAndResult = {{0, 0.9}, {10, 0.5}, {20, 0.1}};
        for (double[] entry : xAndResult) {
            Beacon_Position position = new Beacon_Position();
            // Only x differs between the candidates, so only x is asserted.
            position.setRefPoint(new Beacon_RefPoint((float) entry[0], 0, 0, 0, null));
            position.setResult(entry[1]);
            found.add(position);
        }

        // (0 * 0.9 + 10 * 0.5 + 20 * 0.1) / 1.5
        assertEquals(4.67, processor.doPostProcessing(found).getX(), 0.01);
    }
}
