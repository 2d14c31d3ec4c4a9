/*
 * Stand-in for the operator's HTTP(S) provisioning servers, which are not to be had: the stand-in's own TLS key.
 * Made at start with the JDK's keytool (self-signed, CN and subject alternative names for 127.0.0.1 and
 * localhost); its certificate is also written into a trust store for the clients. Not part of the app.
 */
package com.jalreto.stubs.operator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The server key (PKCS12 server.p12), its certificate (server.pem) and a trust store holding only that
 * certificate (truststore.p12, PKCS12, password {@link #TRUST_STORE_PASSWORD}), all in one folder. A folder
 * that already holds them is reused, so a trust store handed to a client stays valid across restarts.
 */
final class SelfSignedKey {

    static final String TRUST_STORE_PASSWORD = "changeit";

    private static final String ALIAS = "operator";

    final Path keyStore;
    final Path certificate;
    final Path trustStore;
    private final char[] keyPassword;

    private SelfSignedKey(Path dir, char[] keyPassword) {
        this.keyStore = dir.resolve("server.p12");
        this.certificate = dir.resolve("server.pem");
        this.trustStore = dir.resolve("truststore.p12");
        this.keyPassword = keyPassword;
    }

    /** Makes the key, certificate and trust store in dir, unless they are there already. */
    static SelfSignedKey inFolder(Path dir) throws IOException {
        Files.createDirectories(dir);
        Path passwordFile = dir.resolve("server.pass");
        SelfSignedKey key;
        if (Files.exists(passwordFile)) {
            key = new SelfSignedKey(dir, new String(Files.readAllBytes(passwordFile), StandardCharsets.US_ASCII)
                    .trim().toCharArray());
            if (Files.exists(key.keyStore) && Files.exists(key.certificate) && Files.exists(key.trustStore)) {
                return key;
            }
        }
        byte[] random = new byte[12];
        new SecureRandom().nextBytes(random);
        StringBuilder password = new StringBuilder();
        for (byte b : random) {
            password.append(String.format("%02x", b & 0xff));
        }
        Files.write(passwordFile, password.toString().getBytes(StandardCharsets.US_ASCII));
        key = new SelfSignedKey(dir, password.toString().toCharArray());
        Files.deleteIfExists(key.keyStore);
        Files.deleteIfExists(key.certificate);
        Files.deleteIfExists(key.trustStore);
        String pass = password.toString();
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1, O=Operator stand-in", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", key.keyStore.toString(), "-storepass", pass,
                "-keypass", pass);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", key.keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", pass, "-file", key.certificate.toString());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", key.certificate.toString(),
                "-storetype", "PKCS12", "-keystore", key.trustStore.toString(),
                "-storepass", TRUST_STORE_PASSWORD);
        return key;
    }

    /** The server side TLS context on this key. */
    SSLContext serverContext() throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keyStore.toFile());
            try {
                store.load(in, keyPassword);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, keyPassword);
            // Explicit trust managers (the server asks no client certificate): a context initialised
            // without them makes the provider create its default trust manager, which a provider such
            // as Robolectric's Conscrypt keeps for the whole JVM. The server starts before the client
            // side is told to trust it (OperatorServer.useAsTrustedServer()), so that default would
            // miss the stand-in's certificate for every later client.
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            InputStream trustIn = new FileInputStream(trustStore.toFile());
            try {
                trusted.load(trustIn, TRUST_STORE_PASSWORD.toCharArray());
            } finally {
                trustIn.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load the server key " + keyStore, e);
        }
    }

    private static void keytool(String... args) throws IOException {
        File tool = new File(System.getProperty("java.home"), "bin" + File.separator + "keytool");
        List<String> command = new ArrayList<String>();
        command.add(tool.exists() ? tool.getPath() : "keytool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("keytool " + args[0] + " failed (" + exit + "): "
                        + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }
}
