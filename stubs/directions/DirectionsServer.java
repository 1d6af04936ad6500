// Small working replacement for the Google Directions web service (a server that cannot be
// reached here), run on this machine's loopback address. It answers GET
// /maps/api/directions/json?origin=LAT,LNG&destination=LAT,LNG[&waypoints=LAT,LNG|LAT,LNG|...] with
// the service's JSON: one route whose legs go in straight lines from the origin through the
// waypoints to the destination, each with its distance (metres) and duration (seconds, at
// 50 km/h), and one step per leg.
package directions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class DirectionsServer {
    private static final double METRES_PER_SECOND = 50 / 3.6;
    private final ServerSocket socket;

    private DirectionsServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Starts the server on a free loopback port. */
    public static DirectionsServer start() throws IOException {
        DirectionsServer server = new DirectionsServer(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        Thread thread = new Thread(server::serve, "directions-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** The service's address, to be used where the app names the Directions service. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/maps/api/directions/json";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String target = in.readLine().split(" ")[1];
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // the request's headers are not needed
                }
                byte[] body = answer(target).getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String answer(String target) {
        String origin = null;
        String destination = null;
        List<String> stops = new ArrayList<>();
        // Parameters other than origin, destination and waypoints, such as key and mode, are
        // ignored, where the real service refuses a request without a valid key.
        for (String parameter : target.substring(target.indexOf('?') + 1).split("&")) {
            String[] pair = parameter.split("=", 2);
            String value = pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            if (pair[0].equals("origin")) {
                origin = value;
            } else if (pair[0].equals("destination")) {
                destination = value;
            } else if (pair[0].equals("waypoints")) {
                for (String waypoint : value.split("\\|")) {
                    if (!waypoint.isEmpty()) {
                        stops.add(waypoint);
                    }
                }
            }
        }
        try {
            if (origin == null || destination == null) {
                return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray()).toString();
            }
            stops.add(0, origin);
            stops.add(destination);
            JSONArray legs = new JSONArray();
            for (int i = 0; i + 1 < stops.size(); i++) {
                // Only "lat,lng" pairs parse. An address, place_id: or an optimize: or via: prefix
                // throws here, the error is printed and the client gets no reply, where the real
                // service looks such stops up.
                double[] from = point(stops.get(i));
                double[] to = point(stops.get(i + 1));
                long metres = Math.round(distance(from, to));
                // Each leg is one straight step at a steady 50 km/h, so 1000 m takes round(1000 /
                // 13.89) = 72 s. The step has no polyline or html_instructions, and the leg has no
                // start_address or end_address, which the real service returns.
                JSONObject step = new JSONObject().put("start_location", location(from)).put("end_location", location(to))
                        .put("distance", new JSONObject().put("value", metres).put("text", metres + " m"))
                        .put("duration", new JSONObject().put("value", Math.round(metres / METRES_PER_SECOND))
                                .put("text", Math.round(metres / METRES_PER_SECOND) + " s"))
                        .put("travel_mode", "DRIVING");
                legs.put(new JSONObject(step.toString()).put("steps", new JSONArray().put(step)));
            }
            return new JSONObject().put("status", "OK")
                    .put("routes", new JSONArray().put(new JSONObject().put("legs", legs))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    /** The great-circle distance in metres. */
    private static double distance(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to[1] - from[1]) / 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng));
    }
}
