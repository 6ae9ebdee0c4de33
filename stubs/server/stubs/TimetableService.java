package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in: the timetable service of the departure board. GET
 * https://timetables.example/api/Query?locationID=ID answers the station's next departures after
 * the current time (Europe/Zurich), earliest first and running on into the next day, computed
 * from the plain timetable stubs/data/timetable.txt (its format is described at its top). The
 * answer is a JSON array of {"time":"HH:MM","direction","track" (null for none),"name","icon"
 * (an image URL, or ""),"trainCategory","Product":{"line"}}. A station without lines gets [].
 */
public final class TimetableService {
    static final String HOST = "timetables.example";
    private static final String ICONS = "https://" + TilesService.IMAGES_HOST + "/items/";
    private static final ZoneId ZONE = ZoneId.of("Europe/Zurich");

    private TimetableService() {
    }

    public static void start() {
        StandIns.route(HOST, "/api/Query", TimetableService::query);
    }

    /** One line of the timetable and the times it leaves each day. */
    private static final class Line {
        String category;
        String line;
        String name;
        String icon;
        String destination;
        String track;
        final List<LocalTime> times = new ArrayList<>();
    }

    /** One departure: a line leaving at a moment. */
    private static final class Departure {
        final Line line;
        final LocalDateTime at;

        Departure(Line line, LocalDateTime at) {
            this.line = line;
            this.at = at;
        }
    }

    private static void query(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String location = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("locationID=")) {
                location = pair.substring("locationID=".length());
            }
        }
        int limit = 0;
        List<Line> lines = new ArrayList<>();
        String current = null;
        for (String raw : Files.readAllLines(StandIns.data("timetable.txt").toPath(), StandardCharsets.UTF_8)) {
            String text = raw.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            if (text.startsWith("limit ")) {
                limit = Integer.parseInt(text.substring(6).trim());
            } else if (text.startsWith("location ")) {
                current = text.substring(9).trim();
            } else if (location.equals(current)) {
                lines.add(parse(text));
            }
        }

        // each line's departures today and tomorrow, from now on
        LocalDateTime now = LocalDateTime.now(ZONE);
        List<Departure> departures = new ArrayList<>();
        for (Line line : lines) {
            for (int day = 0; day < 2; day++) {
                for (LocalTime time : line.times) {
                    LocalDateTime at = now.toLocalDate().plusDays(day).atTime(time);
                    if (at.isAfter(now)) {
                        departures.add(new Departure(line, at));
                    }
                }
            }
        }
        departures.sort(Comparator.comparing(d -> d.at));

        JsonArray answer = new JsonArray();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm");
        for (Departure departure : departures.subList(0, Math.min(limit, departures.size()))) {
            Line line = departure.line;
            JsonObject product = new JsonObject();
            product.addProperty("line", line.line);
            JsonObject entry = new JsonObject();
            entry.addProperty("time", departure.at.format(format));
            entry.addProperty("direction", line.destination);
            entry.add("track", line.track.equals("-") ? JsonNull.INSTANCE : new JsonPrimitive(line.track));
            entry.addProperty("name", line.name);
            entry.addProperty("icon", line.icon.equals("-") ? "" : ICONS + line.icon);
            entry.addProperty("trainCategory", line.category);
            entry.add("Product", product);
            answer.add(entry);
        }
        StandIns.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    /** "CATEGORY | LINE | NAME | ICON | DESTINATION | TRACK | TIMES" */
    private static Line parse(String text) {
        String[] parts = text.split("\\s*\\|\\s*");
        Line line = new Line();
        line.category = parts[0];
        line.line = parts[1];
        line.name = parts[2];
        line.icon = parts[3];
        line.destination = parts[4];
        line.track = parts[5];
        String[] words = parts[6].split("\\s+");
        if (words[0].equals("every")) {
            // every N from HH:MM to HH:MM
            int minutes = Integer.parseInt(words[1]);
            LocalTime last = LocalTime.parse(words[5]);
            for (LocalTime time = LocalTime.parse(words[3]); !time.isAfter(last); time = time.plusMinutes(minutes)) {
                line.times.add(time);
                if (time.plusMinutes(minutes).isBefore(time)) {
                    break;
                }
            }
        } else {
            for (String word : words) {
                line.times.add(LocalTime.parse(word));
            }
        }
        return line;
    }
}
