/*
 * Starts and updates the test server by reflection on stub.api.ApiServer, passing the seed data
 * file and the keystore found under the project base directory. start must run before any request,
 * and publish changes the version that later startup replies report.
 */
package com.torvibex;

/**
 * Starts the stand-in of the app's server (stubs/server, https://api.app.example on
 * 127.0.0.1:443) once per JVM. It is loaded through the system class loader so that every
 * Robolectric sandbox reaches the same server and store.
 */
public class ApiStandIn {

    public static void start() {
        // The build's basedir property is used when set; otherwise the working directory is the
        // project root.
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        try {
            server().getMethod("start", String.class, String.class, String.class).invoke(null,
                    base + "/stubs/server/seed.json", base + "/target/stub-api.jks", "stubpass");
        } catch (Exception e) {
            // Any failure, such as a missing class or an error thrown inside start, aborts test
            // setup with the cause attached.
            throw new IllegalStateException("API stand-in did not start", e);
        }
    }

    /** Publishes a new app version on the stand-in, which app-init then reports; returns the one before. */
    public static String publish(String version) throws Exception {
        return (String) server().getMethod("publish", String.class).invoke(null, version);
    }

    private static Class<?> server() throws ClassNotFoundException {
        try {
            // The system loader is tried first so every sandbox sees one class and its static
            // state; the current loader is the fallback when the class is not visible there.
            return Class.forName("stub.api.ApiServer", true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return Class.forName("stub.api.ApiServer");
        }
    }
}
