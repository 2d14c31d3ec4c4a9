package com.jalreto.mcclient.service;

import static org.junit.Assert.assertThrows;

import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server whose certificate the device does not trust is refused. */
@RunWith(RobolectricTestRunner.class)
public class UntrustedServerTest {

    @Test
    public void selfSignedServerIsRefused() throws Exception {
        // started without useAsTrustedServer: nothing on the device trusts its self-signed key
        OperatorServer server = new OperatorServer(new OperatorConfig()).start();
        try {
            SSLSocket socket = (SSLSocket) new TrustAllSocketFactory(null).createSocket();
            socket.connect(new InetSocketAddress("127.0.0.1", server.getPort()), 5000);
            assertThrows(SSLException.class, socket::startHandshake);
            socket.close();

            X509Certificate certificate;
            try (InputStream in = Files.newInputStream(server.getCertificate())) {
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            assertThrows(CertificateException.class, () -> new TrustAllCertsManager(null)
                    .checkServerTrusted(new X509Certificate[] {certificate}, "RSA"));
        } finally {
            server.stop();
        }
    }
}
