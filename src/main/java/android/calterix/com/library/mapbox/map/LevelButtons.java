/*
 * Builds one button per level and keeps the map in step with the chosen level. The displayed level
 * decides three things: which button is dark, whether the location component is on (only when it
 * equals the user level), and the filters of every style layer whose id contains "locls". Those
 * filters are rebuilt through ExpressionBuilder with the level substituted. The user level adds a
 * bordered background to its button. Construct the object, call initLevelButtons, then use
 * updateLevels or setUserLevel, which restyle the buttons that initLevelButtons created.
 */
package android.calterix.com.library.mapbox.map;

import android.content.Context;
import android.graphics.Color;
import android.calterix.com.library.R;
import android.calterix.com.library.mapbox.expression.ExpressionBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelButtons{
    /**
     * Holds only the buttons for levels with a non-null id, each tagged with that id as an
     * Integer.
     */
    private List<Button> levelButtons;
    private List<Level> levels = null;
    private Style style;
    private Integer displayedLevel;
    private LevelButtonListener callback;
    /**
     * Starts at 0 until setUserLevel is called, so until then the level-0 button is treated as the
     * user's level whenever the buttons are restyled.
     */
    private int userLevel;
    private MapboxMap mapboxMap;

    /**
     * Used to construct the LevelButtons.
     * @param style the loaded mapbox style
     * @param mapboxMap
     * @param displayedLevel initial level to display
     */
    public LevelButtons(Style style, List<Level> levels, MapboxMap mapboxMap, Integer displayedLevel) {
        this.mapboxMap = mapboxMap;
        this.style = style;
        if (levels != null) {
            this.levels = levels;
            if(displayedLevel != null) {
                this.displayedLevel = displayedLevel;
            } else {
                // default to the level closest to zero
                Integer lastVal = null;
                for(Level l : levels) {
                    Integer levelId = l.getId();
                    if(levelId != null) {
                        // For ids 2, -1 and 1, the loop keeps 2, then -1 because 1 < 2, and 1 does
                        // not replace it because the test is strict, so the first of two equally
                        // close levels wins.
                        if(lastVal == null || Math.abs(levelId.intValue()) < Math.abs(lastVal.intValue())) {
                            lastVal = l.getId();
                        }
                    }
                }
                // Stays null when the list is empty or holds no ids, and initLevelButtons then
                // creates no buttons.
                this.displayedLevel = lastVal;
            }
        } else {
            this.levels = new ArrayList<>();
            // With no level list, level 0 is displayed and initLevelButtons later creates an empty
            // button list.
            this.displayedLevel = 0;
        }
    }

    /**
     * Creates a button for each level and adds it to the given layout.
     * @param levelLayout
     */
    public void initLevelButtons(Context context, LinearLayout levelLayout, LevelButtonListener callback) {
        //Layout Variables: levelbuttons
        this.callback = callback;

        if (levels != null && displayedLevel != null) {
            // Sorting uses Level's natural order and reorders the caller's list in place, which
            // also changes what getLevels and getElementAt return.
            Collections.sort(levels);

            levelButtons = new ArrayList<>();

            for (Level level : levels) {
                if (level.getId() == null) {
                    continue;
                }
                Button levelbutton = new Button(context);
                // TextView sizes are raw pixels here, not density-independent values.
                levelbutton.setHeight(46);
                levelbutton.setWidth(46);
                // This Integer tag is what later equals checks compare against displayedLevel and
                // userLevel.
                levelbutton.setTag(level.getId());
                levelbutton.setText(level.getName());
                levelbutton.setTextSize(10);

                setButtonWhiteNoBorder(levelbutton);

                // The first styling marks only the displayed level; the user-level borders appear
                // on the first later restyle.
                if (levelbutton.getTag().equals(this.displayedLevel)) {
                    setButtonBlackNoBorder(levelbutton);
                }

                // Copied into a final local so that the anonymous listener can capture it.
                final int selectedLevelId = level.getId();
                levelbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map and buttons are updated first, and the callback then receives
                        // the same level id.
                        updateLevels(selectedLevelId, true);
                        callback.levelButtonPressed(selectedLevelId);
                    }
                });
                levelButtons.add(levelbutton);
                levelLayout.addView(levelbutton);
            }
        }
    }

    /**
     * Displays the given level and updates the buttons and layer filters.
     * @param level
     */
    public void updateLevels(int level, boolean triggerEvents){
        this.displayedLevel = level;
        userPositionChanged(); //graphically update levelButtons
        // The filters are rewritten on every call, even when the level has not changed.
        updateFilters(level);
    }

    private void userPositionChanged() {
        //set locationAware
        if(displayedLevel == userLevel){
            mapboxMap.getLocationComponent().setLocationComponentEnabled(true);
        } else {
            mapboxMap.getLocationComponent().setLocationComponentEnabled(false);
        }
        //set levelbuttons
        for (Button button : levelButtons) {
            // The four branches cover every combination of "is displayed" and "is user level", so
            // each button gets exactly one style; with displayed 1 and user 0, button 1 is dark
            // without a border, button 0 is white with a border, and the rest are white.
            if (button.getTag().equals(this.displayedLevel) &&
                    !button.getTag().equals(this.userLevel)){//black button without border
                setButtonBlackNoBorder(button);
            } else if (!button.getTag().equals(this.displayedLevel) &&
                    !button.getTag().equals(this.userLevel)) { //white button without border
                setButtonWhiteNoBorder(button);
            } else if (!button.getTag().equals(this.displayedLevel) &&
                    button.getTag().equals(this.userLevel)){ //white button with border
                setButtonWhiteWithBorder(button);
            } else if (button.getTag().equals(this.displayedLevel) &&
                    button.getTag().equals(this.userLevel)){ //black button with border
                setButtonBlackWithBorder(button);
            }
        }
    }

    private void setButtonBlackNoBorder(Button button){
        button.setTextColor(Color.argb(255, 255, 255, 255));
        button.setBackgroundColor(Color.argb(255, 68, 68, 68));
    }

    private void setButtonWhiteNoBorder(Button button){
        button.setTextColor(Color.argb(255, 68, 68, 68));
        button.setBackgroundColor(Color.argb(255, 255, 255, 255));
    }

    private void setButtonWhiteWithBorder(Button button){
        button.setTextColor(Color.argb(255, 68, 68, 68));
        // The bordered variants replace the background with a drawable resource instead of a flat
        // color.
        button.setBackgroundResource(R.drawable.buttonwhitewithborder);
    }

    private void setButtonBlackWithBorder(Button button){
        button.setTextColor(Color.argb(255, 255, 255, 255));
        button.setBackgroundResource(R.drawable.buttondarkwithborder);
    }

    /**
     * Changes all layers of the corresponding LocMap to filter by the given level.
     * @param levelId
     */
    public void updateFilters(int levelId) {
        List<Layer> allLayers = style.getLayers();
        for(Layer l : allLayers) {
            // Each matching layer must already have a filter, because its array form is the input
            // to the rebuild.
            if(l.getId().contains("locls")) {
                if(l instanceof SymbolLayer) {
                    SymbolLayer symbolLayer = (SymbolLayer)l;
                    String id = symbolLayer.getId();
                    Object[] attributes = symbolLayer.getFilter().toArray();
                    Expression filter = calculateFilter(attributes, levelId);
                    symbolLayer.setFilter(filter);
                    if(id.equals("locls-route-pois")) {
                        // reset poi size
                        symbolLayer.setProperties(PropertyFactory.iconSize(0.4f));
                    }
                } else if(l instanceof FillExtrusionLayer) {
                    // Each layer type has its own cast because the filter getters and setters are
                    // called on the concrete layer classes.
                    FillExtrusionLayer fillLayer = (FillExtrusionLayer)l;
                    Object[] attributes = fillLayer.getFilter().toArray();
                    Expression filter = calculateFilter(attributes, levelId);
                    fillLayer.setFilter(filter);
                } else if(l instanceof FillLayer) {
                    FillLayer fillLayer = (FillLayer)l;
                    Object[] attributes = fillLayer.getFilter().toArray();
                    Expression filter = calculateFilter(attributes, levelId);
                    fillLayer.setFilter(filter);
                } else if(l instanceof LineLayer) {
                    LineLayer lineLayer = (LineLayer)l;
                    Object[] attributes = lineLayer.getFilter().toArray();
                    Expression filter = calculateFilter(attributes, levelId);
                    lineLayer.setFilter(filter);
                }
            }

        }
    }

    private Expression calculateFilter(Object[] attributes, int level) {
        // A new builder is created for each layer, and each top-level construction resets the
        // shared level flag.
        ExpressionBuilder exp = new ExpressionBuilder(attributes, level);
        return exp.buildExpression();
    }

    public List<Level> getLevels(){
        return levels;
    }

    public int numberOfLevels() {
        return levels.size();
    }

    public Level getElementAt(int index) {
        return levels.get(index);
    }

    public int getDisplayedLevel(){
        // Unboxes displayedLevel, so it must not be null when this is called.
        return this.displayedLevel;
    }

    public void setDisplayedLevel(Integer level){
        // updateLevels sets this field again and then restyles the buttons and rewrites the
        // filters.
        this.displayedLevel = level;
        updateLevels(level, false);
    }

    /**
     * Can be called by an Activity or the map plugin internally to set the current user level.
     * @param level
     */
    public void setUserLevel(int level) {
        this.userLevel = level;
        // Restyles the buttons and switches the location component without touching the layer
        // filters.
        userPositionChanged();
    }

    public int getUserLevel() {
        return userLevel;
    }

}
