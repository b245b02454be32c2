/*
 * Moves key stores between byte arrays and KeyStore objects, builds a store holding one entry, and
 * converts PKCS12 to JKS and back by copying each certificate and key entry under its alias. The
 * static initializer registers Bouncy Castle once per JVM if it is absent, since load asks for
 * stores from the provider named "BC". Both converters read and write keys with the single
 * password given for the source store.
 */
package security.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class StoreTool {
  static {
    //如果没有安装BC provider，则安装之
    if(Security.getProvider("BC") == null) {
      Security.addProvider(new BouncyCastleProvider());
    }
  }

  public static KeyStore load(byte[] data, char[] password, String type) throws Exception {
    KeyStore store = KeyStore.getInstance(type, "BC");
    store.load(new ByteArrayInputStream(data), password);
    return store;
  }

  public static byte[] save(KeyStore store, char[] password) throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The password protects the whole store's integrity, and key entries keep the passwords they
    // were set with.
    store.store(baos, password);
    return baos.toByteArray();
  }

  public static byte[] create(Certificate[] chain, PrivateKey privatekey, String alias, char[] keypassword,
                       char[] keystorepassword, String type, String provider)
    throws Exception {
    KeyStore store = null;
    if(provider == null) {
      store = KeyStore.getInstance(type);
    }
    else {
      store = KeyStore.getInstance(type, provider);
    }
    // An empty store must be initialised with load(null, null) before entries can be set or it can
    // be stored.
    store.load(null, null);
    // With no private key, only chain[0] is stored as a trusted certificate entry, so chain must
    // hold at least one certificate.
    if(privatekey == null) {
      store.setCertificateEntry(alias, chain[0]);
    }
    else {
      store.setKeyEntry(alias, privatekey, keypassword, chain);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    store.store(baos, keystorepassword);
    return baos.toByteArray();
  }


  public static byte[] pfx2jks(byte[] keystore, char[] password) throws Exception {
    // The store is opened through BC, and each key is read and rewritten with this one password,
    // so the PKCS12 keys must use the store password.
    KeyStore oldone = StoreTool.load(keystore,  password, "PKCS12");
    KeyStore newone = KeyStore.getInstance("JKS");
    newone.load(null, null);

    Enumeration e = oldone.aliases();
    while(e.hasMoreElements()) {
      String alias = (String)e.nextElement();
      // Aliases that are neither certificate nor key entries are skipped.
      if(oldone.isCertificateEntry(alias)) {
        newone.setCertificateEntry(alias, oldone.getCertificate(alias));
      }
      else if(oldone.isKeyEntry(alias)) {
        newone.setKeyEntry(alias, oldone.getKey(alias, password),
                           password, oldone.getCertificateChain(alias));
      }
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    newone.store(baos, password);
    return baos.toByteArray();
  }

  public static byte[] jks2pfx(byte[] keystore, char[] password) throws Exception {
    // Both stores come from the default provider: BC, which load asks, has no JKS store.
    KeyStore oldone = KeyStore.getInstance("JKS");
    oldone.load(new ByteArrayInputStream(keystore), password);
    KeyStore newone = KeyStore.getInstance("PKCS12");
    newone.load(null, null);

    Enumeration e = oldone.aliases();
    while(e.hasMoreElements()) {
      String alias = (String)e.nextElement();
      if(oldone.isCertificateEntry(alias)) {
        newone.setCertificateEntry(alias, oldone.getCertificate(alias));
      }
      else if(oldone.isKeyEntry(alias)) {
        newone.setKeyEntry(alias, oldone.getKey(alias, password),
                           password, oldone.getCertificateChain(alias));
      }
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    newone.store(baos, password);
    return baos.toByteArray();
  }

  public static void main(String[] args) throws Exception {
    // Loads and re-saves the PKCS12 file, then converts those bytes to JKS and writes them out.
    KeyStore ks = StoreTool.load(FileTool.read4file("c:/server.pfx"), "000000".toCharArray(), "PKCS12");
    System.out.println("1");
    FileTool.save2file(StoreTool.pfx2jks(StoreTool.save(ks, "000000".toCharArray()), "000000".toCharArray()), "d:/office.jks");
  }
}
