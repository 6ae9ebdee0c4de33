package android.calterix.com.library.locator.bundle;

import android.calterix.com.library.locator.base.GOinAsyncResult;
import android.calterix.com.library.locator.base.GOinError;
import android.calterix.com.library.locator.base.GOinEvent;
import android.calterix.com.library.locator.interfaces.IAsyncWorker;

import com.calterix.routes.BundleUpdater;

import java.io.File;

/**
 * Downloads the requested bundles of a location into rootDir/Location_&lt;id&gt;/&lt;bundle name&gt; on
 * its own thread, through the bundle service (com.calterix.routes.BundleUpdater), and then fires
 * the result event: "done", or a GOinAsyncResult with the error.
 */
public class Bundle_Updater implements IAsyncWorker {

	private final GOinEvent resultEvent;
	private final BundleUpdater updater;

	public Bundle_Updater(GOinEvent resultEvent, File rootDir) {
		this.resultEvent = resultEvent;
		this.updater = new BundleUpdater(rootDir);
	}

	/**
	 * BundleUpdater.add hands its arguments on in the order (name, version, location id).
	 */
	public void add(String bundleName, int version, int locationID) {
		updater.add(bundleName, version, locationID);
	}

	@Override
	public void startAsync() {
		new Thread("Bundle_Updater") {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = updater.loadBundles();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ok) {
					resultEvent.fireEvent(Bundle_Updater.this, "done");
				} else {
					resultEvent.fireEvent(Bundle_Updater.this, new GOinAsyncResult("bundle update failed", GOinError.genNoConnection()));
				}
			}
		}.start();
	}

	@Override
	public GOinEvent getResultEvent() {
		return resultEvent;
	}
}
