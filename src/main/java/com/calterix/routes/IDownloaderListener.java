/*
 * Callback for download progress in bytes and for extraction progress given as a file index and a
 * file count.
 */
package com.calterix.routes;

interface IDownloaderListener {
	public void onDownloadedBytesChanged(int bytesRead);
	public void onExtractedChanged(int actFileNO, int fileCount);	
}
