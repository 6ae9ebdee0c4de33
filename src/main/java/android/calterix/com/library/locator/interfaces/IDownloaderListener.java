package android.calterix.com.library.locator.interfaces;

/**
 * Progress callbacks for downloading and then extracting. Counts are running totals, not
 * increments.
 */
public interface IDownloaderListener
{
	/**
	 * Called regularly during downloading when the downloaded bytes have been changed.
	 * @param downloadedBytes number of bytes downloaded so far
	 */
	public void onDownloadedBytesChanged(int downloadedBytes);
	
	/**
	 * Called regularly during extracting when the number of extracted files has been changed.
	 * @param currCount number of files extracted so far
	 * @param maxCount total number of files to extract
	 */
	public void onExtractedChanged(int currCount, int maxCount);
}
