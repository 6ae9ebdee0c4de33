package android.calterix.com.library.mapbox.map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A floor of a location, as the location-info service lists it ({"id":0,"name":"0"}). Levels sort
 * from the highest floor down, so the level buttons stand as the floors do; a level without an id
 * comes last.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Level implements Comparable<Level> {
    private Integer id;
    private String name;

    public Level() {
    }

    public Level(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Level other) {
        if (id == null || other.id == null) {
            return id == null ? (other.id == null ? 0 : 1) : -1;
        }
        return other.id.compareTo(id);
    }
}
