package ice.net;

/**
	Keeps the cookies that servers set and hands them back with the
	requests to the same servers.
*/
public class CookieManager extends java.net.CookieManager {
}
