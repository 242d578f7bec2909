package ice.net;

/**
	What {@link FileCache} keeps in memory and in its dictionary about a
	stored object: its URL, freshness and access times.
*/
class FileInfo {
	String url;
	long ageValue;
	long dateValue;
	long requestTime;
	long responseTime;
	long maxAgeValue;
	long expiresValue;
	long lastModifiedValue;
	long lastAccessed;
}
