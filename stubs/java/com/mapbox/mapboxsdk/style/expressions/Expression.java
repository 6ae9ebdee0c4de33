package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's style expression (the SDK's renderer cannot run on a JVM): an
 * operator with argument expressions, or a literal value. toArray gives the array form
 * (["==", ["get", "level"], 0]) in which literals stand as their plain values.
 */
public class Expression {
    private final String operator;
    private final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression literal(String value) {
        return new ExpressionLiteral(value);
    }

    public static Expression literal(Number value) {
        return new ExpressionLiteral(value);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression eq(Expression compareOne, Number compareTwo) {
        return new Expression("==", compareOne, literal(compareTwo));
    }

    public static Expression eq(Expression compareOne, String compareTwo) {
        return new Expression("==", compareOne, literal(compareTwo));
    }

    public static Expression all(Expression... input) {
        return new Expression("all", input);
    }

    public static Expression any(Expression... input) {
        return new Expression("any", input);
    }

    public static Expression geometryType() {
        return new Expression("geometry-type");
    }

    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Expression argument : arguments) {
            array.add(argument instanceof ExpressionLiteral
                    ? ((ExpressionLiteral) argument).value : argument.toArray());
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        return Converter.toJson(toArray()).toString();
    }

    /** A literal value: a string, number or boolean. */
    public static class ExpressionLiteral extends Expression {
        final Object value;

        ExpressionLiteral(Object value) {
            super("literal");
            this.value = value;
        }

        @Override
        public Object[] toArray() {
            return new Object[]{"literal", value};
        }
    }

    /**
     * Converts between the JSON form of a style (the renderer's own form) and expressions. As the
     * renderer does, every number read back from JSON is a Float.
     */
    public static final class Converter {
        private Converter() {
        }

        public static Expression convert(JsonArray array) {
            String operator = array.get(0).getAsString();
            Expression[] arguments = new Expression[array.size() - 1];
            for (int i = 1; i < array.size(); i++) {
                JsonElement element = array.get(i);
                if (element.isJsonArray()) {
                    arguments[i - 1] = convert(element.getAsJsonArray());
                } else {
                    JsonPrimitive primitive = element.getAsJsonPrimitive();
                    arguments[i - 1] = new ExpressionLiteral(primitive.isNumber() ? (Object) primitive.getAsFloat()
                            : primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString());
                }
            }
            return new Expression(operator, arguments);
        }

        /** The JSON form of an array form, as toArray gives it. */
        public static JsonArray toJson(Object[] array) {
            JsonArray json = new JsonArray();
            for (Object item : array) {
                if (item instanceof Object[]) {
                    json.add(toJson((Object[]) item));
                } else if (item instanceof Number) {
                    json.add((Number) item);
                } else if (item instanceof Boolean) {
                    json.add((Boolean) item);
                } else {
                    json.add(String.valueOf(item));
                }
            }
            return json;
        }
    }
}
