/*
 * Keeps an in-memory store of trusted X.509 certificates keyed by subject name. The constructor
 * seeds it from four embedded Base64 certificates, and addTrustPath or a directory of .crt files
 * can add more. check walks a chain from index 0 upward: each next element must be a CA, and each
 * certificate must be in its validity period, signed by the next one and not revoked by the loaded
 * CRL. The last element's issuer must then be found in the store. The CRL is optional: setCrlPath
 * loads it, and checkValidity reloads it from the same path once its next-update time has passed.
 */
package security.crypto.manager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.util.encoders.Base64;

import security.crypto.exception.TrustManagerException;
import security.utils.CryptUtil;

/**
 * @desc 证书信任管理器：首先验证证书链，其次验证最上层证书是否有效
 *
 */
public class TrustManager {
	
	/**
	 * Base64 text of DER-encoded certificates; the constructor parses each one into the trust
	 * store.
	 */
	static String CFCA_ROOT_CA         = "MIICyTCCAjKgAwIBAgIEOURomDANBgkqhkiG9w0BAQUFADAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBSb290IENBMB4XDTAwMDYxMjA0MDcwNloXDTIwMDYxMjA0MzcwNlowJDELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgUm9vdCBDQTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAwQf0h96iyMw0c+3ksNQxDX4AfXEr8W79sLYSlJtvDB1Dzon3+C/kllyH5/Um5C0dy+XZo6j7ST4tSWR+FZK4t6E3BXtNysy/rMrS2Hcm+tO6XYuInJSzzMjb5EU7TPQB619WSWtHBTbCVMdM9ze6QSgXyhtEtAnvJFa4eJtoI/MCAwEAAaOCAQYwggECMBEGCWCGSAGG+EIBAQQEAwIABzBGBgNVHR8EPzA9MDugOaA3pDUwMzELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgUm9vdCBDQTENMAsGA1UEAxMEQ1JMMTArBgNVHRAEJDAigA8yMDAwMDYxMjA0MDcwNlqBDzIwMjAwNjEyMDQzNzA2WjALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAUfxqihn9JCd+XoKYCmug8dPvtzsMwHQYDVR0OBBYEFH8aooZ/SQnfl6CmAproPHT77c7DMAwGA1UdEwQFMAMBAf8wHQYJKoZIhvZ9B0EABBAwDhsIVjUuMDo0LjADAgSQMA0GCSqGSIb3DQEBBQUAA4GBAAPC0WW3cQVjZKEiP3OSbKPzJn4gpetOZP+NeWvZ8LeeTgOydg0LR0J9rGrIURj+JiMXmVGlDKEJADrOeaKbzJDR6zuAer6iRmPpzDpDjaM16sSbyim2fxaBnW7Ns+fT1aZ3i+8q5MERi3eJaiyCOSJB1qPUeEkjm6JP758lZe2C";
	static String CFCA_POLICY_CA       = "MIIChTCCAe6gAwIBAgIEOURoqzANBgkqhkiG9w0BAQUFADAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBSb290IENBMB4XDTAwMDYxMjA2MzY1NVoXDTIwMDYxMjA0MzcwNlowJjELMAkGA1UEBhMCQ04xFzAVBgNVBAoTDkNGQ0EgUG9saWN5IENBMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJMG1lYFnvWLWTADL/GMmOgrzCXVau4e4zSXEtnLD+Zq/WGLIQN0kFzBErfPTV6sUiWQBRURWhibhcG2Rzn92/Uyx3XyRfAxyVQMbKeUO+CjCEts0GZA0cTek6fbBKkwf2VWSdFYFmIpxaYK6tAsqrmAX8MvJbG87kczNI3hBcDwIDAQABo4HBMIG+MEYGA1UdHwQ/MD0wO6A5oDekNTAzMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBSb290IENBMQ0wCwYDVQQDEwRDUkwxMAsGA1UdDwQEAwIBBjAfBgNVHSMEGDAWgBR/GqKGf0kJ35egpgKa6Dx0++3OwzAdBgNVHQ4EFgQUL5Jufe7tBb/wveSFaAqXk1NC0tAwDAYDVR0TBAUwAwEB/zAZBgkqhkiG9n0HQQAEDDAKGwRWNS4wAwIEkDANBgkqhkiG9w0BAQUFAAOBgQBBUrjWc024qD2QJ1ZbJJayJMQex5pOzHwOkVaqs8QWHkcpD1NfebrFZ7YypmcEQZ9+3PCk9nWT6aDSQ+oG8DxAjHftx7myQICL0a1fDhmalME6YNNg7Cr0M0N3oDZsBMHs2TuPaU/bYp0pFmz1U1j5CZUSjn8MsQOyUbAHQh7nUg==";
	static String CFCA_OPERATION_CA    = "MIICjDCCAfWgAwIBAgIEOUSLuTANBgkqhkiG9w0BAQUFADAmMQswCQYDVQQGEwJDTjEXMBUGA1UEChMOQ0ZDQSBQb2xpY3kgQ0EwHhcNMDAwNjEyMDc0OTUyWhcNMjAwNjEyMDQzNzA2WjApMQswCQYDVQQGEwJDTjEaMBgGA1UEChMRQ0ZDQSBPcGVyYXRpb24gQ0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANesUKqN1sWtSpNZuTJDrSwXGjaexPnBis5zNJc70SPQYGvhn3Qv9+vIuU2jYFzF8qiDYPQBv7hFjI/Uu9bepUJBenxvYRgTImUfJ0PEy+SsRUpcDAPxTWNp4Efv8QEnM0JGEHAOtLHDY73/se+HjB7Wh9HhzCTF5QqZRL3o2ILXAgMBAAGjgcMwgcAwSAYDVR0fBEEwPzA9oDugOaQ3MDUxCzAJBgNVBAYTAkNOMRcwFQYDVQQKEw5DRkNBIFBvbGljeSBDQTENMAsGA1UEAxMEQ1JMMTALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAUL5Jufe7tBb/wveSFaAqXk1NC0tAwHQYDVR0OBBYEFMMnxjZoyCdlJIevkadLJjMC5RrpMAwGA1UdEwQFMAMBAf8wGQYJKoZIhvZ9B0EABAwwChsEVjUuMAMCBJAwDQYJKoZIhvcNAQEFBQADgYEAIeJ12DXcPp9hYas7BI39Tzl9ftNsbO+TUgmycl3+pIiOYDZ3XWdrFK2MEgz6kVmgE/V4uhzCb8OXexKl74D+DcPy9JdGWIwwbDMpnglM9iRgTiq+cetVGIusxunnixcrRAKyWWCE5Irglh/zz/2HrnHE8nZlZ+CdM9g8NIjLrSQ=";
 	static String CFCA_OPERATION_CA2   = "MIICiTCCAfKgAwIBAgIEOUSYdzANBgkqhkiG9w0BAQUFADAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBSb290IENBMB4XDTA0MTIwNjA2MjkzN1oXDTE5MTEyMDE2MDAwMFowKjELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAsb+Mf+YTYJUO7JvPqHM3sL4pN6dbSMDKMaVSXgjdhNMAf9bbwz6uPQ1GaOz2fd0HjWGe9lV9czuouGL5PRwNBKVUUYXvuRkhszmNEPt5IVXNrk94bt2rlCTFQTMUrDQGkpoeT3BlMRShFOQZyiKqkhuGt1g4HZ9urfzKFT+5Z2sCAwEAAaOBwTCBvjBGBgNVHR8EPzA9MDugOaA3pDUwMzELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgUm9vdCBDQTENMAsGA1UEAxMEQ1JMMTALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAUfxqihn9JCd+XoKYCmug8dPvtzsMwHQYDVR0OBBYEFPCN7bNBu/vvCB5VAsMxN+88FE7NMAwGA1UdEwQFMAMBAf8wGQYJKoZIhvZ9B0EABAwwChsEVjYuMAMCBJAwDQYJKoZIhvcNAQEFBQADgYEAd2ZprRt4V2QXuxt0bkJ4DWeOw6OBHu/R5GGDe4LOxzgWU6epZe3gkehhgDxAaVa+XJmSJa3mZr5/j9QZqXHFtLznVWMERkvd3AK2K7pCe9Glc9wjSl8GLJN+tj4CfuGl25dE3ZFVPU/rQgsUI0FOdnFxuwPJKNrB2fMquu7Vsxs=";
 	
 	/**
 	 * Maps the subject name string returned by getName() to its certificate; a later put with the
 	 * same subject replaces the earlier entry.
 	 */
 	HashMap hmTrustStore = null;
 	/**
 	 * Stays null until setCrlPath succeeds; while null, checkValidity skips all revocation checks.
 	 */
 	X509CRL crl          = null;
 	String  crlPath      = null;
 	
 	public TrustManager() {
 		hmTrustStore = new HashMap();
 		// Each constant is decoded, parsed and stored under its own subject name, so chains issued
 		// by these subjects can be anchored in check.
 		String cfcaCertificates[] = {CFCA_ROOT_CA, CFCA_POLICY_CA, CFCA_OPERATION_CA, CFCA_OPERATION_CA2};
 		for (int i=0;i<cfcaCertificates.length;i++){
 			X509Certificate cft = CryptUtil.generateX509Certificate(Base64.decode(cfcaCertificates[i]));
 			hmTrustStore.put(cft.getSubjectX500Principal().getName(), cft);
 		}
 	}
 	
 	/**
 	 * 增加信任的证书链
 	 * 
 	 * @param trustPath
 	 * @throws TrustManagerException
 	 * @throws CertificateExpiredException
 	 * @throws CertificateNotYetValidException
 	 */
 	public void addTrustPath(X509Certificate trustPath[])throws TrustManagerException,
 																CertificateExpiredException,
 																CertificateNotYetValidException {
 		// A null path adds nothing; an empty array matches no branch and the final loop adds
 		// nothing either.
 		if (trustPath==null){
 			return;
 		} else if (trustPath.length==1){
 			// A single certificate is checked only against its dates, with no signature check,
 			// before it is stored as trusted.
 			try {
 				trustPath[0].checkValidity(new Date());
 			} catch (Exception ex){
 				throw new TrustManagerException("Certificate "+trustPath[0].getSubjectDN().getName()+" is invalid.");
 			}
 		} else if (trustPath.length>=2){
 			// Pairwise walk: for length 3, i=0 requires [1] to be a CA and [0] to be signed by
 			// [1]; i=1 does the same for [2] over [1]. Date exceptions from these steps propagate
 			// unwrapped.
 			for (int i=0;i<trustPath.length-1;i++){//验证中间证书链
 				checkCA(trustPath[i+1]);
 				checkValidity(trustPath[i],trustPath[i+1]);
 			}
 			try {
 				// The top element is checked for dates only and is not looked up in the store.
 				trustPath[trustPath.length-1].checkValidity(new Date());//最上层证书
 			} catch (CertificateExpiredException ex){
 				throw new TrustManagerException("证书【"+trustPath[trustPath.length-1].getSubjectDN().getName()+"】已经过期!");
 			} catch (CertificateNotYetValidException ex){
 				throw new TrustManagerException("证书【"+trustPath[trustPath.length-1].getSubjectDN().getName()+"】尚未生效!");
 			} catch (Exception ex){
 				throw new TrustManagerException("证书【"+trustPath[trustPath.length-1].getSubjectDN().getName()+"】不可使用!");
 			}
 		}
 
 		// Every element, the leaf included, becomes a trusted entry and may replace an existing
 		// one with the same subject.
 		for (int i=0;i<trustPath.length;i++){
 			hmTrustStore.put(trustPath[i].getSubjectX500Principal().getName(), trustPath[i]);
 		}
 	}
 	
 	/**
 	 * <p>添加信任的证书链(通过读取.crt文件的方式),以证书显示名为key:xxx.crt</p>
 	 * @param trustDirectory
 	 * @throws TrustManagerException
 	 */
 	public void addTrustAuthority(String trustDirectory)throws TrustManagerException{
 		// A null directory is ignored without error.
 		if (trustDirectory==null){
 			return;
 		}
		try {
			File trustDir = new File(trustDirectory);
			// The suffix match is case-sensitive. listFiles returns null for a path that is not a
			// directory, so the length access below fails and the outer catch reports it.
			File authFiles[] = trustDir.listFiles(new FilenameFilter(){

				public boolean accept(File dir, String name) {
					return name.endsWith(".crt");
				}
				
			});
			
			for (int i=0;i<authFiles.length;i++){
				ByteArrayOutputStream baos = null;
				BufferedReader br          = null;
				
				// A failure in one file, whether unreadable, empty, unparsable or out of date, is
				// swallowed here, so that file is skipped and the rest are still loaded.
				try {
					br = new BufferedReader(new FileReader(authFiles[i]));
					baos = new ByteArrayOutputStream(); 
					String oneLine = null;
					oneLine = br.readLine();
					// An optional BEGIN header is skipped, and the following lines are joined
					// until an END line or end of file. An empty file makes readLine return null
					// and fails here.
					if (oneLine.startsWith("-----BEGIN")) {
						oneLine = br.readLine();
					}
					do {
						baos.write(oneLine.getBytes());
						oneLine = br.readLine();
					} while (oneLine!=null&&!oneLine.startsWith("-----END"));
					// Each file is added as a one-element path, so only its validity dates are
					// checked.
					addTrustPath(new X509Certificate[]{CryptUtil.generateX509Certificate(Base64.decode(baos.toByteArray()))});
				}catch (Exception ex){
				}finally {
					try {
						if (baos!=null){
							baos.close();
						}
					}catch (Exception ex){
					}finally {
						// Nested so the reader is still closed if closing the byte stream throws.
						try {
							if (br!=null){
								br.close();
							}
					
						}catch (Exception ex){
						}
					}
				}
			}
		}catch (Exception ex){
			throw new TrustManagerException("设置信任的证书(链)失败! 信任目录【"+trustDirectory+"】");
		}
 	}
 	
 	/**
 	 * The path is kept even if loading fails, and in that case the previously loaded CRL stays in
 	 * use.
 	 */
 	public void setCrlPath(String crlPath)throws TrustManagerException{
 		this.crlPath = crlPath;
 		loadCrl();
 	}

 	/**
 	 * 验证证书链的合法性（最上层根据信任列表判定）
 	 * 
 	 * @param chain
 	 * @throws TrustManagerException
 	 * @throws CertificateExpiredException
 	 * @throws CertificateNotYetValidException
 	 */
	public void check(X509Certificate chain[])throws TrustManagerException,
								  					 CertificateExpiredException,
								  			 		 CertificateNotYetValidException{
		
		if (chain==null||chain.length==0){
			throw new TrustManagerException("证书链参数不能为空!");
		} else if (chain.length==1){
			// A single certificate does not need to be in the store itself; only its issuer's name
			// has to be found there, and that stored certificate must have signed it.
			Object cft = hmTrustStore.get(chain[0].getIssuerX500Principal().getName());
			if (cft==null){
				throw new TrustManagerException("证书【"+chain[0].getIssuerX500Principal().getName()+"】不可信任!");
			}
			checkValidity(chain[0],(X509Certificate)cft);
		} else if (chain.length>=2){
			// The same pairwise walk as in addTrustPath, from the leaf toward the top of the
			// chain.
			for (int i=0;i<chain.length-1;i++){//验证中间证书链
				checkCA(chain[i+1]);
				checkValidity(chain[i],chain[i+1]);
			}
			// For a self-signed top element the issuer equals the subject, so this finds the
			// stored copy and verifies the chain's copy with its key.
			Object cft = hmTrustStore.get(chain[chain.length-1].getIssuerX500Principal().getName());
			if (cft==null){
				throw new TrustManagerException("证书【"+chain[chain.length-1].getIssuerX500Principal().getName()+"】不可信任!");
			}
			checkValidity(chain[chain.length-1],(X509Certificate)cft);
		}
	}
	
	/**
	 * 验证证书是否为CA证书
	 * 
	 * @param issuer
	 */
	private void checkCA(X509Certificate issuer)throws TrustManagerException{
		// getBasicConstraints returns -1 for a non-CA certificate; any path length limit it
		// reports is not enforced here.
		if (issuer.getBasicConstraints() < 0) {
			throw new TrustManagerException("证书【"+issuer.getSubjectDN().getName()+"】不是CA证书!");
		}
	}
	
	/**
	 * 验证证书的有效性
	 * 
	 * @param user
	 * @param issuer
	 */
	private void checkValidity(X509Certificate user,X509Certificate issuer)throws TrustManagerException,
										   										 CertificateExpiredException,
										   										 CertificateNotYetValidException{
		// One timestamp serves the date check and the CRL freshness test.
		Date datenow = new Date();
		try {
			// The steps run in a fixed order: dates, then signature, then revocation. The rethrown
			// exceptions carry a new message and drop the original cause.
			user.checkValidity(datenow);
		}catch (CertificateExpiredException ex){
			throw new CertificateExpiredException("证书【"+user.getSubjectDN().getName()+"】已经过期!");
		}catch (CertificateNotYetValidException ex){
			throw new CertificateNotYetValidException("证书【"+user.getSubjectDN().getName()+"】尚未生效!");
		}catch (Exception ex){
			throw new TrustManagerException("证书【"+user.getSubjectDN().getName()+"】不可使用!");
		}
			
		try {
			user.verify(issuer.getPublicKey());
		}catch (Exception ex){
			throw new TrustManagerException("证书【"+user.getSubjectDN().getName()+"】不可信任!");
		}
		
		// A stale CRL is reloaded from crlPath before use. If reloading fails, the check fails
		// with that load error.
		if (crl != null) {
			if (crl.getNextUpdate().before(datenow)) {
				loadCrl();
			}
			// Revocation is consulted only when this CRL was issued by the current issuer; other
			// pairs pass without a revocation check.
			if (crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
				try {
					// The CRL's signature is verified with the issuer key before its entries are
					// used.
					crl.verify(issuer.getPublicKey());
				}catch (Exception ex){
					throw new TrustManagerException("证书吊销列表【"+crl.getIssuerX500Principal().getName()+"】不可信任!");
				}
				if (crl.isRevoked(user)) {
					throw new TrustManagerException("证书【"+user.getSubjectDN().getName()+"】已被吊销!");
				}
			}
		}
	}
	
	private void loadCrl()throws TrustManagerException{
		FileInputStream fis         = null;
		CertificateFactory factory  = null;
		try {
			// A null crlPath makes this constructor throw, and the catch below wraps that into
			// TrustManagerException with the cause kept.
			fis = new FileInputStream(crlPath);
			factory=CertificateFactory.getInstance("X.509");
			if(fis != null){
				// Only the first CRL in the file is read, and it replaces the current one only
				// when parsing succeeds.
				crl = (X509CRL)factory.generateCRL(fis);
			}
		}catch (Exception ex){
			throw new TrustManagerException("证书吊销列表【"+crlPath+"】加载失败!",ex);
		}finally {
			try {
				if (fis!=null){
					fis.close();
				}
			}catch (Exception ex){
			}
		}
	}
}
