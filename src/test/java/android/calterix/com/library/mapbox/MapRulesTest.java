/*
 * Pins two rules of the map library. A layer filter read back as nested arrays, with Float
 * numbers, is rebuilt by ExpressionBuilder so that the value compared with the level property
 * becomes the builder's level, here -1, while other comparisons keep their numbers. Levels parsed
 * from location JSON by Jackson sort from the highest floor down, and a level with no id comes
 * last.
 */
package android.calterix.com.library.mapbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.calterix.com.library.mapbox.expression.ExpressionBuilder;
import android.calterix.com.library.mapbox.map.Level;
import android.calterix.com.library.mapbox.webservices.Services.location.LocationInfo;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the map's levels rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @Test
    public void levelFilterGetsTheLevelAfterEveryLevelLiteralAndKeepsOtherNumbers() {
        // The array form a layer's filter reads back in: numbers are Floats.
        Object[] filter = {"all",
                new Object[]{"==", new Object[]{"geometry-type"}, "Polygon"},
                new Object[]{"==", new Object[]{"get", "level"}, 0f},
                new Object[]{"==", new Object[]{"get", "step"}, 2f}};

        Object[] rebuilt = new ExpressionBuilder(filter, -1).buildExpression().toArray();

        assertTrue(java.util.Arrays.deepEquals(new Object[]{"all",
                new Object[]{"==", new Object[]{"geometry-type"}, "Polygon"},
                new Object[]{"==", new Object[]{"get", "level"}, -1f},
                new Object[]{"==", new Object[]{"get", "step"}, 2f}}, rebuilt));
    }

    @Test
    public void levelsReadFromLocationInfoSortFromTheTopFloorDown() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The JSON mixes "LocationId", "id" and "Id"; without case-insensitive matching those keys
        // would not reach the same properties.
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        LocationInfo info = mapper.readValue("{\"LocationId\":\"7\",\"centre\":\"(47.1|8.5|0)\",\"levels\":["
                + "{\"id\":-1,\"name\":\"U1\"},{\"Id\":2,\"name\":\"2\",\"height\":4},{\"name\":\"roof\"},"
                + "{\"id\":0,\"name\":\"0\"}]}", LocationInfo.class);

        // Sorts a copy, so the list held by info keeps its read order.
        List<Level> levels = new ArrayList<>(info.getLevels());
        Collections.sort(levels);

        List<String> names = new ArrayList<>();
        for (Level level : levels) {
            names.add(level.getName());
        }
        // Ids 2, 0 and -1 give 2, 0, U1 in descending order; roof has no id and comes last.
        assertArrayEquals(new String[]{"2", "0", "U1", "roof"}, names.toArray());
        assertEquals("7", info.getLocationid());
    }
}
