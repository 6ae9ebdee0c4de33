/*
 * Drives the pass view from the data manager on a timer. onResume keeps the settings, starts the
 * refresh loop and requests an immediate update, and onStop ends the loop. Each tick runs a
 * background task that reads the security element, decodes its photo and fetches the QR bitmap.
 * Back on the main thread the task pushes them to the view if one is attached and reposts the
 * tick. The current runnable field identifies the live loop: stopping clears it, and a task whose
 * captured runnable no longer matches does not reschedule.
 */
package ch.sbb.spc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SwissPassMobilePresenter {

	private static final Logger LOGGER = LoggerFactory.getLogger(SwissPassMobilePresenter.class);
	private static final int DEFAULT_INTERVAL = 30;
	private SwissPassMobileView swissPassMobileView;
	/**
	 * Handler and runnable of the active loop; a null runnable means no loop is running.
	 */
	private Handler qrCodeRefreshHandler;
	private Runnable qrCodeRefreshRunnable;
	private Settings settings;

	public void attachView(SwissPassMobileView swissPassMobileView) {
		this.swissPassMobileView = swissPassMobileView;
	}

	public void detachView() {
		this.swissPassMobileView = null;
	}

	public void onResume(Settings settings) {
		this.settings = settings;
		startPeriodicQRCodeRefresh();
		SwissPassMobileUpdateNowJob.updateNow(settings, false);
	}

	public void onStop() {
		stopQRCodePeriodicRefresh();
	}

	private void stopQRCodePeriodicRefresh() {
		LOGGER.info("stop periodic QR Code refresh");
		if (qrCodeRefreshHandler != null) {
			qrCodeRefreshHandler.removeCallbacks(qrCodeRefreshRunnable);
		}
		qrCodeRefreshRunnable = null;
	}

	private void startPeriodicQRCodeRefresh() {
		LOGGER.info("start periodic QR Code refresh");
		// Stopping first makes a second onResume replace the loop instead of running two side by
		// side.
		stopQRCodePeriodicRefresh();
		qrCodeRefreshRunnable = new Runnable() {
			@Override
			public void run() {
				LOGGER.info("update QR Code");
				new ShowCustomerDataTask().execute();
			}
		};
		// new Handler() binds to the calling thread's Looper, here the main thread of onResume;
		// post runs the first tick on the loop's next turn.
		qrCodeRefreshHandler = new Handler();
		qrCodeRefreshHandler.post(qrCodeRefreshRunnable);
	}

	private class ShowCustomerDataTask extends AsyncTask<Void, Void, Void> {
		Bitmap qrBitmap, customerBitmap;
		/**
		 * Captured when run() creates the task, that is, the runnable of the loop that launched
		 * it.
		 */
		final Runnable refreshRunnable = qrCodeRefreshRunnable;
		SwissPassMobileSecurityElement securityElement;

		protected Void doInBackground(Void... vals) {
			securityElement = SwissPassMobileManager.getInstance().getSecurityElement();
			if (securityElement != null) {
				customerBitmap = getCustomerImage(securityElement);
				qrBitmap = SwissPassMobileManager.getInstance().getQRCode();
			}
			return null;
		}

		protected void onPostExecute(Void param) {
			long nextUpdateSeconds = DEFAULT_INTERVAL;
			if (swissPassMobileView != null) {
				if (customerBitmap != null) {
					swissPassMobileView.showCustomerImage(customerBitmap);
				}
				if (securityElement != null) {
					swissPassMobileView.showCustomerData(securityElement);
				}
				// When the manager reports the pass unavailable, the invalid error is shown and
				// neither the QR code nor a custom interval is applied.
				if (SwissPassMobileManager.getInstance().isSwissPassMobileAvailable()) {
					if (qrBitmap != null) {
						showQRCode(qrBitmap);
					}
					if (securityElement != null) {
						// schedule custom update intervals if available
						if (securityElement.getBarcodeRenewalIntervalSeconds() > 0) {
							nextUpdateSeconds = securityElement.getBarcodeRenewalIntervalSeconds();
						}
					}
				} else {
					swissPassMobileView.showError(false, true);
				}
			}
			// Reschedules while its refresh is still active, even with no view attached. An
			// interval of 15 gives 15000 ms; 0 or a negative value keeps 30 s, i.e. 30000 ms.
			if (refreshRunnable != null && refreshRunnable == qrCodeRefreshRunnable) {
				qrCodeRefreshHandler.postDelayed(qrCodeRefreshRunnable, nextUpdateSeconds * 1000);
			}
		}
	}

	private Bitmap getCustomerImage(SwissPassMobileSecurityElement securityElement) {
		LOGGER.info("show customer data");
		if (securityElement != null && securityElement.getPhoto() != null && securityElement.getPhoto().getPhotoData() != null) {
			// Only the part before the first '=' is decoded, which drops Base64 padding, hence
			// NO_PADDING; decodeByteArray returns null when the bytes are no decodable image.
			byte[] photo = Base64.decode(securityElement.getPhoto().getPhotoData().split("=")[0], Base64.NO_PADDING);
			return BitmapFactory.decodeByteArray(photo, 0, photo.length);
		}
		return null;
	}

	private void showQRCode(Bitmap qrBitmap) {
		if (swissPassMobileView != null) {
			// An expired element shows the expired error instead of the bitmap and requests an
			// update with true as second argument, unlike the false used in onResume.
			if (SwissPassMobileManager.getInstance().isSecurityElementExpired()) {
				swissPassMobileView.showError(true, false);
				SwissPassMobileUpdateNowJob.updateNow(settings, true);
			} else {
				swissPassMobileView.showQRCode(qrBitmap);
			}
		}
	}
}
