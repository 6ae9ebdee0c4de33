/*
 * Turns the nested array form of a Mapbox filter back into an Expression tree while putting a
 * requested level number in place of one value. The constructor walks the array recursively,
 * wrapping Strings and Floats as literal values and nested arrays as child builders, and
 * buildExpression then folds that tree bottom-up into Expression objects. A static flag shared by
 * all builders carries a seen "level" string forward, so the next Float is replaced by the level
 * even when that Float sits in an enclosing array.
 */
package android.calterix.com.library.mapbox.expression;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class ExpressionBuilder extends ExpressionData {

	private String operator;
	private List<ExpressionData> arguments;
	public static boolean levelFound = false;
	private static int depth = 0;
	
	public ExpressionBuilder(Object[] filters, int level){
		// Only the outermost construction resets the flag; nested builders run with depth above
		// zero, so they share the flag with their parent and siblings.
		if(depth == 0) {
			levelFound = false;
		}
		if(filters[0] instanceof String) {
			this.operator = (String)filters[0];
		} else {
			return;
		}
		arguments = new ArrayList<ExpressionData>();
		for(int i=1; i<filters.length; i++){
			Expression exp = null;
			if(filters[i] instanceof Object[]) {
				Object[] subFilters = (Object[]) filters[i];
				depth++;
				try {
					arguments.add(new ExpressionBuilder(subFilters,level));
				} finally {
					depth--;
				}
				continue;
			} else if(filters[i] instanceof String) {
				String value=(String)filters[i];
				if(value.equals("level")) {
					levelFound = true;
				}
				exp = Expression.literal(value);
			} else if(filters[i] instanceof Float) {
				Float value;
				// the number following a "level" literal is replaced by the requested level
				if(levelFound) {
					// For ["==", ["get", "level"], 2.0f] with level 3, the inner "get" builder
					// sets the flag on "level", and back in the outer builder 2.0 becomes 3.0,
					// giving == (get "level") 3.0.
					value=((Integer)level).floatValue();
					levelFound = false;
				} else {
					value=(Float)filters[i];
				}
				exp = Expression.literal(value);
			} else {
				// Any other element type, such as a Boolean or an Integer, stops parsing at that
				// point and leaves arguments null.
				arguments=null;
				return;
			}
			arguments.add(new ExpressionValue(exp));
		}
	}

	public Expression buildExpression() {
		List<Expression> argumentExpressions = new ArrayList<Expression>();
		for(ExpressionData expressionData : this.arguments) {
			if(expressionData instanceof ExpressionBuilder) {
				argumentExpressions.add(((ExpressionBuilder)expressionData).buildExpression());
			} else if(expressionData instanceof ExpressionData) {
				argumentExpressions.add(((ExpressionValue)expressionData).getValue());
			}
		}
		Expression[] arguments = argumentExpressions.toArray(new Expression[argumentExpressions.size()]);
		return new Expression(this.operator, arguments);
	}

}
