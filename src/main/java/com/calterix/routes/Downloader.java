/*
 * Fetches a URL into rootDir as temp.zip and then unpacks it. downLoad treats the file as a zip
 * archive and further splits any entry named Container.dat into files using a record format read
 * through Deserializer, while downloadGzipFileFromServer instead gunzips it into a file named
 * data. Progress goes to the optional listener, which this class also implements by forwarding.
 * Errors are caught and turned into false, so callers see only success or failure.
 */
package com.calterix.routes;

import com.calterix.geoitems.Deserializer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class Downloader implements IDownloaderListener {

	private File rootDir; 
	private String urlName;
	private IDownloaderListener listener;
	private static final String zipFileName = "temp.zip";
	public Downloader( File rootDir, String urlName ){
		this.rootDir = rootDir;
		this.urlName = urlName;
	}
	
	public IDownloaderListener getDownloadListener() {
		return listener;
	}



	public void setDownloadListener(IDownloaderListener listener) {
		this.listener = listener;
	}



	/**
	 * Reads one record: an int that is skipped, a relative path, a byte count and then that many
	 * bytes; returns false for an empty name, a path outside rootDir or any read or write error.
	 */
	private boolean extractContainerFile(File rootDir, Deserializer stream) 
	{
		try {
			stream.readInt();
			String theFileName = stream.readString();
			if ( theFileName.length() < 1 ){
				return false;
			}
			String[] fileNameParts = theFileName.split("/");
			List<String> path = new ArrayList<String>();
			for ( int i=0; i < fileNameParts.length-1; i++ ){
				String folderName = fileNameParts[i];
				path.add(folderName);
			}
			
			int byteCount = stream.readInt();
			File outFile = new File(rootDir, theFileName );
			// entries that would end up outside the target directory are read but not written
			boolean insideRoot = outFile.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator);
			if ( insideRoot ){
				outFile.getParentFile().mkdirs();
			}
			// The bytes of a rejected entry are still read so that the stream moves on to the next
			// record.
			FileOutputStream fos = insideRoot ? new FileOutputStream(outFile) : null;
			try {
			int remainCount = byteCount;
			int readSize = 0;
			byte[] bytes = new byte[1024];
			
			while ( remainCount > 0 ){
				// Reads full 1024-byte chunks while more than 1024 bytes remain, then the rest in
				// a buffer of exact size; 2500 bytes give two full chunks and then 452.
				if ( remainCount > 1024 ){
					stream.readBytes( bytes );
					if ( fos != null ){
						fos.write( bytes );
					}
					remainCount-= 1024;
				} else {					
					readSize = remainCount;
					bytes = new byte[readSize];
					stream.readBytes( bytes );
					if ( fos != null ){
						fos.write( bytes );
					}
					remainCount = 0;
				}
			}
			} finally {
			if ( fos != null ){
				fos.flush();
				fos.close();
			}
			}
			
			
			return insideRoot;
		} catch (Exception e ){
			return false;
		}
								
	}
	
	/**
	 * The container holds a version int, a file count and then that many records; a record that
	 * returns false does not stop the loop.
	 */
	private boolean extractContainerFiles(String zipFileName) 
	{
		
		try {
			File zipFile = new File(rootDir, zipFileName );							
			FileInputStream fis = new FileInputStream(zipFile);
			DataInputStream dis = new DataInputStream(fis);

			Deserializer stream = new Deserializer( dis );
			try {
			int version = stream.readInt();
			int containedFileCount = stream.readInt();

			for ( int i=0; i < containedFileCount; i++ ){
				onExtractedChanged(i, containedFileCount);
				extractContainerFile( rootDir, stream );
			}
			
			fis.close();
			dis.close();
			stream.close();
			// The container file is deleted only after every record has been processed.
			zipFile.delete();
			return true;
			} finally {
				fis.close();
			}

		} catch (Exception e ){
			return false;
		}
								
	}


	
	/**
	 * Unpacks temp.zip entry by entry into rootDir, changing spaces in names to underscores, and
	 * deletes the archive afterwards; an IO error returns false and leaves the archive in place.
	 */
	private boolean extractZipFile()
	{	
		onExtractedChanged(0,0);
		int readCount = 0;
		int bufferSize = 512;
		byte[] byteBuffer = new byte[bufferSize]; 
	  try {						
			File zipFile = new File(rootDir, zipFileName );							
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(fis);
			try {
			ZipEntry	ze = null;
			
			while ( (ze = zis.getNextEntry() ) != null ){
				try {
					
				
				String theFileName = ze.getName();						

				boolean isDirectory = ze.isDirectory();
			
				if ( !isDirectory ){
					// For example, "my map.dat" is written as "my_map.dat".
					theFileName = theFileName.replace(' ', '_');
					File outFile = new File(rootDir, theFileName );
					
					// skip entries that would end up outside the target directory
					if ( !outFile.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator) ){
						continue;
					}
					
					outFile.getParentFile().mkdirs();
					outFile.createNewFile();
	
					FileOutputStream fos = new FileOutputStream(outFile);					
	                
					try {
					// After getNextEntry, reads return only the current entry's bytes and stop at
					// its end.
					while ((readCount = zis.read(byteBuffer)) > 0) {
						fos.write(byteBuffer, 0, readCount);
					}
					} finally {
						fos.close();
					}
				}
				
				// Container.dat is unpacked as soon as it has been written, while the zip stream
				// stays positioned for the next entry.
				if ( theFileName.equals( "Container.dat" )){
					if ( !extractContainerFiles( theFileName ) ){
						return false;
					}
				}		
				} catch ( IOException ex ){
					String msg = ex.getMessage() ;
					return false;
				}
			}
			} finally {
				zis.close();
			}
				
			
			zipFile.delete();
			
	    } catch ( FileNotFoundException ex ){
	    	String msg = ex.getMessage() ;
	    	
	    	return false;
	    } catch ( IOException ex ){
	    	String msg = ex.getMessage() ;
	    	return false;
	    }

		return true;
	}
	
	/**
	 * Streams the URL content into temp.zip, replacing any earlier file, and reports the running
	 * byte total before each read.
	 */
	private boolean loadFileFromServer()
	{
		try {
			// load the file from the server
			
		    URL url = new URL( urlName );
		    InputStream is = url.openStream();
		    try {
		    int receivedSize = 0;
		    
		    File outFile = new File( rootDir, zipFileName );
		    
		    if ( outFile.exists() ){
		    	outFile.delete();
		    }
		    
		    outFile.createNewFile();
		    
		    FileOutputStream fos = new FileOutputStream(outFile);
		    try {
		    boolean more = true;
		    
		    int count = 0;
		    
		    int bufferSize = 512;
		    
		    byte[] buffer = new byte[bufferSize];
		    while ( more ){
		    	onDownloadedBytesChanged(receivedSize);
		    	for ( int i=0; i < bufferSize; i++ ){
		    		buffer[i] = 0;
		    	}
		    	try { 
		    		count = is.read( buffer ); 
		    	} catch ( Exception ex ){
		    		String msg = ex.getMessage();
		    		return false;
		    	}
		    	// A read of -1 marks the end of the stream and ends the loop; receivedSize then
		    	// drops by one, but that value is never reported.
		    	more = count >= 0; 
		    	receivedSize += count;
			    if ( count > 0  ){
			    	// A short read writes only count bytes, while a full read writes the whole
			    	// 512-byte buffer.
			    	if ( count < bufferSize ){
			    		fos.write( buffer, 0, count ); 
			    	} else {
			    		fos.write( buffer );
			    	}
			    }
		    }
		    is.close();
		    fos.flush();
		    fos.close();
		    } finally {
		    	fos.close();
		    }
		    } finally {
		    	is.close();
		    }

		    return true;
		} catch ( Exception ex ){
			String msg = ex.getMessage() ;
			return false;
		}								
	}
	
	/**
	 * Decompresses temp.zip as gzip into a file named data in rootDir, overwriting it; temp.zip is
	 * kept.
	 */
	private boolean extractFromGzipFile()
	{
		File zipFile = new File( rootDir, zipFileName );							
		try {
			FileInputStream fis = new FileInputStream(zipFile);
			try {
			DataInputStream dis = new DataInputStream(fis);
			File outFile = new File(rootDir, "data");
			FileOutputStream fos = new FileOutputStream(outFile);
			try {
			GZIPInputStream gzis = new GZIPInputStream(new BufferedInputStream(dis));
			byte[] buff = new byte[1000];
			int putSize = 0;
			while ( ( putSize = gzis.read(buff)) > 0 ){
                fos.write(buff, 0, putSize);				
			}
            fos.flush();
            fos.close();
            return true;
			} finally {
				fos.close();
			}
			} finally {
				fis.close();
			}

		} catch (IOException e) {
			return false;
		}						
		
	}
	
	/**
	 * Extraction runs only if the download succeeded.
	 */
	public boolean downLoad(){

		if ( loadFileFromServer() ){
			return extractZipFile();
		} else {
			return false;
		}
	}
	
	public boolean downloadGzipFileFromServer(){
		if ( loadFileFromServer() ){
			return extractFromGzipFile();
		} else {
			return false;
		}
	}

	@Override
	public void onDownloadedBytesChanged(int bytesRead) {
		if ( listener != null ){
			listener.onDownloadedBytesChanged(bytesRead);
		}		
	}

	@Override
	public void onExtractedChanged(int actFileNO, int fileCount) {
		if ( listener != null ){
			listener.onExtractedChanged(actFileNO, fileCount);
		}				
	}
	
}
