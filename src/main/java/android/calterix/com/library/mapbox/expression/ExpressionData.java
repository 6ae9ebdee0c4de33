/*
 * Common base type for the nodes of an ExpressionBuilder tree, which are nested builders and
 * literal values.
 */
package android.calterix.com.library.mapbox.expression;

public abstract class ExpressionData {

}
