// Stand-in for the weather service: a small HTTP server on loopback that answers the weather path
// with the temperature (Kelvin, under main.temp) it was started with.
package com.belvivio.smartech.location;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WeatherServerStandIn {
    private final HttpServer server;

    public WeatherServerStandIn(float kelvin) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/weather", exchange -> {
            byte[] body = ("{\"main\":{\"temp\":" + kelvin + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to give WeatherHttpClient through the weather.url system property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather?";
    }

    public void stop() {
        server.stop(0);
    }
}
