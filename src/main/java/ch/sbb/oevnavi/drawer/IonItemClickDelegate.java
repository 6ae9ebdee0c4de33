/*
 * Interface for callbacks that report a tapped list row's view, position and id.
 */
package ch.sbb.oevnavi.drawer;

import android.view.View;
import android.widget.AdapterView;

public interface IonItemClickDelegate
{
    void onItemClicked(AdapterView<?> adapterView, View view, int position, long id);
}
