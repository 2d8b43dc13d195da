/*
 * Test support: points the app's fixed hosts (the publisher's two domains of Util.getDomainFolhinha,
 * api.openweathermap.org and openweathermap.org) at the local StubServer on 127.0.0.1, keeping path
 * and query, so the app's URLs stay as they are. Every other URL keeps the JDK's own handlers.
 */
package com.gartaro.folhinha.testsupport;

import com.gartaro.folhinha.stubserver.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Set;

public final class LocalHosts {
    static final Set<String> HOSTS = Set.of("secure.calendar-app.example", "www.calendar-app.example",
            "api.openweathermap.org", "openweathermap.org");
    // The JVM-wide state lives in system properties: Robolectric loads this class once per sandbox,
    // while the URL handler factory can be set only once per JVM.
    private static final String PORT = "folhinha.stubserver.port";
    private static final String INSTALLED = "folhinha.stubserver.handlers";

    private LocalHosts() {
    }

    /** Starts the stub server (once per JVM) and redirects the app's hosts to it; returns its port. */
    public static int start() {
        synchronized (PORT) { // an interned literal: one lock for every class loader
            try {
                if (System.getProperty(PORT) == null)
                    System.setProperty(PORT, String.valueOf(new StubServer().start().port()));
                if (System.getProperty(INSTALLED) == null) {
                    URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
                    URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new Redirect(http, http)
                            : protocol.equals("https") ? new Redirect(https, http) : null);
                    System.setProperty(INSTALLED, "true");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Integer.parseInt(System.getProperty(PORT));
        }
    }

    /** Handler for http or https: the app's hosts go to the stub server, the rest to the JDK handler of base's protocol. */
    private static final class Redirect extends URLStreamHandler {
        // Made before the factory was set, so they carry the JDK's handlers; URL(context, spec)
        // reuses the context's handler for the same protocol.
        private final URL base, http;

        Redirect(URL base, URL http) {
            this.base = base;
            this.http = http;
        }

        private static boolean local(URL u) {
            return u.getHost() != null && HOSTS.contains(u.getHost().toLowerCase(Locale.ROOT));
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            String port = System.getProperty(PORT);
            if (local(u) && port != null)
                return new URL(http, "http://127.0.0.1:" + port + u.getFile()).openConnection(Proxy.NO_PROXY);
            URL target = new URL(base, u.toExternalForm());
            return proxy == null ? target.openConnection() : target.openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return base.getDefaultPort();
        }

        @Override
        protected InetAddress getHostAddress(URL u) { // no name lookup of the app's hosts in equals/hashCode
            return local(u) ? null : super.getHostAddress(u);
        }
    }
}
