// Stand-in for the SSL library's PKCS#8 key reader: plain keys, or keys encrypted under a password.
package ice.cert;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PKCS8PrivateKeyFactory {
	private byte[] password;

	public PKCS8PrivateKeyFactory(byte[] password) {
		this.password = password;
	}

	/** The key of the given algorithm from PKCS#8 bytes, decrypted with the password if encrypted. */
	public PrivateKey getPrivateKey(byte[] der, boolean encrypted, String algorithm) throws IOException {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
			if (encrypted) {
				EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
				char[] chars = new String(password == null ? new byte[0] : password).toCharArray();
				String name = info.getAlgName().equals("PBES2") ? info.getAlgParameters().toString() : info.getAlgName();
				Cipher cipher = Cipher.getInstance(name);
				cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance(name).generateSecret(new PBEKeySpec(chars)),
					info.getAlgParameters());
				spec = info.getKeySpec(cipher);
			}
			return KeyFactory.getInstance(algorithm).generatePrivate(spec);
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot read the private key: " + e);
		}
	}
}
