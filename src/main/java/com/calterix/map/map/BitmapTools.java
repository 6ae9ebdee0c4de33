/*
 * Fetches remote images through an on-disk cache grouped by revision. getCachedBitmap names each
 * file by a hash of its URL inside the revision directory. It downloads the file only when it is
 * absent, then decodes it from disk, and any failure returns null. getGOinsideImage builds the URL
 * from a file name, passes revision 0, and substitutes a 1x1 ARGB_8888 bitmap when loading fails.
 */
package com.calterix.map.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calterix.geoitems.HashTools;
import com.calterix.geoitems.DirTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

class BitmapTools {

	/**
	 * True only when f is non-null, exists and is a directory.
	 */
	private static boolean testDirOk(File f)
	{
		if (f==null)
			return false;
		
		if (!f.exists())
			return false;
		
		if (!f.isDirectory())
			return false;
		
		return true;
	} 
	
	// downloads the image into the revision directory once, then decodes it from there
	protected static Bitmap getCachedBitmap(Context context, int iRevision, String sURL) {
		try {
			final String path = DirTools.getRevisionDir(context, iRevision)+"/"+HashTools.GetHash(sURL);
			File f = new File(path);
			
			if (!f.exists())
			{
				long t0 = System.currentTimeMillis();
				BufferedInputStream is = new BufferedInputStream(new URL(sURL).openStream());
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(f);
					// Copies the body in chunks of up to 100 KB; a negative read count marks the
					// end of the stream.
					byte[] buffer = new byte[100*1024];		
					for(;;) {
						int read = is.read(buffer);
						if (read<0)
							break;
						fos.write(buffer, 0, read);
					}
					fos.flush();
					fos.close();
					// Nulling fos after a successful close keeps the finally block from closing it
					// a second time.
					fos = null;
				} catch (Exception e) {
					if (fos != null) {
						try { fos.close(); } catch (Exception e2) { }
						fos = null;
					}
					// Removes the partly written file before rethrowing, so the existence check on
					// a later call does not take it for a complete download.
					f.delete();
					throw e;
				} finally {
					if (fos != null)
						fos.close();
					is.close();
				}
			}
			FileInputStream fs = new FileInputStream(f);
			try {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// Gives the decoder a 16 KB scratch buffer.
				options.inTempStorage = new byte[0x4000];
				return BitmapFactory.decodeStream(fs, null, options);
			} finally {
				fs.close();
			}
		} catch (Exception e) {
			// Download errors, including the rethrown write failure, and decode errors all end
			// here as null.
			return null;
		}		
	}
	
	public static Bitmap getGOinsideImage (Context context, String sFilename)
	{
		String sURL = "https://images.tiles.example/"+sFilename;
		Bitmap bm = getCachedBitmap(context, 0, sURL);
		if (bm==null)
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		return bm;		
	}
	
}
