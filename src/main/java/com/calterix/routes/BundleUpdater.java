/*
 * Downloads and installs bundles per location: callers queue queries with add, then loadBundles
 * asks the web service about all of them in one call. For each valid bundle that has no matching
 * install mark, it empties the bundle's directory and downloads and extracts the bundle through
 * Downloader. The install mark is a hidden file whose name carries the revision and version, and
 * getInstalledBundles reads these marks back from the location directories. currentBundleSize is
 * set for each bundle so that the progress callback can work out a percentage.
 */
package com.calterix.routes;

import com.calterix.webservices.BundleInfo;
import com.calterix.webservices.BundleInfos;
import com.calterix.webservices.BundleQuery;
import com.calterix.webservices.BundleWebService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class BundleUpdater implements IDownloaderListener {
	
	static final String TAG = "BundleUpdater";
	/**
	 * Prefix of the install mark files; MyFileFilter picks out files whose names start with it.
	 */
	static final String BUNDLE_TAG_FILE = ".bundle";
		
	private ArrayList<BundleQuery> queries;
	private File rootDir;
	private int currentBundleSize = 0;
	
	private static class MyFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(BUNDLE_TAG_FILE, 0);
		}
	}
	
	public BundleUpdater( File rootDir ){
		this.rootDir = rootDir;
		queries = new ArrayList<BundleQuery>();				
	}
	
	public boolean isEmpty(){
		return queries.size() == 0;
	}
	
	public void clear(){		
		queries.clear();
	}
	
	public void add(String name, int locationID, int version){
		BundleQuery bundleQuery = new BundleQuery( name, locationID, version );
		queries.add(bundleQuery);
	}
	
	/**
	 * True only for a non-null path that exists and is a directory.
	 */
	private boolean testDirOk(File dir){
		if ( dir == null ){
			return false;
		}
		if ( ! dir.exists() ){
			return false;
		}
		if ( ! dir.isDirectory() ){
			return false;
		}
		return true;
	}
	
	/**
	 * Removes children recursively; with selfToo false the directory itself stays, so it can serve
	 * again as the download target.
	 */
	private void deleteDir(File dir, boolean selfToo)
	{
		String[] children = dir.list();
		
	    for (int i = 0; i < children.length; i++) {
	        File file = new File(dir, children[i]);
	        if ( file.isDirectory() ){
	            deleteDir(file, true);
	        } else {
	            file.delete();
	        }
	    }
	    
	    if ( selfToo ) {
	    	dir.delete();
	    }
	}

	/**
	 * Matches the name ignoring case and the version exactly; the revision is not compared.
	 */
	public static boolean isBundleAlreadyInstalled(String bundleName, int bundleVersion, InstalledBundle[] installed ){
		for (int i=0; i < installed.length; i++ ){
			InstalledBundle ib = installed[i];
			if ( ib.bundleName.equalsIgnoreCase(bundleName) && ( ib.bundleVersion == bundleVersion ) ){
				return true;
			}
		}

		return false;
	}
	
	public static InstalledBundle[] getInstalledBundles(){
		int locationID = GlobalDataLocator.getInstance().getActiveLocationID();
		return getInstalledBundles( locationID );
	}
	
	public static InstalledBundle[] getInstalledBundles(int locationID){
		// The location directory is the Location_ folder for this id under the GOinFileDirs root.
		File locationDir = GOinFileDirs.getInstance().getLocationDir(locationID);
		
		if ( ! locationDir.exists() ){
			return new InstalledBundle[0];
		}
		if ( ! locationDir.isDirectory() ){
			return new InstalledBundle[0];
		}
		ArrayList<InstalledBundle> list = new ArrayList<InstalledBundle>();
						
		String bundleDirNames[] = locationDir.list();
		
		for ( int bi=0; bi < bundleDirNames.length; bi++ ){
			File bundleDir = new File( locationDir, bundleDirNames[bi] );
			
			if ( bundleDir.exists() &&  bundleDir.isDirectory() ){
				long lastModified = bundleDir.lastModified();
				FilenameFilter ff = new MyFileFilter();
				String[] installMarks = bundleDir.list(ff);
				// A directory counts as installed only when it holds exactly one mark file; with
				// none or with several it is left out.
				if ( installMarks.length == 1 ){
					InstalledBundle ib = new InstalledBundle();
					
					// mark file name has the form ".bundle_Rev_<revision>_Ver_<version>"
					String tagStr = installMarks[0].replace(".bundle_Rev_", ";").replace("_Ver_", ";");
					// For ".bundle_Rev_4_Ver_2" the text becomes ";4;2", so the revision lies
					// between the two semicolons and the version follows the second.
					int separatorIdx = tagStr.indexOf(';', 0);
					int revStart = separatorIdx +1;
					int revEnd = tagStr.indexOf(';',revStart);
					String sRevision = tagStr.substring(revStart, revEnd );
					String sVersion = tagStr.substring(revEnd+1);
					
					ib.bundleName = bundleDirNames[bi];
					
					ib.bundleRevision = new Integer(sRevision);
					ib.bundleVersion = new Integer(sVersion);
					ib.timeStamp = lastModified;
					list.add(ib);					
				}
				
			}
			
		}	   
		InstalledBundle[] result = new InstalledBundle[list.size()];
		result = list.toArray( result );
		return result;
	}
	
	public boolean loadBundles(){
		// With no queued queries there is nothing to load, and this is reported as success.
		if ( queries.size() == 0 ){
			return true;
		}
		
		BundleWebService bws = new BundleWebService();		
		
		if ( ! testDirOk(rootDir) ){
			return false;
		}
		
		BundleQuery[] qs = new BundleQuery[queries.size()];
		qs = queries.toArray(qs);
		
		BundleInfos bundleInfos = bws.getBundleInfos(qs);
		
		if ( bundleInfos == null ){			
			return false;
		}
		if ( bundleInfos != null )
		{	
			for ( int i=0; i < bundleInfos.getCount(); i++ )
			{
				BundleInfo bi = bundleInfos.get(i);	
				// Set before the download so that progress is measured against this bundle's size.
				this.currentBundleSize  = bi.getBundleSize();
				if ( bi.isValid() )
				{			
					boolean bundleOK = true;
					if ( bi.isValid() ){
		
						int locationID = bi.getLocationID();
						String sLocationID = "Location_";
						// The folder name matches the Location_ naming used by GOinFileDirs, so
						// getInstalledBundles finds the bundles installed here.
						sLocationID += new Integer(locationID).toString();
						File locationIDDir = new File( rootDir, sLocationID );
						
						if ( !testDirOk(locationIDDir) ){
							locationIDDir.mkdir();
						}
																		
						String bundleDirName = bi.getBundleName();
						// Rejects empty names, dot entries and any name containing a path
						// separator, which keeps the bundle directory a direct child of the
						// location folder; a rejected name ends the whole run with false.
						if ( bundleDirName.length() == 0 || bundleDirName.equals(".") || bundleDirName.equals("..")
								|| !new File(bundleDirName).getName().equals(bundleDirName) ){
							return false;
						}
						File bundleDirFile = new File( locationIDDir, bundleDirName );
						if ( ! testDirOk(bundleDirFile) ){
							bundleDirFile.mkdir();
						}
						String downLoadMarkName = ".bundle_Rev_" + bi.getBundleRevision() + "_Ver_" + bi.getBundleVersion();
						File downLoadMark = new File( bundleDirFile, downLoadMarkName );
						
						// A mark for this exact revision and version means the bundle is already
						// installed, so it is skipped.
						if ( downLoadMark.exists() ){
							continue;
						}
						
						// Clears the old contents, old mark included, so that a stale mark cannot
						// survive a new download.
						deleteDir(bundleDirFile, false);
						
						Downloader dl = new Downloader( bundleDirFile, bi.getDownloadURL() );
						dl.setDownloadListener(this);
						if ( dl.downLoad() ){
							try {
								// The mark is written only after the download and extraction
								// succeed, so a broken install has no mark and is tried again next
								// time.
								downLoadMark.createNewFile();
							} catch (IOException e) {		
								bundleOK = false;
							}					
						} else {
							bundleOK = false;
						}
						// The first failure returns false at once; bundles finished earlier in the
						// loop stay installed.
						if ( !bundleOK ){
							return false;
						}
					}					
					
				}								
			}
		}		
		return true;
	}

	@Override
	public void onDownloadedBytesChanged(int bytesRead) {
		int zal = 0;
		// The check avoids a division by zero when the size is unknown; 512 bytes of 2048 give 25.
		if ( currentBundleSize != 0 ){
			zal = bytesRead * 100 / currentBundleSize ;
			if ( zal < 0 ){

			}
		}
		
	}

	@Override
	public void onExtractedChanged(int actFileNO, int fileCount) {
		
	}
	
	
}
