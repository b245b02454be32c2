/*
 * Walks one authentication exchange from start to finish. It loads a PKCS#12 key store, gives its
 * certificate and private key to a TimeStamp signer, loads trust anchors into a TrustManager, then
 * signs a time stamp and prints it as Base64. Next it verifies a prepared attached PKCS#7 message,
 * cuts the data and timestamp out of its content, verifies that timestamp, and checks the signer
 * certificate with the trust manager. Last, that certificate's public key verifies a second signed
 * message. The blocks depend on each other in this order, and any failure ends main.
 */
package security.crypto.demo;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;

import security.crypto.exception.SignatureException;
import security.crypto.exception.TimeStampException;
import security.crypto.exception.TrustManagerException;
import security.crypto.manager.TrustManager;
import security.crypto.protocol.PKCS7Signature;
import security.crypto.protocol.TimeStamp;
import security.utils.FileTool;
import security.utils.HexUtil;
import security.utils.StoreTool;

public class AuthDemo {

	public static void main(String[] args) throws Exception{
		X509Certificate signer = null;

		TrustManager manager = new TrustManager();
		// The same TimeStamp instance signs the time stamp below and later verifies the one
		// carried inside the signed message.
		TimeStamp timer = new TimeStamp();

		{
			try{
				String serverKeyFile = "c:/server.pfx";
				String serverKeyPwd = "000000";
				
				// The PKCS#12 store is opened with the same password that later unlocks its
				// private key.
				KeyStore ks = StoreTool.load(FileTool.read4file(serverKeyFile),serverKeyPwd.toCharArray(),"PKCS12");
				
				// aliases() returns a fresh enumeration on each call, so both lines take the
				// store's first alias. An empty store makes nextElement throw
				// NoSuchElementException.
				X509Certificate serverCrt = (X509Certificate )ks.getCertificate(ks.aliases().nextElement());
				PrivateKey serverKey = (PrivateKey)ks.getKey(ks.aliases().nextElement(), serverKeyPwd.toCharArray());
				timer.setSignerCertificate(serverCrt);
				timer.setSignerPrivatekey(serverKey);
				// 10 * 60 * 1000 is 600,000, which is ten minutes if the interval is counted in
				// milliseconds.
				timer.setIntervalTime(10 * 60 * 1000);
			}catch(Exception e){
				// Setup failures are printed and rethrown, so no later block runs without a signer
				// certificate and key.
				e.printStackTrace();
				throw e;
			}
		}

		{
			try{
				String trustDirectory = "c:/";
				// Trust authorities must be loaded before manager.check runs in the verification
				// block below.
				manager.addTrustAuthority(trustDirectory);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
		
		// Holds the prepared signed message. Only the next block reads it, and that block runs
		// only if this one completes.
		String signedMessage = null;
		
		{try{
			//第一步 生成服务器时间戳证书
			byte[] byteTimeStamp = timer.signTimeStamp(null);
			//第二步 对时间戳进行BASE64编码
			String base64TimeStamp = new String(Base64.encode(byteTimeStamp));
			//系统运行过程中——时间戳证书定时自动更新 Demo演示生成一次
			System.out.println(new StringBuffer("服务器产生的时间戳：【").append(base64TimeStamp).append("】").toString());
			
			//第三步 原数据和时间戳拼接后的签名消息（此处使用预先生成的样例）
			signedMessage = "MIIGugYJKoZIhvcNAQcCoIIGqzCCBqcCAQExDjAMBggqhkiG9w0CBQUAMIICiQYJKoZIhvcNAQcBoIICegSCAnY8bWVzc2FnZT48ZGF0YT4gaGVsbG8sIMrAvechIDwvZGF0YT48dGltZXN0YW1wPk1JQUdDU3FHU0liM0RRRUhBcUNBTUlBQ0FRRXhDekFKQmdVckRnTUNHZ1VBTUlBR0NTcUdTSWIzRFFFSEFhQ0FKSUFFSmdBQUFBQUFBQUFOTVRFNU5EQTFOek0zTVRNM05RQUFBQTB4TVRrME1EVTNPVGN4TXpjMUFBQUFBQUFBTVlJQk9qQ0NBVFlDQVFFd05UQXZNUzB3S3dZRFZRUUtFeVJEU0VsT1FTQkRTVlJKUXlCQ1FVNUxJRU5QVWxCUFVrRlVTVTlPSUV4SlRVbFVSVVFDQWdDY01Ba0dCU3NPQXdJYUJRQ2dYVEFZQmdrcWhraUc5dzBCQ1FNeEN3WUpLb1pJaHZjTkFRY0JNQndHQ1NxR1NJYjNEUUVKQlRFUEZ3MHdOekV4TURNd01qTTJNVEZhTUNNR0NTcUdTSWIzRFFFSkJERVdCQlFIM1Z1SytVck9QRHFaVmpqRXpyL2dYMWxxOGpBTkJna3Foa2lHOXcwQkFRRUZBQVNCZ0NWYWdjeXZTQXhQc2lOejBrYjYyQmh5TFZTMGZ4SDR4K1NRUjBXYmZqbng3ZktZUldoVGdSWjNtLzRrY21Uc2V2cEpsZCt6eU9CMVlyc0lvM0xuUFRsMm5sMXF2RkM2NllpeXNZSlFVM1ZoUmNBTHVMK1JMOUt4NHI0N3VTckFMWjAxSGcvWDduQ1pkUmRRNG00VGc2Ui9ZN3gwWWhDRTZxa3hWdnJoTlVJUUFBQUFBQUFBPC90aW1lc3RhbXA+PC9tZXNzYWdlPgCgggMjMIIDHzCCAgegAwIBAgICAJwwDQYJKoZIhvcNAQEFBQAwLzEtMCsGA1UEChMkQ0hJTkEgQ0lUSUMgQkFOSyBDT1JQT1JBVElPTiBMSU1JVEVEMB4XDTA3MTEwMzAyMjQ1M1oXDTEyMTEwMTAyMjQ1M1owZDEZMBcGA1UEChMQQ0hJTkEgQ0lUSUMgQkFOSzERMA8GA1UECxMIRU1QTE9ZRUUxDzANBgNVBAMTBnd1eXV5aTEjMCEGCSqGSIb3DQEJARYUd3V5dXlpQGNpdGljYmFuay5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANIT5QunhTg5cCr+y0HymHiSwLQnImHzNgPEwvqtbj6MewNiBHxDX35VjqMZvKHgk9cxPt8EvsPvdU1LrCbFcGfuNUiCImHxQTbxjmQJrjkvBE3qtFM1kgTa5p9pNbx/G4M/UGTrND1XOgsrfuHq/S92f6Nhy8/6uh6YutcoegC9AgMBAAGjgZMwgZAwHQYDVR0OBBYEFM+pXnJzteGx1TJ3reNUrJawBxUxMFcGA1UdIwRQME6AFGi3zI7HaeRjla/ejbUP33mEBE9SoTOkMTAvMS0wKwYDVQQKEyRDSElOQSBDSVRJQyBCQU5LIENPUlBPUkFUSU9OIExJTUlURUSCAQAwCQYDVR0TBAIwADALBgNVHQ8EBAMCA7gwDQYJKoZIhvcNAQEFBQADggEBABswUt9AyQOC6tZmeI78zMpK4DD+5WCOgwHLjeCxXCgJxxASYmUItI4H83gvvWJTSHq8aQcabMIsp6E465Ct+NM6/an16FzKMca9NkUVj+PjuRgwhqlgm/KF/v2iINY/mmCQtCUwpA3jtdTY8zwroQ6a5ey8yRb9e3w5r3wilWUFe4rNowdf1vEQ//WBi5LVdDBNNpXhoeKZnZvyLWcSo/N5kuTJRGAeTy5P4o5dIGZ012tqWMZKMczQDpuR/pHQWxowSwR1J7Sma5XD77nAS+L6X5DDTzS+CYJbmoAbJdY+bSvWatIWSvhPxwSJTZP+vt85vRwgOR8iuHowN4VNHT8xgd0wgdoCAQEwNTAvMS0wKwYDVQQKEyRDSElOQSBDSVRJQyBCQU5LIENPUlBPUkFUSU9OIExJTUlURUQCAgCcMAwGCCqGSIb3DQIFBQAwDQYJKoZIhvcNAQEBBQAEgYCDU/HnvRpS2/TBMUmKIb8mZ7mk3EhywxgZtQC9Ic0x3FC4ARf1WPR5/EKGoIzLJBNHt/lTTykePzNub0DNlh2eOcy1MekdcGECQ2QpJyy9B6B0azP71DZOJyyVjJ9WWaLcekloHCQ6oryEQJBV1NhSGHhjQo3wrCUnm1RB0NnSvQ==";
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}}
		
		String signedMsg = null;
		
		{try{
			//第四步 客户端编码：接收以上签名消息，验证签名，获取拟签名的内容，解析服务器时间戳
			PKCS7Signature signature = new PKCS7Signature();
			
			// This first check passes no public key. The final check instead passes the key from
			// the certificate this message yields.
			signature.verifyAttachedSignature(Base64.decode(signedMessage.getBytes()), null);

			System.out.println("验证认证消息签名 ... OK");
			
			String content = new String(signature.getContent());//取原信息
			
			// Tags are searched for in a lowercased copy, so matching ignores case, and the
			// offsets found there are applied to the original text. A missing closing tag yields
			// -1 and makes substring throw StringIndexOutOfBoundsException, which none of the
			// catches below handle.
			content = content.substring(content.toLowerCase().indexOf("<message>") + "<message>".length(),content.toLowerCase().indexOf("</message>"));
			
			// Both searches now run only on the text between the message tags, so a data or
			// timestamp tag outside that element is never matched.
			String data = content.substring(content.toLowerCase().indexOf("<data>") + "<data>".length(),content.toLowerCase().indexOf("</data>"));
			String timestamp = content.substring(content.toLowerCase().indexOf("<timestamp>") + "<timestamp>".length(),content.toLowerCase().indexOf("</timestamp>"));
			
			System.out.println(new StringBuffer("原数据:【 ").append(data).append("】").toString());
			System.out.println(new StringBuffer("时间戳:【").append(timestamp).append("】").toString());
			
			//验证时间戳证书
			timer.verifyTimeStamp(Base64.decode(timestamp.getBytes()));

			System.out.println("验证时间戳  ... OK");
			
			//第二步 对客户端证书进行检查
			signer = signature.getCertificate();
		
			//由信任管理器检查用户证书
			manager.check(new X509Certificate[]{signer});
			
			System.out.println("验证用户证书 ... OK");

			// getName returns the distinguished name in RFC 2253 form.
			String crtDN = signer.getSubjectX500Principal().getName();
			// BigInteger.toByteArray uses two's complement, so a serial whose top bit is set gains
			// a leading zero byte. For example, serial 200 (0xC8) becomes the bytes 0x00, 0xC8.
			String crtSerial = HexUtil.binary2hex(signer.getSerialNumber().toByteArray());

			System.out.println(new StringBuffer("证书DN\t\t：【").append(crtDN).append("】").toString());
			System.out.println(new StringBuffer("证书序列号\t：【").append(crtSerial).append("】").toString());
			
			signedMsg = "MIIEbQYJKoZIhvcNAQcCoIIEXjCCBFoCAQExDjAMBggqhkiG9w0CBQUAMD4GCSqGSIb3DQEHAaAxBC88bWVzc2FnZT48ZGF0YT4gaGVsbG8sIMrAvechIDwvZGF0YT48L21lc3NhZ2U+AKCCAyMwggMfMIICB6ADAgECAgIAnDANBgkqhkiG9w0BAQUFADAvMS0wKwYDVQQKEyRDSElOQSBDSVRJQyBCQU5LIENPUlBPUkFUSU9OIExJTUlURUQwHhcNMDcxMTAzMDIyNDUzWhcNMTIxMTAxMDIyNDUzWjBkMRkwFwYDVQQKExBDSElOQSBDSVRJQyBCQU5LMREwDwYDVQQLEwhFTVBMT1lFRTEPMA0GA1UEAxMGd3V5dXlpMSMwIQYJKoZIhvcNAQkBFhR3dXl1eWlAY2l0aWNiYW5rLmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA0hPlC6eFODlwKv7LQfKYeJLAtCciYfM2A8TC+q1uPox7A2IEfENfflWOoxm8oeCT1zE+3wS+w+91TUusJsVwZ+41SIIiYfFBNvGOZAmuOS8ETeq0UzWSBNrmn2k1vH8bgz9QZOs0PVc6Cyt+4er9L3Z/o2HLz/q6Hpi61yh6AL0CAwEAAaOBkzCBkDAdBgNVHQ4EFgQUz6lecnO14bHVMnet41SslrAHFTEwVwYDVR0jBFAwToAUaLfMjsdp5GOVr96NtQ/feYQET1KhM6QxMC8xLTArBgNVBAoTJENISU5BIENJVElDIEJBTksgQ09SUE9SQVRJT04gTElNSVRFRIIBADAJBgNVHRMEAjAAMAsGA1UdDwQEAwIDuDANBgkqhkiG9w0BAQUFAAOCAQEAGzBS30DJA4Lq1mZ4jvzMykrgMP7lYI6DAcuN4LFcKAnHEBJiZQi0jgfzeC+9YlNIerxpBxpswiynoTjrkK340zr9qfXoXMoxxr02RRWP4+O5GDCGqWCb8oX+/aIg1j+aYJC0JTCkDeO11NjzPCuhDprl7LzJFv17fDmvfCKVZQV7is2jB1/W8RD/9YGLktV0ME02leGh4pmdm/ItZxKj83mS5MlEYB5PLk/ijl0gZnTXa2pYxkoxzNAOm5H+kdBbGjBLBHUntKZrlcPvucBL4vpfkMNPNL4JgluagBsl1j5tK9Zq0hZK+E/HBIlNk/6+3zm9HCA5HyK4ejA3hU0dPzGB3TCB2gIBATA1MC8xLTArBgNVBAoTJENISU5BIENJVElDIEJBTksgQ09SUE9SQVRJT04gTElNSVRFRAICAJwwDAYIKoZIhvcNAgUFADANBgkqhkiG9w0BAQEFAASBgF3qhLO3odY5HNHrMpVnvreDeR9RogIHTKEMd1jy62+pifyBrq6dgcCuEhdtOHC+H1jCE3l8CfiF3d4bIw5bQTNGCeW1HssfbV7W8wUcUUJ0/SecBwyxHbZUlMvPq4L0wR0kCUz+zjw2fweB2fKSQnu0MmA++v2kB+Ggr2f6Ddud";
		} catch (SignatureException se) {
			// Each handler prints only the message and rethrows the same exception, so main still
			// ends with it. Exception types not listed pass through without being printed.
			System.out.println(se.getMessage());
			throw se;
		} catch (TimeStampException tse) {
			System.out.println(tse.getMessage());
			throw tse;
		} catch (CertificateExpiredException cee) {
			System.out.println(cee.getMessage());
			throw cee;
		} catch (CertificateNotYetValidException cnyve) {
			System.out.println(cnyve.getMessage());
			throw cnyve;
		} catch (TrustManagerException tme) {
			System.out.println(tme.getMessage());
			throw tme;
		}
	}
		
		{try{
			//用已验证的用户证书公钥验证交易消息签名
			PKCS7Signature signature = new PKCS7Signature();
			
			// signer comes from the previous block, and any failure there ended main, so it is set
			// here. This ties the second message to the certificate that was already checked.
			signature.verifyAttachedSignature(Base64.decode(signedMsg.getBytes()), signer.getPublicKey());
			
			System.out.println("验证交易消息签名 ... OK");
		} catch (SignatureException se) {
			System.out.println(se.getMessage());
			throw se;
		}
	}
	}
}
