/*
 * Replaces the top-ranked position with a result-weighted mean of the coordinates of the first few
 * positions, changing the list in place. The caller's ordering decides which positions are
 * averaged, so the list is expected to be sorted best first.
 */
package android.calterix.com.library.locator.beacon.position_post_processor;

import android.calterix.com.library.locator.beacon.Beacon_Position;

import java.util.ArrayList;

class Beacon_FunctionPositionSpacePostProcessor extends Beacon_PositionPostProcessorFunction {
    private int countInterpolationPoints = 3;


    public Beacon_FunctionPositionSpacePostProcessor() {
        super("PositionSpacePostProcessor");
    }
   

	@Override
	public ArrayList<Beacon_Position> apply(ArrayList<Beacon_Position> in) {
        int countPositions = in.size();
        // With fewer than two positions there is nothing to average, so the list comes back
        // untouched.
        if (countPositions < 2) {
            return in;
        }
        double xErg = 0;
        double yErg = 0;
        double zErg = 0;


        Beacon_Position firstPosition = in.get(0);

        // Weights are the results, normalised by their sum; results 0.9, 0.6 and 0.3 give 1/2, 1/3
        // and 1/6.
        double f_all = 0;
        for (int i = 0; i < countPositions && i < countInterpolationPoints; i++) {
            f_all += in.get(i).getResult();
        }

        // weighted mean of the best positions, stored in the first one
        for (int i = 0; i < countPositions && i < countInterpolationPoints; i++) {
            Beacon_Position p = in.get(i);
            // With the weights 1/2, 1/3 and 1/6 and x values 0, 3 and 6, x becomes 0 + 1 + 1 = 2.
            double f = p.getResult() / f_all;
            xErg += (p.getX()) * f;
            yErg += (p.getY()) * f;
            zErg += (p.getZ()) * f;
        }

        // After this the first entry carries the averaged point with a score of 0, and the other
        // entries keep their own coordinates and results.
        firstPosition.setResult(0);
        firstPosition.setX((float) xErg);
        firstPosition.setY((float) yErg);
        firstPosition.setZ((float) zErg);

		return in;
	}

    public int getCountInterpolationPoints() {
        return countInterpolationPoints;
    }

    public void setCountInterpolationPoints(int countInterpolationPoints) {
        this.countInterpolationPoints = countInterpolationPoints;
    }

    @Override
    public void restart() {

    }
}
