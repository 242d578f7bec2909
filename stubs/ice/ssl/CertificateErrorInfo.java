// Stand-in for the SSL library's description of one problem with a server chain.
package ice.ssl;

public class CertificateErrorInfo {
	private String message;

	CertificateErrorInfo(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
