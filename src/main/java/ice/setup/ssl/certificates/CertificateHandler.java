package ice.setup.ssl.certificates;

import ice.cert.PKCS8PrivateKeyFactory;
import ice.cert.X500Name;
import ice.cert.X509Certificate;
import ice.debug.Debug;
import ice.ssl.CertificateCallback;
import ice.ssl.CertificateErrorInfo;
import ice.ssl.CertificateManager;
import ice.ssl.ClientCertificateList;
import ice.ssl.SSLSocket;
import ice.ssl.ServerCertificateList;
import ice.util.io.DataStorage;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;

/**
 * The callbacks are synchronized, so one handler shows at most one certificate dialog at a time.
 */
public class CertificateHandler implements ice.ssl.CertificateCallback
{
	static final int CERT_REJECT = 0;
	static final int CERT_SESSIONACCEPT = 1;
	static final int CERT_ALWAYSACCEPT = 2;




	DataStorage storage = null;
	
	
	
	 /** Remember if the loadClientCertificates has already run */
	boolean clientCertsLoaded = false;



	boolean trustedSitesLoaded = false;
	

	
	
	/**
	 * Loads the persisted trusted sites into the global manager. That manager must already be
	 * installed.
	 */
	public CertificateHandler (DataStorage Storage)
	{
		storage = Storage;
		
		ServerCertificateList tmplist=loadTrustedSites();
		ice.ssl.CertificateManager.getCertificateManager().setTrustedSites(tmplist);
			
	}
	
	
    /** Callback that asks the user if a certificate with errors should be accepted
     * or not.
     * If we accept the certificate we can use it "for this session" or "forever".
     * @return true if the certificate should be accepted
     */
    public synchronized boolean acceptCertificate(X509Certificate[] cert, SSLSocket conn)
    {
	    //ask the user: Just give him the access to the notices ...
   	    String tmpInfo = "The certificate from server have the following errors\n\n";

		
	    CertificateManager certman = ice.ssl.CertificateManager.getCertificateManager();
		ice.ssl.CertificateErrorInfo[] errorlist = certman.getErrorInfo(cert,conn);
		
		
		
		for (int i=0;i<errorlist.length;i++)
		{
			// Messages are appended back to back with no separator.
			tmpInfo=tmpInfo+errorlist[i].getMessage();
		}

		tmpInfo=tmpInfo+"\n\nIssuer\n";
		// cert[0] is taken as the server's own certificate, so the array must not be empty.
		tmpInfo=tmpInfo+cert[0].getIssuerDN().getName();
		tmpInfo=tmpInfo+"\n\nSubject\n";
		tmpInfo=tmpInfo+cert[0].getSubjectDN().getName();

		int cr = new CertificateDialog(new Frame()).askCert(tmpInfo);
		
		switch (cr)
		{
			case (CERT_REJECT)		: return false;
			// The certificate is added only to the in-memory trusted list, which storage never
			// sees.
			case (CERT_SESSIONACCEPT)	: certman.getTrustedSites().addCertificate(cert[0]);
										  return true;
			case (CERT_ALWAYSACCEPT)	: certman.getTrustedSites().addCertificate(cert[0]);
										  ServerCertificateList Strustedsites =null;
										  // The stored list is reloaded rather than the in-memory
										  // one being saved. Earlier session-only accepts
										  // therefore stay unsaved, and only this certificate is
										  // appended to storage.
										  Strustedsites=loadTrustedSites();
										  Strustedsites.addCertificate(cert[0]);
										  addCertificate(Strustedsites);
										  return true;
			
		}
		
		// Any other dialog result counts as a rejection.
		return false;
    }


    /** Callback that gets a list of acceptable issuing
     * authorities (CA). The matching client certificates are offered to the user, who selects one.
     * @param authorities an Array of the Distinguished Names of CAs from
     * which the server also accepts certificates.
     * @return the X509Certificate[] Array of the  X509 Certificate that should be used
     *The first X509Certificate has to be our Client Certificate and
     *the following certificates make up the chain up to the RootCA.
     * null if no Certificate is selected, which leads to no authentification
     */
    public synchronized X509Certificate[] selectName(X500Name[] authorities)
    {

	   	CertificateManager certman = ice.ssl.CertificateManager.getCertificateManager();
		X509Certificate [] clientVector;
		
		// Loading, including the password prompt, happens once per handler. The flag is set even
		// when loading failed, so it is never retried.
		if (!clientCertsLoaded) 
		{
			loadClientCertificates();
			clientCertsLoaded = true;
		}
		
		clientVector=certman.matchIssuers(authorities);
		ClientcertSelector certSelector=new ClientcertSelector(new Frame());
		
		// This is null when the user cancels, selects nothing, or no certificate matched the
		// authorities.
		X509Certificate tmpCert = certSelector.selectCert(clientVector);
		
		if (tmpCert!=null)
		{	
			//set it in sign list if requested
			if (certSelector.useForever())
			{
				// With "Always sign", the chain and its key are also put into the manager's sign
				// list.
				PrivateKey tmpKey= supplyPrivateKey(tmpCert);
				
				if (Debug.trace) Debug.trace("Certificate is :"+tmpKey);
				
				X509Certificate[] tmpChain = certman.getClientCertificates().getCertificateChain(tmpCert);
				certman.getSignList().addCertificate(tmpChain,tmpKey);
			}
			
			return certman.getClientCertificates().getCertificateChain(tmpCert);
			
		}	
		else
		{
		  return null;
		}
    }


    /** Callback that supplies us with the private key which has to
     * fit to the public key of the certificate.
     */
    public synchronized PrivateKey supplyPrivateKey(X509Certificate cert)
    {

		CertificateManager certman = ice.ssl.CertificateManager.getCertificateManager();
		
		// This relies on the client certificate list set by loadClientCertificates. selectName
		// loads it first.
		return certman.getClientCertificates().getPrivateKey(cert);
    }


	private void loadClientCertificates()
	{

		ClientCertificateList clientCertificates = null;

		// The password is asked for before storage is read, even when no client certificates are
		// stored.
		PasswordDialog pwDialog = new PasswordDialog(new Frame());
		PKCS8PrivateKeyFactory pkcs8 = new PKCS8PrivateKeyFactory(pwDialog.askForPassword());
		
		try {

			byte[] certificateData = storage.get("ssl/clientcerts.crt");
			// With no stored data or a failed load, the manager's existing client list is kept.
			if (certificateData != null) {

				clientCertificates =
					ClientCertificateList.restoreListFromPEM(
						new ByteArrayInputStream(certificateData),
						pkcs8);
			}
		} catch (IOException e) {
			if (Debug.ex)
				Debug.ex(e);
			if (Debug.trace)
				Debug.trace("Warning: failed to load the client certificate list");
		}
		
		if (clientCertificates!=null)
		{
			CertificateManager.getCertificateManager().setClientCertificates(clientCertificates);
		}
	}


	/**
	 * Save the given list as the store of user trusted sites.
	 */
	 
	private void addCertificate(ServerCertificateList Strustedsites)
	{
		// The whole list is rewritten as PEM under the same key loadTrustedSites reads. A failure
		// is only logged, and the certificate stays trusted for this session.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			Strustedsites.saveAsPEM(stream);
			storage.set("ssl/trustedsites.crt", stream.toByteArray());
		} catch (IOException e) {
			if (Debug.ex)
				Debug.ex(e);
			if (Debug.trace)
				Debug.trace("Warning: failed to save the trusted sites list");
		}
	}

   

	/**
	 * Never returns null. Absent or unreadable data yields an empty list.
	 */
	private ServerCertificateList loadTrustedSites()
	{
		ServerCertificateList trustedsites=null;
		try {
			byte[] certificateData = storage.get("ssl/trustedsites.crt");
			if (certificateData != null) {
				trustedsites =
					ServerCertificateList.restoreListFromPEM(
						new ByteArrayInputStream(certificateData));
			}
		} catch (IOException e) {
			if (Debug.ex)
				Debug.ex(e);
			if (Debug.trace)
				Debug.trace("Warning: failed to load the trusted sites list");
		}

		if (trustedsites == null) 
		{
			trustedsites = new ServerCertificateList();

		}
		return trustedsites;
	}


    


	
  
}
