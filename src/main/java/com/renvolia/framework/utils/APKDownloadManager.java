/*
 * Downloads files from URLs into a directory on background AsyncTasks and reports results through
 * java.util.Observable. startDownload takes the file name from the URL's last path segment and
 * skips files already on disk unless overwriting is enabled. Each running task is tracked by its
 * URL. Observers receive a cumulative byte count as an Integer when progress updates are on, the
 * URL string on success, or an Exception on failure or cancellation. getFilePath and getFile map a
 * URL to the same directory-plus-name path that the download writes.
 */
package com.renvolia.framework.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Observable;

public class APKDownloadManager extends Observable {

	private boolean progressUpdates = false;
	private boolean overwriteExisting = false;
	
	private Context context;
	private String filePath;
	/**
	 * Holds running tasks keyed by URL. Entries are removed in onPostExecute or onCancelled, so an
	 * empty map means no task is in flight.
	 */
	private HashMap<String, DownloadFileAsyncTask> downloadItems;
	
	public APKDownloadManager(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
		downloadItems = new HashMap<String, DownloadFileAsyncTask>();
	}
	
	/**
	 * Start the downloading process
	 * @param url		String of a file to be downloaded
	 */
	public void startDownload(String url) {	
		URL theUrl = null;
		try {
			theUrl = new URL(url);
		} catch (MalformedURLException e) {	}
    	String filename = theUrl.getPath().substring(theUrl.getPath().lastIndexOf('/') + 1);

		if (!new File(filePath + "/" + filename).exists() || overwriteExisting) {
			DownloadFileAsyncTask dl = new DownloadFileAsyncTask(context, url);
			// Starting the same URL again while its task runs replaces the map entry, so
			// cancelDownload then reaches only the newer task.
			downloadItems.put(url, dl);
			dl.execute(url, filePath);
		}
	}
	
	/**
	 * Cancel a current downloading process
	 * @param url		String of a file to stop downloading
	 */
	public void cancelDownload(String url) {
		DownloadFileAsyncTask dl = downloadItems.get(url);
		if (dl != null) {
			// A true argument allows the worker thread to be interrupted. The read loop also
			// checks isCancelled between chunks, and AsyncTask then calls onCancelled instead of
			// onPostExecute.
			dl.cancel(true);
		}
	}
	
	/**
	 * Are any downloads in progress?
	 * @return	boolean - all downloads finished
	 */
	public boolean isFinished() {
		return downloadItems.isEmpty();
	}
	
	/**
	 * Find the filepath for the given url
	 * @param url	The original url
	 * @return 	String values of the filepath
	 */
	public String getFilePath(String url) {
		URL theUrl = null;
		try {
			theUrl = new URL(url);
		} catch (MalformedURLException e) {}
		String filename = theUrl.getPath().substring(theUrl.getPath().lastIndexOf('/') + 1);
		if (new File(filePath + "/" + filename).exists()) {
			return filePath + "/" + filename;
		}
		Log.e("Can't find file on filesystem");
		return null;
	}
	
	/**
	 * Find the file for the url
	 * @param url	The original url
	 * @return 	File reference
	 */
	public File getFile(String url) {
		URL theUrl = null;
		try {
			theUrl = new URL(url);
		} catch (MalformedURLException e) {}
		String filename = theUrl.getPath().substring(theUrl.getPath().lastIndexOf('/') + 1);
		File file = new File(filePath + "/" + filename);
		if (file.exists()) {
			return file;
		}
		Log.e("Can't find file on filesystem");
		return null;
	}
	
	/**
	 * This flag is read on the background thread for every chunk, so changing it mid-download
	 * affects later chunks.
	 */
	public void setUpdateProgress(boolean flag) {
		progressUpdates = flag;
	}
	
	public void setOverwriteExisting(boolean flag) {
		overwriteExisting = flag;
	}
	
	private class DownloadFileAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private Context context;
		private String url;
		
	    public DownloadFileAsyncTask(Context context, String url) {
	    	this.context = context;
	    	this.url = url;
	    }
	    
	    @Override
		protected void onPreExecute() {}
	    
	    @Override
	    protected Boolean doInBackground(String... param) {
	    	try {
		        // param[0] is the URL and param[1] the target directory. A null directory writes
		        // to the app's private file storage instead.
		        URL url = new URL(param[0]);
		        URLConnection conexion = url.openConnection();
		        conexion.connect();
		 	
		        String filename = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		        InputStream input;
		        input = new BufferedInputStream(conexion.getInputStream());
		        OutputStream output;
		        if (param[1] != null) {
		        	output = new FileOutputStream(param[1] + "/" + filename);
		        } else {
		        	output = context.openFileOutput(filename, Context.MODE_PRIVATE);	
		        }
				// getContentLength returns -1 when the server gives no length, so only an explicit
				// zero aborts; downloads of unknown length continue.
				int lenghtOfFile = conexion.getContentLength();

		        if (lenghtOfFile == 0) {
		        	return false;
		        }

		        byte data[] = new byte[8192];
		        int count;
		        int downloadTotal = 0;
		        
		        // Data moves in chunks of up to 8192 bytes, and downloadTotal accumulates across
		        // chunks; for example, three full reads give 24576.
		        while ((count = input.read(data)) != -1) {
		        	if (this.isCancelled()) {
		        		output.close();
		        		input.close();
		        		// Remove partially downloaded file from filesystem
		        		new File(param[1] + "/" + filename).delete();
		        		return false;
		        	}
		             output.write(data, 0, count);
		             downloadTotal += count;
		        	if (progressUpdates) {
		        		// publishProgress hands the running total to onProgressUpdate on the main
		        		// thread.
		        		publishProgress(new Integer(downloadTotal));
		        	}
		        }
		 
		        output.close();
		        input.close();
	    	} catch (Exception e) {
	    		Log.e("Exception: ", e);
	    		return false;
	    	}
	        return true;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... valor) {
	    	// Observable notifies only after setChanged, so every notifyObservers call here is
	    	// preceded by it.
	    	setChanged();
	    	notifyObservers(valor[0]);
	    }
	 
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// The entry is removed before notifying, so isFinished already reflects this
	    	// completion inside observer callbacks.
	    	downloadItems.remove(url);
	    	if (result) {
	    		setChanged();
		    	notifyObservers(url);
	    	} else {
	    		setChanged();
		    	notifyObservers(new Exception("Download failed"));
	    	}
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	downloadItems.remove(url);
	    	setChanged();
	    	notifyObservers(new Exception("Download cancelled"));
	    }
  
	}
 
}
