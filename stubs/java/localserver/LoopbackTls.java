// Part of the local server stand-in: the TLS certificate that the loopback server speaks with, made at
// run time, and the JVM trust store setting under which clients accept it with their usual checks.
package localserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * One self-signed certificate for 127.0.0.1 and localhost per JVM. Clients keep verifying certificates and host
 * names: the JVM's default trust store ({@code javax.net.ssl.trustStore}) is pointed at a copy of
 * the current one that also holds this certificate, so a client built with the platform's trust,
 * such as an OkHttpClient without SSL settings of its own, accepts the loopback server.
 */
final class LoopbackTls {
    private static final String TRUST_STORE = "javax.net.ssl.trustStore";
    private static final String TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword";
    private static final String TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType";

    private static HandshakeCertificates serverCertificates;

    private LoopbackTls() {
    }

    static synchronized SSLSocketFactory serverSocketFactory() throws GeneralSecurityException, IOException {
        if (serverCertificates == null) {
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .commonName("127.0.0.1")
                    .addSubjectAlternativeName("127.0.0.1")
                    .addSubjectAlternativeName("localhost")
                    .build();
            trustInThisJvm(certificate.certificate());
            serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        }
        return serverCertificates.sslSocketFactory();
    }

    private static void trustInThisJvm(X509Certificate certificate) throws GeneralSecurityException, IOException {
        File current = new File(System.getProperty(TRUST_STORE,
                System.getProperty("java.home") + "/lib/security/cacerts"));
        KeyStore store = KeyStore.getInstance(System.getProperty(TRUST_STORE_TYPE, KeyStore.getDefaultType()));
        if (current.isFile()) {
            String password = System.getProperty(TRUST_STORE_PASSWORD);
            try (InputStream in = new FileInputStream(current)) {
                store.load(in, password == null ? null : password.toCharArray());
            }
        } else {
            store.load(null, null);
        }
        store.setCertificateEntry("localserver-127.0.0.1", certificate);
        File copy = File.createTempFile("localserver-truststore", ".keystore");
        copy.deleteOnExit();
        String password = "localserver";
        try (OutputStream out = new FileOutputStream(copy)) {
            store.store(out, password.toCharArray());
        }
        System.setProperty(TRUST_STORE, copy.getPath());
        System.setProperty(TRUST_STORE_PASSWORD, password);
        System.setProperty(TRUST_STORE_TYPE, store.getType());
    }
}
