/*
 * Stand-in for the operator's HTTP(S) provisioning servers (settings server cc.cgi, PBX config/LCR server,
 * callback and MTS server, redirect server), which are not to be had: what the stand-in is given to serve.
 * Not part of the app; see OperatorServer.
 */
package com.jalreto.stubs.operator;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an {@link OperatorServer} serves: accounts, the files it hands out, the directory it searches and the
 * redirect server's PIN. Files are read on every request, so a test may change them while the server runs.
 * <p>
 * Files per key: the key is the user name (u= of cc.cgi) or, for the PBX URLs (/amc/lcr, /amc/config), the
 * calling number (calling=, then phonenum=); without a file for the key the default file (key null) is served,
 * and without that the answer is 409 with a message, which the client shows.
 */
public final class OperatorConfig {

    /** HTTPS port on 127.0.0.1; 0 = any free port. */
    int httpsPort = 0;

    /** Plain HTTP port on 127.0.0.1 (same endpoints); 0 = any free port, -1 = no plain HTTP. */
    int httpPort = 0;

    /** Folder for the key, certificate, trust store and request log; null = a new temporary folder. */
    Path dataDir;

    /** User name -> password (the clients send the MD5 hex of the password). */
    final Map<String, String> users = new LinkedHashMap<String, String>();

    final Map<String, Path> otaConfigs = new LinkedHashMap<String, Path>();
    final Map<String, Path> lcrTables = new LinkedHashMap<String, Path>();
    final Map<String, Path> featureFiles = new LinkedHashMap<String, Path>();

    /** Corporate directory: one entry a line, "name;full name;IM id;home;mobile;work;pager;other". */
    Path directory;

    /** Initial DND state per user (false when not named). */
    final Map<String, Boolean> dnd = new LinkedHashMap<String, Boolean>();

    /** The redirect server asks for this PIN before it names the OTA URL; null = no PIN needed. */
    String redirectPin;

    /** Wrong PINs answered with WRONG-PIN before the redirect server answers PIN-CLOSE. */
    int pinTries = 3;

    /** URL the redirect server names; null = this server's /amc/config?calling=<number>. */
    String redirectUrl;

    public OperatorConfig httpsPort(int port) {
        this.httpsPort = port;
        return this;
    }

    public OperatorConfig httpPort(int port) {
        this.httpPort = port;
        return this;
    }

    public OperatorConfig dataDir(Path dir) {
        this.dataDir = dir;
        return this;
    }

    public OperatorConfig user(String name, String password) {
        users.put(name, password);
        return this;
    }

    /** Default OTA config ("Name: value" lines). */
    public OperatorConfig otaConfig(Path file) {
        return otaConfig(null, file);
    }

    /** OTA config for one user or calling number. */
    public OperatorConfig otaConfig(String key, Path file) {
        otaConfigs.put(key, file);
        return this;
    }

    /** Default LCR table (lcr.dat lines). */
    public OperatorConfig lcrTable(Path file) {
        return lcrTable(null, file);
    }

    /** LCR table for one user or calling number. */
    public OperatorConfig lcrTable(String key, Path file) {
        lcrTables.put(key, file);
        return this;
    }

    /** Default feature file (dtmf_config.txt layout). */
    public OperatorConfig featureFile(Path file) {
        return featureFile(null, file);
    }

    /** Feature file for one user. */
    public OperatorConfig featureFile(String key, Path file) {
        featureFiles.put(key, file);
        return this;
    }

    public OperatorConfig directory(Path file) {
        this.directory = file;
        return this;
    }

    public OperatorConfig dnd(String user, boolean enabled) {
        dnd.put(user, enabled);
        return this;
    }

    public OperatorConfig redirectPin(String pin) {
        this.redirectPin = pin;
        return this;
    }

    public OperatorConfig pinTries(int tries) {
        this.pinTries = tries;
        return this;
    }

    public OperatorConfig redirectUrl(String url) {
        this.redirectUrl = url;
        return this;
    }
}
