/*
 * Holds a computed route as an array of steps plus a cursor on the current step and the level that
 * step starts on. The navigation methods move the cursor within the array bounds and refresh
 * currentLevel from the new step's start location, while getInstructions and getDistance read from
 * the current step. getNearestStep finds the step closest to a location. steps must be set before
 * any step-based method is called.
 */
package android.calterix.com.library.mapbox.map.routeManager;

import android.location.Location;

import java.io.Serializable;

public class Route implements Serializable {

    private Step[] steps;
    private int numberSteps;
    private int currentStep = 0; //Id of the current step
    private int currentLevel; //Index of current level
    private int duration;
    private String durationText;
    private Boolean valid;
    private String geoJson;


    /**
     * Returns start point of the route
     * @return StepLocation representing start point
     */
    public StepLocation getStart() {
        // Requires a non-empty steps array, as getDestination does too.
        return this.steps[0].startLocation;
    }


    /**
     * Returns destination point of the route
     * @return StepLocation representing end point
     */
    public StepLocation getDestination() {
        return this.steps[this.steps.length - 1].endLocation;
    }


    /**
     * Returns number of the nearest step
     * @return number of nearest step
     */
    public Integer getNearestStep(Location lastLocation, int level) {

        // Steps farther than 10,000,000 are never chosen, and null is returned when none qualifies
        // or the array is empty.
        double nearestDistance = 10000000;
        Integer nearestStep = null;

        for (int i = 0; i < this.steps.length; i++) {
            double temp = this.steps[i].getDistanceToStep(lastLocation.getLatitude(), lastLocation.getLongitude(), level);

            // The non-strict test lets a later step win ties: distances 5, 3, 3 give step 2.
            if (!(temp > nearestDistance)) {
                nearestDistance = temp;
                nearestStep = i;
            }
        }
        return nearestStep;
    }

    public void previousStep() {
        if (this.hasPreviousStep()) {
            this.currentStep--;

            this.updateStep();
        }
    }

    public void nextStep() {
        if (this.hasNextStep()) {
            this.currentStep++;
            this.updateStep();
        }
    }

    /**
     * stepId must be non-negative; an index past the end or a null entry leaves the cursor and
     * level unchanged.
     */
    public void setStep(int stepId) {
        if (stepId < this.steps.length) {
            if (this.steps[stepId] != null) {
                this.currentStep = stepId;
                this.updateStep();
            }
        }
    }

    /**
     * Keeps currentLevel on the start level of the step the cursor points to.
     */
    private void updateStep() {
        this.currentLevel = this.steps[currentStep].startLocation.level;
    }

    public boolean hasNextStep() {
        return (currentStep + 1 < this.steps.length);
    }

    public boolean hasPreviousStep() {
        return (currentStep > 0);
    }

    public int getNumberSteps() {
        return numberSteps;
    }

    /**
     * Stored apart from steps.length; RouteManager sets it to the array length.
     */
    public void setNumberSteps(int numberSteps) {
        this.numberSteps = numberSteps;
    }

    public Integer getCurrentStepId() {
        return this.currentStep;
    }

    public Step getCurrentStep() {
        return this.steps[this.currentStep];
    }

    /**
     * Moves the cursor without refreshing currentLevel, unlike setStep.
     */
    public void setCurrentStep(int step) {
        this.currentStep = step;
    }

    public Step[] getSteps() {
        return this.steps;
    }

    public void setSteps(Step[] steps) {
        this.steps = steps;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public void setGeoJson(String geoJson) {
        this.geoJson = geoJson;
    }

    /**
     * Returns actual instructions
     */
    public String getInstructions() {
        // Reads from the current step, so steps must be set and the cursor in range.
        return this.steps[this.currentStep].instructions;
    }

    public String getDistance() {
        return this.steps[this.currentStep].distance.text;
    }
}
