package com.fenmemex.pumps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.fenmemex.utils.MySession;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Test helper: starts the stand-in for the remote service, the image hosts and the SMS gateway
 * (stubs/server/StandInServer.java) as its own process, once per JVM, and points this JVM's
 * proxy and trust store at it. Call start() before the first HTTPS connection of the JVM, since the
 * trust store is read when the default SSL context is first made.
 */
public class StandIn {

    static final String STOREPASS = "changeit";
    static final String KEYSTORE = "target/standin.jks";
    static final String TRUSTSTORE = "target/standin-trust.jks";

    // Kept as a System property, not a static field: each Robolectric sandbox loads this class anew.
    public static synchronized void start() {
        if (System.getProperty("standin.port") != null) {
            return;
        }
        try {
            String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
            if (!new File(KEYSTORE).exists() || !new File(TRUSTSTORE).exists()) {
                new File("target").mkdirs();
                new File(KEYSTORE).delete();
                new File(TRUSTSTORE).delete();
                String cert = "target/standin.cer";
                run(bin + "keytool", "-genkeypair", "-alias", "gateway", "-keyalg", "RSA",
                        "-dname", "CN=enterprise.smsgupshup.com", "-ext", "SAN=dns:enterprise.smsgupshup.com",
                        "-validity", "3650", "-storepass", STOREPASS, "-keypass", STOREPASS, "-keystore", KEYSTORE);
                run(bin + "keytool", "-exportcert", "-alias", "gateway", "-storepass", STOREPASS,
                        "-keystore", KEYSTORE, "-file", cert);
                run(bin + "keytool", "-importcert", "-noprompt", "-alias", "gateway", "-file", cert,
                        "-storepass", STOREPASS, "-keystore", TRUSTSTORE);
            }

            int freePort;
            try (ServerSocket probe = new ServerSocket(0)) {
                freePort = probe.getLocalPort();
            }
            Process server = new ProcessBuilder(bin + "java", "-cp", System.getProperty("java.class.path"),
                    "StandInServer", "" + freePort, "stubs/server/seed.json", KEYSTORE, STOREPASS)
                    .inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));

            long end = System.currentTimeMillis() + 30000;
            while (true) {
                try (Socket s = new Socket("127.0.0.1", freePort)) {
                    break;
                } catch (Exception e) {
                    if (!server.isAlive() || System.currentTimeMillis() > end) {
                        throw new IllegalStateException("The service stand-in did not start");
                    }
                    Thread.sleep(100);
                }
            }

            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + freePort);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + freePort);
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("javax.net.ssl.trustStore", new File(TRUSTSTORE).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", STOREPASS);
            System.setProperty("standin.port", "" + freePort);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The messages the gateway stand-in was asked to send to this number, newest last, one per line. */
    public static String smsTo(String number) {
        start();
        try {
            URL url = new URL("http://sms.example/messages?to=" + URLEncoder.encode(number, StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work on their threads. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the screens' tasks held by the queue one at a time on this thread, the looper between them, until none is left. */
    public static void runQueued(List<Runnable> queued) {
        waitFor(() -> {
            if (queued.isEmpty()) {
                return true;
            }
            queued.remove(0).run();
            return false;
        });
    }

    /**
     * Signed in as seed user 101 (what MainActivity stores on sign-in), with the location and storage permissions
     * granted and GPS on. Starts the stand-in first; gives the application back.
     */
    public static Application signedIn() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        session(app, "101", "Ravi Mehta", "9876543210", "1", "Gujarat", "SE", "1", "15");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return app;
    }

    /** What MainActivity stores in the session for a user on sign-in. */
    public static void session(Context c, String uid, String name, String mobile, String stateId, String stateName,
                               String roleTypeCode, String isActive, String gpsInterval) {
        MySession.setStateId(c, stateId);
        MySession.setStateName(c, stateName);
        MySession.setRoleTypeCode(c, roleTypeCode);
        MySession.setIsActive(c, isActive);
        MySession.setGPSInterval(c, gpsInterval);
        MySession.setUID(c, uid);
        MySession.setUser(c, name, mobile, "", "");
    }

    /** The next activity the activity started, past the system's permission requests (which name no component); null when none. */
    public static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The class name of the next screen the activity started, past the system's permission requests. */
    public static String nextScreen(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("Failed: " + String.join(" ", command));
        }
    }
}
