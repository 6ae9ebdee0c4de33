/*
 * Interface for callbacks that report pull-to-refresh progress and its end.
 */
package ch.sbb.oevnavi.drawer;

public interface IOnRefreshListListener

{
    void onRefreshBegin(float pullPercentage);

    void onRefreshEnd();

}
