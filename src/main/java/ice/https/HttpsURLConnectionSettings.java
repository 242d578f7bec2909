package ice.https;

import ice.net.HttpURLConnectionSettings;
import ice.util.Defs;
import ice.util.Settings;

/**
 * The class HttpsURLConnectionSettings is an implementation of Settings. 
 * This Class provides the facility to specify a CertificateManager in
 * addition to the standard HttpURLConnectionSettings.
 */
public class HttpsURLConnectionSettings
  extends HttpURLConnectionSettings
  implements Settings {

  /* Certificate Manager */
  private Object certificateManager;

  /**
   * Constructs a new HttpsURLConnectionSettings instance using
   * standard settings.
   */
  public HttpsURLConnectionSettings() {
    initHttpVersion();
  }

  /**
   * Constructs a new HttpsURLConnectionSettings instance using
   * custom settings.
   * @param settings HttpURLConnectionSettings to duplicate.
   */
  public HttpsURLConnectionSettings( HttpURLConnectionSettings settings ) {
    initHttpVersion();

    if( settings != null ) {
      setAcceptLanguageList( settings.getAcceptLanguageList() );
      setAuthenticationManager( settings.getAuthenticationManager() );
      setCacheManager( settings.getCacheManager() );
      setConnectionManager( settings.getConnectionManager() );
      setCookieManager( settings.getCookieManager() );
      setMemoryManager( settings.getMemoryManager() );
      setProxyResolver( settings.getProxyResolver() );
      setRedirectsEnabled( settings.areRedirectsEnabled() );
      setRequestHeaders( settings.getRequestHeaders() );
      setRetryBrokenConnections( settings.shouldRetryBrokenConnections() );
    }
  }

  /**
   * Returns the CertificateManager used by this HttpsURLConnectionSettings.
   * @see HttpsURLConnection
   */
  public Object getCertificateManager() {
    return certificateManager;
  }

  /**
   * Returns the default HTTPS version, taken from the system property
   * <code>ice.net.httpsVersion</code>, or HTTP/1.0 if it is not set.
   */
  public static String getDefaultHttpsVersion() {
    return Defs.sysProperty( "ice.net.httpsVersion", "HTTP/1.0" );
  }

  /**
   * Resets the HttpsURLConnectionSettings.
   */
  public void resetToDefault() {
    super.resetToDefault();
    certificateManager = null;
    initHttpVersion();
  }
  
  /**
   * Sets the CertificateManager to be used by this 
   * HttpsURLConnectionSettings.
   */
  public void setCertificateManager( Object certificateManager )
    throws IllegalArgumentException {

    HttpsURLConnection.checkCertificateManager( certificateManager );
    this.certificateManager = certificateManager;
  }

  /**
   * Sets the global HTTPS version to use to access URLs
   * over HTTPS.
   * @param version The default HTTPS version.
   * @throws IllegalArgumentException if version is not valid.
   */
  public static void setDefaultHttpsVersion( String version )
    throws IllegalArgumentException {

    checkHttpVersion( version );
    Defs.setSystemProperty( "ice.net.httpsVersion", version );
  }

  /**
   * Sets the HTTP version of these settings to the default HTTPS version.
   */
  private void initHttpVersion() {
    httpVersion = getDefaultHttpsVersion();
  }
}
