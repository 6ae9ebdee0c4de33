package android.calterix.com.library.mapbox.expression;

import com.mapbox.mapboxsdk.style.expressions.Expression;

/**
 * A leaf of a rebuilt expression: a literal value.
 */
public class ExpressionValue extends ExpressionData {
    private final Expression value;

    public ExpressionValue(Expression value) {
        this.value = value;
    }

    public Expression getValue() {
        return value;
    }
}
