package ice.net;

/**
	An intermediate host that connections go through, such as a proxy.
*/
public interface Indirect {
	public String getHost();

	public int getPort();
}
