package ice.net;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.ICEException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
	FileCache is a client-side implementation of the {@link ice.net.Cache
	Cache} interface. FileCache uses the file system to store the {@link
	ice.net.CachedObject CachedObjects} which are submitted. FileCache
	stores special meta-data so that the CachedObjects can be quickly
	accessed without reading the physical file in some cases.

	@see Cache
	@see CacheManager
	@see CachedObject
*/
public class FileCache implements Cache 
{
	private String name;
	private long maxSize;
	private long currentSize;
	/**
	 * Maps each URL to the name of its data file, relative to directory; paths are always built as
	 * directory plus File.separatorChar plus that name.
	 */
	private Hashtable fileNames;
	/**
	 * Maps each URL to its FileInfo, which holds the freshness and access data, so expiry and
	 * eviction checks need not open the data file.
	 */
	private Hashtable fileInfos;
	private String directory		= "";
	private CacheManager manager;
	/**
	 * store() and get() both raise writeCount. Once it passes dictionaryWriteInterval the
	 * dictionary is rewritten and the count resets, so with an interval of 20 the 21st call
	 * writes.
	 */
	private int writeCount			= 0;
	private int dictionaryWriteInterval = 20;
	private boolean debug 			= false;
	/**
	 * Numbers the generated data files: CacheFile0.ice, CacheFile1.ice, and so on.
	 */
	private int fileCounter;

	/**
		Constructor. Identify the file
		system directory where the file cache should reside. <p>

		FileCache uses a <I>special</I> file named "dictionary.ice" to store
		information about the other files in the cache directory.

		@see #setDirectory
		@param path the name of the directory where the cache resides
		@throws ICEException if the directory is invalid
	*/
	public FileCache(String path) throws ICEException {
        // Read before setDirectory so that its trace and the test write are logged.
        debug = Defs.sysPropertyBoolean("ice.net.debug.filecache", false);
        if (debug) { Debug.trace("Initializing file Cache"); }

		// setDirectory must come before init(), because rebuild() scans the directory it sets.
		setDirectory(path);
	    init();
	}
	private void init()
	{
        name = "default file cache";
        // Compared against currentSize, which sums the on-disk lengths of the data files.
        maxSize = 10000000;

        fileNames = new Hashtable();
        fileInfos = new Hashtable();
        // rebuild() swaps in both tables only when directory is a real directory. Otherwise the
        // empty tables made above stay.
        rebuild();
	}

	/*
		Test directory attempts to write a file and then delete it.
	*/
	private void testDirectory() throws IOException 
    {
        String tmpFile = "testfile";
        File f = new File(directory + File.separatorChar + tmpFile);

        if (debug) { Debug.trace("Trying to write testfile: " + directory + File.separatorChar + tmpFile); }

        // An IOException here propagates to setDirectory, which turns it into an ICEException. The
        // file is deleted only after a successful write.
        OutputStreamWriter out = new FileWriter(f);
        String t = "testtesttest";
        out.write(t, 0, t.length());
        out.close();
        f.delete();

        if (debug) { Debug.trace("Test file written and deleted successfully."); }
    }
	
	/**
	 * Must be set before isExpired() runs, because isExpired() calls
	 * manager.getCacheExpirationBuffer() directly.
	 */
	public void setManager(CacheManager m) 
	{
	  manager = m;
	}
	
	/*
		submit() examines the entries in the file cache and compares them to the CachedObject
		reference passed in. If the CachedObject is "better" the store() operation is
		invoked.
	*/
	public void submit(CachedObject object) 
	{
		if (has(object.getURL())) {
			// An expired entry is always replaced. A fresh one is replaced only when the submitted
			// object's last-modified time is strictly later. Otherwise the submission is dropped.
			if (isExpired(getFileInfo(object.getURL()))) {
				if (debug) { Debug.trace(object.getURL() + " was expired and has been replaced."); }
				removeEntry(object.getURL());
				store(object);
			} else if (isNewer(object)) {
				if (debug) { Debug.trace(object.getURL() + " is being refreshed."); }
				removeEntry(object.getURL());
				store(object);
			}
		} else {
			if (debug) { Debug.trace(object.getURL() + " added to the file cache for the first time."); }
			store(object);
		}		
	}
	
	/**
		Find out if a particular file is in the cache. has() reads its information from a hashtable
		which is loaded into memory from the disk.
		@param url The URL of the CachedObject to is's possible presence in the cache
		@return true if the object is in the cache. 
	*/
	public boolean has(String url) 
	{
		return (fileInfos.containsKey(url));
	}
	
	/**
		Delete the entry for a particular URL
		from the cache 
	*/	
	public void delete(String url, boolean notifyManager) {
		if (has(url)) {
			CachedObject cachedObject = null;
			// With notifyManager true, the object is read back from disk before its file is deleted so
			// the manager can be told what went. With false, nothing is read and no one is notified.
			if (notifyManager == true) {
				cachedObject = get(url);
			}
			removeEntry(url);
			if ((manager != null)  && (notifyManager == true))
				manager.wasDeleted(cachedObject, this);
		}
	}
	private String nextFileName()
	{
		// Skip the numbers of data files already in the folder, such as those a rebuild read.
		while (new File(directory + File.separatorChar + "CacheFile" + fileCounter + ".ice").exists()) fileCounter++;
		String fileName = new String("CacheFile" + Integer.toString(fileCounter)  + ".ice");
		fileCounter++;
		return fileName;
	}

	private boolean isNewer(CachedObject object)
	{
		// Precondition: the URL is already in fileInfos.
		FileInfo fi = (FileInfo)fileInfos.get(object.getURL());
		Date cachedDate = new Date(fi.lastModifiedValue);
		Date objectDate = new Date(object.getLastModified());
		
 		if ((cachedDate == null)||(objectDate == null))
 			return(false);
 		else if (cachedDate.before(objectDate))
 			return(true);
 		else
 			return(false);
	}	
	
	/**
	 * Serializes the object to a new data file, records it in both tables, and evicts if the
	 * summed file sizes then exceed maxSize.
	 */
	private void store(CachedObject guestObject) 
	{
        writeCount++;
		if (writeCount > dictionaryWriteInterval) {
			writeDictionary();
            writeCount = 0;
		}
		FileInfo fileInfo = new FileInfo();
		fileInfo.url = guestObject.getURL();
		fileInfo.ageValue = guestObject.getAge();
		fileInfo.dateValue = guestObject.getDate();
		fileInfo.requestTime = guestObject.getRequestTime();
		fileInfo.responseTime = guestObject.getResponse().getResponseTime();
		fileInfo.maxAgeValue = guestObject.getMaxAge();
		fileInfo.expiresValue = guestObject.getExpires();	
		fileInfo.lastModifiedValue = guestObject.getLastModified();
		fileInfo.lastAccessed = guestObject.getLastAccessed();
	
		try {
			String fileName = nextFileName();
			FileOutputStream fout = new FileOutputStream(directory + File.separatorChar + fileName);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(guestObject);
			out.flush();            	
			out.close();
			fout.close();
				// The tables change only after the file is written and closed. An IOException
				// before this point leaves them untouched and is swallowed.
				fileNames.put(guestObject.getURL(), fileName);
				
				File f = new File(directory + File.separatorChar + fileName);
				// Counts the bytes of the serialized form on disk, not the object's own size().
				currentSize = currentSize + f.length();
					
				fileInfos.put(guestObject.getURL(), fileInfo);
				// The entry just stored can itself be evicted if its lastAccessed is the oldest.
				if (currentSize > maxSize) {
					trimToSize();
				}					
		} catch (IOException ie) {}						
	}

	/**
		Set the directory where the cached files reside within the file system
		@param path The path where the files reside
		@throws ICEException if the directory is null, empty or not writable
	*/	
	public void setDirectory(String path) throws ICEException 
	{
		if (debug) { Debug.trace("File Cache directory set to be " + path); }
		 
		try {
			// A null or empty path ends in the same ICEException as a failed test write. The
			// message "dummy" never reaches the caller.
			if (path == null) throw new IOException("dummy");
			if (path.equals("")) throw new IOException("dummy");
	  		// testDirectory() builds its path from this field, so the assignment has to come
	  		// first.
	  		directory  = path;
	  		testDirectory();
	  	} catch (IOException ie) {
			throw new ICEException(2, 1, 18);
	  	}		
	}
	
	/**
		Find out where the cached files reside within the file system
		@return The path where the files reside
	*/
	public String getDirectory() 
	{
		return directory;
	}

	private void removeEntry(String url)
	{
		String fileName = (String)fileNames.get(url);
		if (fileName != null) {
			fileNames.remove(url);
			fileInfos.remove(url);
			File file = new File(directory + File.separatorChar + fileName);
			// The length is read before the delete, because a deleted file reports a length of 0.
			// A URL with no file name is ignored.
			currentSize = currentSize - file.length();
			file.delete();
			file = null;
		}
	}
	
	/**
		Returns the current estimate of memory consumed by this cache. 
	*/
	public long getCurrentSize()
	{
		return currentSize;
	}		
	
	/**
		Finalize does a clean-up of the FileCache
	*/
	protected void finalize() {
		// When the cache is garbage collected, its data files are deleted from disk.
		clear();
		try {
			super.finalize();
		} catch (Throwable t) { }
	}	
	
	/**
		Clear all of the objects out of the cache
		and delete their respective files. 
	*/
	public void clear()
	{
		// Deletes every data file named in fileNames. The dictionary file is not touched.
		fileInfos.clear();
		String value;
		Enumeration e = fileNames.elements();
		while(e.hasMoreElements()) {
			value = (String)e.nextElement();
			new File(directory + File.separatorChar + value).delete();
		}
		fileNames.clear();
		currentSize = 0;
	}
	
	private void trimToSize()
	{
		while (currentSize > maxSize) {
			String oldest = getOldest();
			String fileName = (String)fileNames.get(oldest);
			// get() must run before removeEntry(), because it reads the object back from the file
			// that removeEntry() deletes.
			if (manager != null) {
				CachedObject c = get(oldest);
				manager.wasDeleted(c, this);				
			}
			removeEntry(oldest);
		}
		writeDictionary();	
	}
	
	/**
		Set the approximate maximum number of bytes that the cache will
		consume.
		@param max The maximum size
	*/	
	public void setMaxSize(long max)
	{
		maxSize = max;
		// Lowering the limit below currentSize evicts at once.
		if (currentSize > max) {
			trimToSize();
		}
	}
	
	public long getMaxSize()
	{
		return maxSize;
	}
	
	/**
		Set expires for an object.
	*/
	public void setExpires(String url, Date date)
	{
		// Only the in-memory FileInfo changes. The serialized object keeps its own expiry, and the
		// new value reaches disk with the next dictionary write.
		if (date != null) {
			FileInfo fi = (FileInfo)fileInfos.get(url);
			if (fi != null)
				fi.expiresValue = date.getTime();
		}
	}
	
	/**
		Remove all of the expired objects from the cache
		@see #get
		@see #isExpired(FileInfo)
	*/
	public void clearExpired()
	{
		// Removes expired entries and their files without notifying the manager.
		Enumeration e = fileInfos.elements();		
		while (e.hasMoreElements()) {
			FileInfo fileInfo = (FileInfo)e.nextElement();
			if (isExpired(fileInfo))
				removeEntry(fileInfo.url);
		}
	}
	
	private FileInfo getFileInfo(String url)
	{
		return (FileInfo)fileInfos.get(url);
	}
	
	/**
		Retrieve the cachedObject which has a particular URL
		@param url The URL which is to be retrieved
		@return The cachedObject which is stored within the cache and has
		the same URL as the param passed in. null is returned if there is no
		such URL in the cache or the object has expired.
	*/
	public CachedObject get(String url) 
	{
		if (!has(url)) return null;

        // Reads count toward the dictionary write interval, the same as store().
        writeCount++;
		if (writeCount > dictionaryWriteInterval) {
			writeDictionary();
            writeCount = 0;
		}		
		
		// Expired entries are removed on read, and null is returned.
		if (isExpired((FileInfo)fileInfos.get(url))) {				
			removeEntry(url);
			return null;
		}
				
		CachedObject cachedObject = null;						
		FileInputStream fin = null;
		try {	
			String fileName = (String)fileNames.get(url);
			fin = new FileInputStream(directory + File.separatorChar + fileName);
			ObjectInputStream in = new ObjectInputStream(fin);
			// Any read or class-loading failure returns null. A data file that cannot be read also
			// takes its entry out of both tables, so that a new copy can be stored.
			cachedObject = (CachedObject)in.readObject();
			fin.close();
			// A read counts as an access for eviction.
			getFileInfo(url).lastAccessed = System.currentTimeMillis();
			if (debug) { Debug.trace("Read " + cachedObject.getURL() + " from disk."); }
		} catch (IOException ie) {							
			removeEntry(url);
		} catch (ClassNotFoundException ce) { 
		} finally {
			if (fin != null) try { fin.close(); } catch (IOException ie) {}
		}

		return cachedObject;		
	}
	
	/**
		Get the name of the cache, this is for description purposes only. 
		@return A String corresponding to the name of the cache
	*/
	public String getName()
	{
		return name;
	}	
	boolean isExpired(FileInfo info)
	{
		// The manager's expiration buffer is multiplied by 1000 before being passed on, so a
		// buffer of 30 becomes 30000.
		return (!CachedObject.isFresh(info.ageValue, info.dateValue, info.requestTime, info.responseTime, 
		info.maxAgeValue, info.expiresValue, info.lastModifiedValue, manager.getCacheExpirationBuffer()*1000));
	}
	
	void writeDictionary()
	{
		try {
			// Written to dictionary.tmp first and then renamed, so a write that fails part way
			// leaves the previous dictionary.ice in place.
			FileOutputStream fout = new FileOutputStream(directory + File.separatorChar + "dictionary.tmp");
			DataOutputStream dout = new DataOutputStream(fout);				
			Enumeration e = fileInfos.elements();


			// Format: an int entry count, then for each entry an int char count, the URL as 2-byte
			// chars, and eight longs in the order below. A 20-char URL takes 4 + 40 + 64 = 108
			// bytes. readDictionary must read the fields in the same order.
			dout.writeInt(fileInfos.size());
								
			while (e.hasMoreElements()) {
				FileInfo f = (FileInfo)e.nextElement();
				dout.writeInt(f.url.length());
				dout.writeChars(f.url);
				dout.writeLong(f.ageValue);
				dout.writeLong(f.dateValue);
				dout.writeLong(f.requestTime);
				dout.writeLong(f.responseTime);
				dout.writeLong(f.maxAgeValue);
				dout.writeLong(f.expiresValue);
				dout.writeLong(f.lastModifiedValue);
				dout.writeLong(f.lastAccessed);
			}
            dout.close();
            fout.close(); 
			File file = new File(directory + File.separatorChar + "dictionary.tmp"); 
			File toFile = new File(directory + File.separatorChar + "dictionary.ice");
			if (toFile.exists()) toFile.delete();
			file.renameTo(toFile);	
            toFile = null; file = null;
            
		} catch (IOException ie) {} 
	} 
	boolean readDictionary()
	{
		Hashtable newTable = new Hashtable();
		try {
			// fileInfos is replaced only after every entry has been read. Any IOException,
			// including a truncated file, deletes dictionary.ice and returns false, leaving the
			// current table as it was.
			String toName = directory + File.separatorChar + "dictionary.ice";			
			FileInputStream fin = new FileInputStream(toName);
			DataInputStream din = new DataInputStream(fin);
			int size = din.readInt();
			
			for (int i=0; i<size; i++) {
				FileInfo newFileInfo = new FileInfo();
				StringBuffer b = new StringBuffer();
				int len = din.readInt();
				for (int j=0; j<len; j++) {
					b=b.append(din.readChar());
				}
				String urlString = b.toString();
			
				newFileInfo.url = urlString;
				newFileInfo.ageValue = din.readLong();
				newFileInfo.dateValue = din.readLong();
				newFileInfo.requestTime = din.readLong();
				newFileInfo.responseTime = din.readLong();
				newFileInfo.maxAgeValue = din.readLong();
				newFileInfo.expiresValue = din.readLong();
				newFileInfo.lastModifiedValue = din.readLong();
				newFileInfo.lastAccessed = din.readLong();	
				
				if (debug) { Debug.trace("Read info for url " + newFileInfo.url + " from dictionary."); }			
								
				newTable.put(newFileInfo.url,newFileInfo);
			}
			if (fileInfos != null) fileInfos.clear();
			fileInfos = newTable;
			if (debug) { Debug.trace("Read dictionary from file " + toName); }
			return true;
		} catch (IOException ie) {
			File file = new File(directory + File.separatorChar + "dictionary.ice");
			if (file.exists()) 
				file.delete();
			return false;
		}
	}
	
	/*
		rebuild() attempts to re-build the cache from files on the disk
	*/
	void rebuild()
	{
		// Every file in the directory is tried as a serialized CachedObject. Files that fail to
		// open or deserialize are skipped. If two files hold the same URL, whichever dir.list()
		// returns later wins.
		Hashtable newFileInfos = new Hashtable();		
		Hashtable newFileNames = new Hashtable();
	
		File dir = new File(directory);
		if (dir.isDirectory()) {				
			if (debug) { Debug.trace("Rebuilding file cache, using directory " + dir + " for file cache"); }				
			String contentsOfDir[] = dir.list();

			for (int i=0; i<contentsOfDir.length; i++) {
				FileInputStream fin = null;
				try {													
					fin = new FileInputStream(directory + File.separatorChar + contentsOfDir[i]);
					ObjectInputStream in = new ObjectInputStream(fin);
					CachedObject cachedObject = (CachedObject)in.readObject();
					fin.close();
								
				
					FileInfo newFileInfo = new FileInfo();
					newFileInfo.url = cachedObject.getURL();
					newFileInfo.ageValue = cachedObject.getAge();
					newFileInfo.dateValue = cachedObject.getDate();
					newFileInfo.requestTime = cachedObject.getRequestTime();
					newFileInfo.responseTime = cachedObject.getResponse().getResponseTime();
					newFileInfo.maxAgeValue = cachedObject.getMaxAge();
					newFileInfo.expiresValue = cachedObject.getExpires();
					newFileInfo.lastModifiedValue = cachedObject.getLastModified();
					newFileInfo.lastAccessed = cachedObject.getLastAccessed();
                    
                    newFileInfos.put(newFileInfo.url, newFileInfo);
                    newFileNames.put(newFileInfo.url, contentsOfDir[i]);
                    currentSize += new File(directory + File.separatorChar + contentsOfDir[i]).length();
                    
                    if (debug) { Debug.trace(newFileInfo.url + " was read from disk. The data for that object is in " + contentsOfDir[i]); }					
				} catch (IOException ie) {
				}
				catch (ClassNotFoundException ce){
				} finally {
					if (fin != null) try { fin.close(); } catch (IOException ie) {}
				}
			}
			fileInfos = newFileInfos;
			fileNames = newFileNames;		
		} else {
			if (debug) { Debug.trace("Rebuild of file cache failed: " + dir + " should be a directory but is not."); }
		}						
	}
		
	
	// Iterate through the hashtable and return the oldest access. 
	String getOldest()
	{
		// Returns null when the table is empty. On equal lastAccessed times, the first one
		// enumerated is kept.
		Enumeration e = fileInfos.elements();
		String oldest = null;
		long time = Long.MAX_VALUE;
			
		while(e.hasMoreElements()) {
			FileInfo f = (FileInfo)e.nextElement();
			if (f.lastAccessed<time) {
				time = f.lastAccessed;
				oldest = f.url;
			}									
		}
		return oldest;
	}
}
