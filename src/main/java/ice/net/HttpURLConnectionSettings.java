package ice.net;

import ice.net.proxy.ProxyResolver;
import ice.util.Defs;
import ice.util.Settings;
import ice.util.memory.MemoryManager;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

/** <code>HttpURLConnectionSettings</code>: this class encapsulates network settings
 * for the ICE client networking layer. Many of these settings are static
 * and apply to ALL of the networking contained within a session. 
 * Other network settings, such as the {@link ice.util.memory.MemoryManager} 
 * are put on a per-session basis.  
 * @see ice.util.Settings
 */
public class HttpURLConnectionSettings implements Serializable, Settings
{
  /**
   * Locales for the Accept-Language header. Setting it through setAcceptLanguageList rewrites
   * requestHeaders.
   */
  private Vector                  acceptLanguageList;
  private AuthenticationManager   authenticationManager;
  private CacheManager            cacheManager;
  private ConnectionManager       connectionManager;
  private CookieManager           cookieManager;
  /**
   * Holds only HTTP/1.0 or HTTP/1.1 when set through the setters. Subclasses can assign it
   * directly, which skips checkHttpVersion.
   */
  protected String                httpVersion;
  private MemoryManager           memoryManager;
  private ProxyResolver           proxyResolver;
  private boolean                 redirectsEnabled;
  private ice.util.net.HeaderMap  requestHeaders;
  private boolean                 retryBrokenConnections;
  
  /** HttpURLConnectionsettings constructor. The HTTPCOnnection settings register
  * a general set of network preferences.
  */
  public HttpURLConnectionSettings()
  {
    super();
    // Must exist before initDefaults(), which puts headers into it and has setAcceptLanguageList
    // update it.
    requestHeaders = new ice.util.net.HeaderMap();
    initDefaults();
  }

  /** Returns the default redirects preference. Note: this is a default
    * only, it is not guaranteed that redirects will be enabled or disabled
    * this way. For more information, see {@link HttpURLConnectionSettings#setRedirectsEnabled}.
    * @see java.net.HttpURLConnection#setFollowRedirects
    * @return <code>true</code> if redirects are enabled, <code>false</code> otherwise.
    */
  public static boolean areDefaultRedirectsEnabled()
  {
    // Reads the system property on every call. Instances take a snapshot in initDefaults(), so
    // changing the default affects only objects initialised afterwards.
    return (Defs.sysPropertyBoolean("ice.net.redirectsEnabled", true));
  }

  /** Returns the default redirects preference for the settings 
   * object. Note: this is a default only, it is not guaranteed that redirects
   * will be enabled or disabled this way. For more information, see {@link
   * #setRedirectsEnabled}.
   * @return <code>true</code> if redirects are enabled, 
   * <code>false</code> otherwise.
   */
  public boolean areRedirectsEnabled()
  {
    return (redirectsEnabled);
  }
  
 /** Overrides <code>Object.equals</code>.
  * @param object the <code>Object</code> to compare
  * @return <code>true</code> if the <code>object</code> is equal, 
  * <code>false</code> otherwise
  */ 
  public boolean equals(Object object)
  {
    // Equal only when every field matches, with managers and the resolver compared through their
    // own equals.
    return (object instanceof HttpURLConnectionSettings 
             && ((HttpURLConnectionSettings)object).acceptLanguageList.equals(this.acceptLanguageList)
             && Objects.equals(((HttpURLConnectionSettings)object).authenticationManager, this.authenticationManager)
             && Objects.equals(((HttpURLConnectionSettings)object).cacheManager, this.cacheManager)
             && ((HttpURLConnectionSettings)object).connectionManager.equals(this.connectionManager)
             && Objects.equals(((HttpURLConnectionSettings)object).cookieManager, this.cookieManager)
             && ((HttpURLConnectionSettings)object).httpVersion.equals(this.httpVersion)
             && Objects.equals(((HttpURLConnectionSettings)object).memoryManager, this.memoryManager)
             && Objects.equals(((HttpURLConnectionSettings)object).proxyResolver, this.proxyResolver)
             && ((HttpURLConnectionSettings)object).redirectsEnabled == this.redirectsEnabled
             && ((HttpURLConnectionSettings)object).requestHeaders.equals(this.requestHeaders)
             && ((HttpURLConnectionSettings)object).retryBrokenConnections == this.retryBrokenConnections);
  }
   
  /** Return the AcceptLanguageList for this settings object. The list
  * should consist of java.util.Locale objects
  * @return the list of languages
  */
  public Vector getAcceptLanguageList()
  {
    // Returns the Vector this object holds, not a copy.
    return (acceptLanguageList);
  }
  
  /** Retrieve the auth manager for this settings object
   * @return the AuthenticationManager
  */
  public AuthenticationManager getAuthenticationManager()
  {
    return (authenticationManager);
  }
  
  /**
   * Returns the cache manager for the HttpURLConnectionSettings
   * @return the cache manager for the holding HttpURL
   */
  public CacheManager getCacheManager()
  {
    return (cacheManager);
  }
  
  /**
   * Returns the connection manager used to manage internal
   * connections
   * @return the connection manager
   */  
  public ConnectionManager getConnectionManager()
  {
    return (connectionManager);
  }
    
  /** 
   * Returns the cookie manager of the holding HttpURLConnection 
   * @return the cookie manager
   */
  public CookieManager getCookieManager()
  {
    return (cookieManager);
  }
  
  /** 
   * Returns a String specifying the default HTTP Version. 
   */
  public static String getDefaultHttpVersion()
  {
    // Falls back to HTTP/1.1 when ice.net.httpVersion is unset.
    return (Defs.sysProperty("ice.net.httpVersion", 
                                        "HTTP/1.1"));
  }    
   
  /**
    * Returns a String containing the HTTP protocol version specified for
    * this object.
    * @see #setHttpVersion
    * @return the HTTP protocol version specified for this object.
   */
  public String getHttpVersion()
  {
    return (httpVersion);
  }

  /**
   * Returns the memory manager
   * @return the memory manager
   */    
  public MemoryManager getMemoryManager()
  {
    return (memoryManager);
  }
  
  /**
   * Returns the proxy resolver for the HttpURLConnectionSettings
   * @return the proxy resolver object
   */
  public ProxyResolver getProxyResolver()
  {
    return (proxyResolver);
  }
  
  /**
   * Returns the request headers currently set for the HttpURLConnectionSettings
   * @return the request headers
   */
  public ice.util.net.HeaderMap getRequestHeaders()
  {
    // Returns the map this object holds, not a copy; changes made to it apply to this settings
    // object.
    return (requestHeaders);
  }
    
  /**
   * Resets all settings to their default value. The authentication, cache,
   * cookie and memory managers and the proxy resolver are set to <i>null</i>
   * and the headers to defaults.
   */
  public void resetToDefault()
  {
      // Headers are cleared before initDefaults() puts Accept and Accept-Encoding back.
      // initDefaults() also installs a new ConnectionManager, so a custom one is dropped.
      requestHeaders.clear();
      authenticationManager = null;
      cacheManager = null;
      cookieManager = null;
      memoryManager = null;
      proxyResolver = null;
      // Cleared too, so that initDefaults() sees a new list and writes Accept-Language again.
      acceptLanguageList = null;
      initDefaults();
  }
  

  /** Set the AcceptLanguageList which will be used for requests from this
   * object. The acceptLanguageList variable should be a Vector of java.util.Locale 
   * objects. 
   * @see java.util.Locale
   * @param list the list of languages.
  */
  public void setAcceptLanguageList(Vector list)
  {
    // The header is rewritten only when the list really changes: from null to a list, or to a list
    // not equal to the current one. Setting null over a list also passes null to
    // updateAcceptLanguage. An equal list, or null over null, does nothing.
    if (acceptLanguageList == null && list != null 
       || (acceptLanguageList != null && !(acceptLanguageList.equals(list)))) 
    {
      acceptLanguageList = list;
      HttpURLConnection.updateAcceptLanguage(requestHeaders, acceptLanguageList);
    }
  }

  /** Set the auth manager for this settings object
   * @param authenticationManager the new authentication manager
  */
  public void setAuthenticationManager(AuthenticationManager authenticationManager)
  {
    this.authenticationManager = authenticationManager;
  }


  /**
   * Change the cache manager for this HttpURLConnectionSettings
   * @param cacheManager the new cache manager
   */
  public void setCacheManager(CacheManager cacheManager)
  {
    this.cacheManager = cacheManager;
  }
  
  /**
   * Sets the connection manager to be used for managing internal
   * connections.
   * @param connectionManager the new connection manager
   * @see ice.net.ConnectionManager
   */
  public void setConnectionManager(ConnectionManager connectionManager)
    throws IllegalArgumentException                                    
  {
    // Unlike the other managers, the connection manager cannot be null.
    if (connectionManager == null) {
      throw(new IllegalArgumentException("connectionManager is null"));
    }
    this.connectionManager = connectionManager;
  }
  
  /**
   * Sets the cookie manager for the HttpURLConnectionSettings
   * @see ice.net.CookieManager
   * @param cookieManager the new cookie manager
   */
  public void setCookieManager(CookieManager cookieManager)
  {
    this.cookieManager = cookieManager;
  }       
  
  /** 
    * Specifies the HTTP protocol version to be used for connections
    * opened by this HttpURLConnectionSettings
    * 
    @param httpVersion The HTTP protocol version to be used for connections
    * opened by this object. The string should specify one of <code>{"HTTP/1.0", "HTTP/1.1" }</code>.
    * @throws IllegalArgumentException if the <code>httpVersion</code>
    * is not one of the valid HTTP versions.
    * @see #getDefaultHttpVersion 
   */
  public static void setDefaultHttpVersion(String httpVersion)
                                           throws IllegalArgumentException
  {
    // Validated before storing, so this path only ever writes HTTP/1.0 or HTTP/1.1 to the
    // property.
    checkHttpVersion(httpVersion);
    Defs.setSystemProperty("ice.net.httpVersion",httpVersion);                
  }
    
  /** 
    * Specifies the default behavior for redirects. If <code>redirectsEnabled</code>
    * is <code>true</code>, the runtime will automatically handle HTTP 
    * redirects for:<ul>    
    * <li>por redirect ({@link ice.net.HttpURLConnection#HTTP_MOVED_PERM}
    * <li>temporary redirect ({@link ice.net.HttpURLConnection#HTTP_MOVED_TEMP}
    * <li>See reference ({@link ice.net.HttpURLConnection#HTTP_SEE_OTHER}
    * </ul>
    * This flag is similar to the
    * {@link ice.net.HttpURLConnection#setFollowRedirects} method. 
    * However, it should be noted that this method can only be set if the
    * caller is allowed to set a factory by the security manager. For more information,
    * see {@link ice.net.HttpURLConnection}.
    * @param redirectsEnabledDefault if <code>true</code>. redirects are handled automatically.
    * @throws SecurityException if the caller does not have sufficient
    * privileges to set the default for redirects
    * @see ice.net.HttpURLConnection#setFollowRedirects
    */
  public static void setDefaultRedirectsEnabled(boolean redirectsEnabledDefault)
                                                throws SecurityException
  {
    // Needs the same permission as installing a factory. With no security manager installed, the
    // call is always allowed.
    checkSetFactoryPermission();  // permission check
    Defs.setSystemProperty("ice.net.redirectsEnabled", 
                                          new Boolean(redirectsEnabledDefault).toString());
  }        

  /** 
    * Specifies the default behavior for retrying broken connections.
    * @param retryDefault if <code>true</code> broken connections 
    * should be retried.
    */
  public static void setDefaultRetryBrokenConnections(boolean retryDefault)
  {
    // No permission check, unlike the redirects default.
    Defs.setSystemProperty("ice.net.retryBrokenConnections", 
                                          new Boolean(retryDefault).toString());
  }
  
  /**
    * Specifies the HTTP protocol version to be used for
    * connections opened by this HttpURLConnectionSettings.
    * 
    @param httpVersion The HTTP protocol version to be used for connections
    * opened by this object. The string should specify one of <code>{"HTTP/1.0", "HTTP/1.1" }</code>.
    * @throws IllegalArgumentException if the <code>httpVersion</code>
    * is not one of the valid HTTP versions.
    * @see #getHttpVersion 
   */
  public void setHttpVersion(String httpVersion)
                             throws IllegalArgumentException
  {
    checkHttpVersion(httpVersion);
    this.httpVersion = httpVersion;                         
  }    
  
  /**
    * Sets the memory manager for this HttpURLConnectionSettings
    * @param manager the new memory manager
    */
  public void setMemoryManager(MemoryManager manager)
  {
    this.memoryManager = manager;
  }

  /**
   * Sets the proxy resolver for this HttpURLConnectionSettings
   * @param resolver the new proxy resolver 
   */
  public void setProxyResolver(ProxyResolver resolver)
  {
    this.proxyResolver = resolver;
  }
  
  /** 
    * Specifies the behavior for redirects. If <code>redirectsEnabled</code>
    * is <code>true</code>, the runtime will automatically handle HTTP 
    * redirects for:<ul>    
    * <li>por redirect ({@link ice.net.HttpURLConnection#HTTP_MOVED_PERM}
    * <li>temporary rediect ({@link ice.net.HttpURLConnection#HTTP_MOVED_TEMP}
    * <li>See reference ({@link ice.net.HttpURLConnection#HTTP_SEE_OTHER}
    * </ul>
    * This flag is similar to the {@link ice.net.HttpURLConnection#setFollowRedirects}
    * method. However, it should be noted that this method can only be set
    * if the caller is allowed to set a factory by the security manager. For more
    * information, see {@link ice.net.HttpURLConnection}.
    * @param redirectsEnabled if <code>true</code> redirects
    * are enabled. 
    * @throws SecurityException if the caller does not have sufficient
    * privileges to enable redirects.
    */
  public void setRedirectsEnabled(boolean redirectsEnabled)
                                  throws SecurityException
  {
    // The per-instance change needs the same permission as the static default.
    checkSetFactoryPermission();
		this.redirectsEnabled = redirectsEnabled;
  }
    
 /**
   * Sets the request headers to be used by this HttpURLConnectionSettings
   * object. A <code>null</code> argument is ignored.
   * @param requestHeaders the request headers for the HttpURLConnectionSettings
   * @see ice.util.net.HeaderMap
   */
  public void setRequestHeaders(ice.util.net.HeaderMap requestHeaders)
  {
    // A non-null map replaces the current one outright, so the default headers are kept only if
    // the new map holds them. Later Accept-Language updates go into the new map.
    if (requestHeaders != null) this.requestHeaders = requestHeaders;
  }
    
 /** 
    * Specifies the behavior for retrying broken connections. This preference
    * can be changed at anytime and has no concept of whether or not the privlidges
    * are available.
    * @param retryBrokenConnections if <code>true</code> broken connections
    * should be retried.
    */
  public void setRetryBrokenConnections(boolean retryBrokenConnections)
  {
    this.retryBrokenConnections = retryBrokenConnections;
  }
  
  /**
   * Returns the default retry value.
   * @see #setRetryBrokenConnections
   * @see #shouldRetryBrokenConnections
   * @return <code>true</code> if broken connections should be retried,
   * <code>false</code> otherwise
   */
  public static boolean shouldDefaultRetryBrokenConnections()
  {
    // Defaults to true when the property is unset.
    return (Defs.sysPropertyBoolean("ice.net.retryBrokenConnections", true));
  }
  
  /**
   * Returns whether broken connections should be retried
   * @see #setRetryBrokenConnections
   * @see #shouldDefaultRetryBrokenConnections
   * @return <code>true</code> if broken connections should be retried,
   * <code>false</code> otherwise
   */
  public boolean shouldRetryBrokenConnections()
  {
    return (retryBrokenConnections);
  }
  
  public String toString()
  {
    // acceptLanguageList is not included in the output.
    StringBuffer s = new StringBuffer();
    
    s.append("HttpURLConnectionSettings [");
    s.append("authenticationManager: ");
    s.append(authenticationManager);
    s.append(", cacheManager: ");
    s.append(cacheManager);
    s.append(", connectionManager: ");
    s.append(connectionManager);
    s.append(", cookieManager: ");
    s.append(cookieManager);
    s.append(", httpVersion: ");
    s.append(httpVersion);   
    s.append(", memoryManager: ");
    s.append(memoryManager); 
    s.append(", proxyResolver: ");
    s.append(proxyResolver); 
    s.append(", redirectsEnabled: ");
    s.append(redirectsEnabled);   
    s.append(", requestHeaders: ");
    s.append(requestHeaders);
    s.append(", retryBrokenConnections: ");
    s.append(retryBrokenConnections);
    s.append("]");
    
    return (s.toString());
  }      

 /*************************
  * Protected Methods
  **************************/
  protected static void checkHttpVersion(String httpVersion) throws IllegalArgumentException
  {
    // Exact, case-sensitive match, so "http/1.1" or "HTTP/2" is rejected.
    if (httpVersion == null) throw(new IllegalArgumentException("httpVersion is null"));
    if (!httpVersion.equals("HTTP/1.0")
        && !httpVersion.equals("HTTP/1.1")) {
      throw(new IllegalArgumentException("illegal httpVersion: " + httpVersion));    
    }                         
  }    
  
 /**************************
  * Private Methods
  **************************/
  /**
  * Determines if you can change the <i>redirectsEnabled</i> flag
  * by asking the security manager whether a factory may be set.
  */
  private static void checkSetFactoryPermission() throws SecurityException
  {
    // permission if no security manager
    SecurityManager security = System.getSecurityManager();
    // checkSetFactory throws SecurityException when the caller may not set a factory.
    if (security != null) {
      security.checkSetFactory(); // permission check
    }
  }

  private void initDefaults()
  {
    requestHeaders.putHeader("Accept", "*/*");
    requestHeaders.putHeader("Accept-Encoding", "gzip");
    Vector languageList = new Vector();
    // Only the language of the default locale is used, so a default of en_US gives a list holding
    // just "en".
    languageList.addElement(new Locale(Locale.getDefault().getLanguage(), ""));
    setAcceptLanguageList(languageList);
    // A new ConnectionManager on every call, including each resetToDefault().
    connectionManager = new ConnectionManager(new ConnectionManagerSettings());                            
    // Instance values are snapshots of the system-property defaults taken at this point.
    httpVersion = getDefaultHttpVersion();
    redirectsEnabled = areDefaultRedirectsEnabled();
    retryBrokenConnections = shouldDefaultRetryBrokenConnections();
  }
}
