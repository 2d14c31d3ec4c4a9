package com.jalreto.testsupport;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The programs the tests talk to, all on 127.0.0.1: kamailio as SIP registrar and proxy
 * (stubs/sip-server, port 5062, users 1001/secret1001 and 1002/secret1002) and sipp as the far end of
 * calls (port 5070, answering INVITE and echoing RTP). Each test class starts what it needs and
 * stops it.
 */
public final class Peers {

    public static final String HOST = "127.0.0.1";
    public static final int SERVER_PORT = 5062;
    public static final int PEER_PORT = 5070;

    private Peers() {
    }

    /** Starts kamailio and waits until it accepts TCP connections. */
    public static Process startSipServer() throws Exception {
        Process server = start("kamailio", "sh", "stubs/sip-server/run.sh");
        waitForTcp(SERVER_PORT);
        return server;
    }

    /**
     * Starts sipp answering calls (the built-in uas scenario: 180, 200 with SDP, then 200 to the
     * BYE), echoing the RTP it gets.
     */
    public static Process startAnsweringPeer() throws Exception {
        Process peer = start("sipp-uas", "sipp", "-sn", "uas", "-i", HOST, "-p", String.valueOf(PEER_PORT),
                "-mi", HOST, "-rtp_echo", "-nostdin", "-trace_msg", "-message_file", "target/sipp-uas-messages.log");
        Thread.sleep(500);
        return peer;
    }

    /** Runs a sipp scenario file of src/test/resources/sipp against the server, as a caller. */
    public static Process startCaller(String scenario, String service, String... extra) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("sipp", HOST + ":" + SERVER_PORT, "-sf",
                new File("src/test/resources/sipp/" + scenario).getAbsolutePath(), "-s", service, "-i", HOST,
                "-p", String.valueOf(PEER_PORT), "-m", "1", "-nostdin", "-trace_msg", "-message_file",
                "target/sipp-" + scenario + ".log"));
        cmd.addAll(Arrays.asList(extra));
        return start("sipp-" + scenario, cmd.toArray(new String[0]));
    }

    /** Stops a started program and its children. */
    public static void stop(Process process) throws InterruptedException {
        if (process == null) {
            return;
        }
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
    }

    private static Process start(String name, String... command) throws Exception {
        new File("target").mkdirs();
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/" + name + ".log")).start();
    }

    private static void waitForTcp(int port) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(HOST, port), 500);
                return;
            } catch (Exception ex) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("nothing listens on " + HOST + ":" + port, ex);
                }
                Thread.sleep(100);
            }
        }
    }
}
