package ice.https;

import ice.debug.Debug;
import ice.net.Authentication;
import ice.net.HttpRequest;
import ice.net.HttpURLConnection;
import ice.net.HttpURLConnectionSettings;
import ice.net.Indirect;
import ice.net.proxy.Proxy;
import ice.util.Defs;
import ice.util.ICEException;
import ice.util.net.HeaderMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

/**
 * The class HttpsURLConnection is a URLConnection which may be used
 * to read and write to/from HTTPS url's. HttpsURLConnection provides
 * extra features to the super class allowing the caller to pass
 * a CertificateManager.
 */
public class HttpsURLConnection 
  extends HttpURLConnection {

  /* Global Fallback HttpsURLConnectionSettings */
  protected static HttpsURLConnectionSettings FALLBACK_HTTPS_URL_CONNECTION_SETTINGS;

  /* Class representing ice.ssl.CertificateManager */
  private static Class certificateManagerClass;

  /* Class representing ice.ssl.SSLSocket */
  private static Class sslSocketClass;

  /* Constructor for ice.ssl.SSLSocket using this( InetAddress, int ) */
  private static Constructor socketConstructor;

  static  { 
     try
    { certificateManagerClass = Class.forName("ice.ssl.CertificateManager");
      sslSocketClass = Class.forName("ice.ssl.SSLSocket");
    }
    catch( ClassNotFoundException e )
    { Debug.ex( e );
    }

    FALLBACK_HTTP_URL_CONNECTION_SETTINGS = FALLBACK_HTTPS_URL_CONNECTION_SETTINGS =
       new HttpsURLConnectionSettings( FALLBACK_HTTP_URL_CONNECTION_SETTINGS );
  }

  /* The CertificateManager to use for this instance of HttpsURLConnection */
  protected Object certificateManager;

  /**
   * Constructs a new HttpsURLConnection using standard settings.
   * @param url The source/destination URL.
   */
  public HttpsURLConnection( URL url ) {
    this( url, FALLBACK_HTTPS_URL_CONNECTION_SETTINGS );
  }

  /**
   * Constructs a new HttpsURLConnection using custom settings.
   * @param url The source/destination URL.
   * @param settings The HttpURLConnectionSettings.
   */
  public HttpsURLConnection( URL url, HttpURLConnectionSettings settings ) {
    super( url, settings );
  }

  /**
   * Constructs a new HttpsURLConnection using custom settings.
   * @param url The source/destination URL.
   * @param settings The HttpsURLConnectionSettings.
   */
  public HttpsURLConnection( URL url, HttpsURLConnectionSettings settings ) {
    super( url, settings );
    setInstanceCertificateManager( settings.getCertificateManager() );
  }

  /**
   * Returns the <b>global</b> CertificateManager object used by this class.
   */
  public static Object getGlobalCertificateManager() {
    return FALLBACK_HTTPS_URL_CONNECTION_SETTINGS.getCertificateManager();
  }

  /**
   * Returns the CertificateManager object used by this instance.
   */
  public Object getInstanceCertificateManager() {
    return certificateManager;
  }

  /**
   * Sets the global CertificateManager object, used by connections
   * created with the default settings.
   * @param certificateManager The CertificateManager to use.
   * @throws IllegalArgumentException if certificateManager is not a 
   * CertificateManager.
   */
  public static void setGlobalCertificateManager( Object certificateManager )
    throws IllegalArgumentException {

    FALLBACK_HTTPS_URL_CONNECTION_SETTINGS.setCertificateManager( certificateManager );
  }

  /**
   * Sets the instance CertificateManager object to be used by this 
   * HttpsURLConnection instance.
   * @param certificateManager the CertificateManager to use.
   * @throws IllegalArgumentException if certificateManager is not a 
   * CertificateManager.
   */
  public void setInstanceCertificateManager( Object certificateManager )
    throws IllegalArgumentException {

    checkCertificateManager( certificateManager );
    this.certificateManager = certificateManager;
  }

  /**
   * Verifies that aCertificateManager is actually a CertificateManager.
   * @throws IllegalArgumentException If aCertificateManager is not a 
   * CertificateManager.
   */
  protected static void checkCertificateManager( Object aCertificateManager )
    throws IllegalArgumentException
  {
    /*---- allow null ----*/
    if( aCertificateManager == null ) return;

    if( !certificateManagerClass.isInstance( aCertificateManager ) )
      throw new IllegalArgumentException
        ( "certificateManager is not an instance of ice.ssl.CertificateManager" );
  }

  /*
   * Creates an ice.ssl.SSLSocket; if a Proxy is set, the socket is
   * tunnelled through it with a CONNECT request.
   */
  @Override
   protected Socket createSocket(InetAddress address, int port) throws IOException
   {
      Socket socket = null;
      boolean done = false;
      Proxy proxy = getProxy();
      if (proxy != null)
      {
         socket = new Socket(address, port);
         InputStream is = socket.getInputStream();
         OutputStream os = socket.getOutputStream();

         int urlPort = url.getPort();
         int targetPort = (urlPort == -1 ? getDefaultPort() : urlPort);

         while (!done)
         {
            HttpRequest request = new HttpRequest("CONNECT", (url.getHost() + ":" + targetPort),
               "HTTP/1.0");
            request.putHeader("Connection", "keep-alive");
            Authentication authentication = proxy.getAuthentication();
            if (authentication != null)
            {
               request.putHeader("Proxy-Authorization", authentication.getAuthString());
            }
            os.write(request.getBytes());

            /*-- read the response header up to the empty line;
                 if out of memory, send the request again --*/
            StringBuffer sb = new StringBuffer();
            try
            {
               while (true)
               {
                  int c = 0;
                  sb.append((char) (c = is.read()));
                  if (c == -1) break;
                  if (c =='\r') /*-- then \n --*/
                  {
                     sb.append((char) (c = is.read()));
                     if (c == -1) break;
                     if (c == '\n')
                     {
                        sb.append((char) (c = is.read()));
                        if (c == -1) break;
                        if (c == '\r')
                        {
                           sb.append((char) (c = is.read()));
                           if (c == -1) break;
                           if (c == '\n')
                              break;
                        }
                     }
                  }
               }
            }
            catch (OutOfMemoryError e)
            {
               continue;
            }
            String response = sb.toString();

            if (Defs.sysPropertyBoolean("ice.net.debug.requestHeaders", false)
                || Defs.sysPropertyBoolean("ice.net.debug.all", false))
            {
               Debug.trace("HTTP request:\r\n" + request.getMessage());
            }

            if (Defs.sysPropertyBoolean("ice.net.debug.responseHeaders", false)
               || Defs.sysPropertyBoolean("ice.net.debug.all", false))
            {
               Debug.trace("HTTP response:\r\n" + response);
            }

            /*-- now parse out the first line of the response --*/
            String statusLine = response.substring(0, response.indexOf("\r\n"));

            if (statusLine.indexOf(Integer.toString(HTTP_OK)) != -1)
            {
               if (authentication != null)
               {
                  if (!authentication.isConfirmed()) authentication.setConfirmed(true);
                  if (authentication.isVolatile()) proxy.setAuthentication(null);
               }
               done = true;
            }
            else if (statusLine.indexOf(Integer.toString(HTTP_FORBIDDEN)) != -1)
            {
               socket.close();
               break;
            }
            else if (statusLine.indexOf(Integer.toString(HTTP_PROXY_AUTH)) != -1)
            {
               int pos00 = 0, pos01 = 0, pos = 0;
               Vector authenticateHeader = new Vector(); /*-- capture all --*/
               while ((pos = response.indexOf("Proxy-Authenticate", pos01)) != -1)
               {
                  pos00 = response.indexOf(":", pos);
                  pos01 = response.indexOf("\r\n", pos00);
                  authenticateHeader.add(new HeaderMap.Header("Proxy-Authenticate", response
                     .substring(pos00 + 1, pos01).trim()));
               }
               HeaderMap.Header[] headers = new HeaderMap.Header[authenticateHeader.size()];
               authenticateHeader.copyInto(headers);
               Authentication newAuthentication = null;
               Authentication oldAuthentication = proxy.getAuthentication();
               try
               {
                  authentication = newAuthentication = authenticationManager.extractAuthentication(new URL(proxy
                     .getProtocol(), ((Indirect) proxy).getHost(), ((Indirect) proxy).getPort(), "/"), null,
                     headers);
               }
               catch (MalformedURLException e)
               {
                  Debug.ex(e);
               }
               if (authentication != null) proxy.setAuthentication(authentication);
               if (oldAuthentication != null && !oldAuthentication.isConfirmed()
                  && !oldAuthentication.inProgress())
               {
                  authenticationManager.removeBadAuthentication(oldAuthentication);
                  proxy.setAuthentication(null);
               }
               if (newAuthentication != null && !newAuthentication.giveUp())
               {
                  boolean keepAlive = false;
                  pos = response.indexOf("Connection");
                  if (pos != -1)
                  {
                     keepAlive = (response.substring(pos, response.indexOf("\r\n", pos))
                        .toLowerCase().indexOf("Keep-Alive".toLowerCase()) != -1);
                  }
                  if (!keepAlive)
                  {
                     pos = response.indexOf("Proxy-Connection");
                     if (pos != -1)
                     {
                        keepAlive = (response.substring(pos, response.indexOf("\r\n", pos))
                           .toLowerCase().indexOf("Keep-Alive".toLowerCase()) != -1);
                     }
                  }

                  if (!keepAlive)
                  {/*-- no keep-alive: connect to the proxy again --*/
                     socket = new Socket(address, port);
                     is = socket.getInputStream();
                     os = socket.getOutputStream();
                  }
                  else
                  {           /*-- skip the response body --*/
                     pos = response.indexOf("Content-Length");
                     if (pos != -1)
                     {
                        pos00 = response.indexOf("\r\n", pos);
                        pos00 = Integer.parseInt(response.substring(response.indexOf(":", pos) + 1,
                           pos00).trim());

                        byte[] b = new byte[4096];
                        int count = 0;
                        while (count < pos00)
                        {
                           int n = is.read(b, 0, Math.min( (pos00 - count), b.length));
                           if (n == -1) break;
                           count += n;
                        }
                     }
                     else
                     {
                        pos00 = is.available();
                        is.read(new byte[pos00]);
                     }
                  }
               }
               else
               {
                  if (newAuthentication != null)
                  {           /*--  remove from cache --*/
                     authenticationManager.removeAuthentication(newAuthentication);
                     if (newAuthentication.isProxyAuth()) proxy.setAuthentication(null);
                  }

                  done = true;
               }
            }
            else
            {/*-- any other status refuses the tunnel as 403 does --*/
               socket.close();
               break;
            }
         }

         socket = getSocketTunnel(socket, getURL().getHost());
      }
      else
      {
         socket = getSocket(address, port);
      }

      applyCertificateManager(socket);
      socket.setSoTimeout( this.connectionManager.getSoTimeout());
      socket.setTcpNoDelay( !this.connectionManager.isNagleEnabled());

      return socket;
   }

   /**
    * Returns HTTPS default port <i>443</i>.
    * @return <i>443</i>.
    */
  protected int getDefaultPort() {
    return 443;
  }

  /**
   * Returns a Socket connection.
   */
  protected Socket getSocket( InetAddress address, int port )
    throws IOException {

    Socket socket = null;
    Constructor constructor = getSocketConstructor();

    if( constructor != null ) {
      Object[] obj = new Object[2];

      obj[0] = address;
      obj[1] = new Integer( port );

      try {
        socket = (Socket)constructor.newInstance( obj );
      }
      catch( InvocationTargetException e ) {          
        // re-throw the exception raised by the constructor
        throw (IOException)e.getTargetException();
      }
      catch( Exception e ) {
        Debug.ex( e );
        throw new ICEException( 1, 3, 8 );
      }
    }

    return socket;
  }

  /**
   * Returns a Socket tunnel.
   */
  protected Socket getSocketTunnel( Socket s, String host )
    throws IOException {

    Socket socket = null;

    if(sslSocketClass != null) {
      Object[] obj = new Object[2];
      Class[] parms = new Class[]{ Socket.class, String.class };

      obj[0] = s;
      obj[1] = host;

      try {
        Constructor c = sslSocketClass.getConstructor( parms );
        socket = (Socket)c.newInstance( obj );
      }
      catch( Exception e ) {
        throw new ICEException( 1, 3, 8 );
      }
    }

    return socket;
  }

  /**
   * Return a Contstructor for class ice.ssl.SSLSocket that accepts
   * the two parameters java.net.InetAddress and int.
   */
  private Constructor getSocketConstructor() {
    if( socketConstructor == null && sslSocketClass != null ) {
      try {
        socketConstructor = sslSocketClass.getConstructor( new Class[]{ InetAddress.class, int.class } );
      }
      catch( NoSuchMethodException e ) {
        Debug.ex( e );
      }
    }

    return socketConstructor;
  }

  /**
   * Set the socket's CertificateManager.
   */
  private void applyCertificateManager( Socket socket ) {
    if( this.certificateManager != null &&
        sslSocketClass != null ) {
      try {
        Defs.getMethod( sslSocketClass,
                        "setCertificateManager",
                        new Class[]{ certificateManagerClass } ).invoke( socket, this.certificateManager );
      }
      catch( IllegalAccessException e ) {
        Debug.ex( e );
      }
      catch( InvocationTargetException e ) {
        Debug.ex( e );
      }
    }
  }
}
