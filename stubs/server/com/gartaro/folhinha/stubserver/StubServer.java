/*
 * Stand-in for the two outside servers the app calls: the publisher's page server (the hosts of
 * Util.getDomainFolhinha: day/month/cover pages, store thumbnails, the year's phrase list) and the
 * OpenWeatherMap API (current weather, 5-day/3-hour forecast, icons). Test scope only: it listens
 * on 127.0.0.1 at an ephemeral port and makes every answer from the request; nothing is fetched
 * from outside. testsupport.LocalHosts points the app's fixed hosts here.
 */
package com.gartaro.folhinha.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers the app's HTTP requests on the loopback interface with content made from the request
 * alone. handle takes each GET or HEAD, answer matches the path against the day-page, cover,
 * phrase-list, icon and weather patterns and returns a {status, content type, body} triple, and
 * the drawing and JSON helpers build that body. start must run before port, and the phrase list is
 * read once and then cached. Unlike the real OpenWeatherMap API, current weather and forecasts
 * here are computed from latitude, longitude and the clock rather than observed, and each icon is
 * a plain coloured disc instead of a picture.
 */
public class StubServer {
    /** First year the publisher has; the last one is next year, counted from today. */
    public static final int FIRST_YEAR = 2019;
    /** System property: while "true", the weather API answers 503 (down). */
    public static final String WEATHER_DOWN = "folhinha.stubserver.weatherDown";

    // The https domain carries a "/site" prefix, the http one none.
    private static final String FOLHINHAS = "(?:/site)?/editoravozes/web/view/app/Folhinhas/(\\d{4})/";
    private static final Pattern DAY_PAGE = Pattern.compile(FOLHINHAS + "(\\d{2})/(\\d{2})_([FV])\\.gif");
    private static final Pattern COVER = Pattern.compile(FOLHINHAS + "folhinha(\\d{4})(_m)?\\.png");
    private static final Pattern FRASES = Pattern.compile(FOLHINHAS + "frases_do_dia\\.txt");
    private static final Pattern ICON = Pattern.compile("/img/w/(0[1-4]|09|1[013]|50)([dn])\\.png");

    private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
            "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
    private static final String[] SEMANA = {"segunda-feira", "terça-feira", "quarta-feira",
            "quinta-feira", "sexta-feira", "sábado", "domingo"};
    private static final String[] CIDADES = {"Vila Serena", "Campo Alto", "Porto Claro", "Santa Aurora",
            "Rio Manso", "Pedra Branca", "Monte Verde", "Lagoa Azul"};
    // OpenWeatherMap condition id, group, description, icon number, cloud cover
    private static final Object[][] CONDICOES = {{800, "Clear", "clear sky", "01", 0},
            {801, "Clouds", "few clouds", "02", 20}, {802, "Clouds", "scattered clouds", "03", 40},
            {803, "Clouds", "broken clouds", "04", 75}, {500, "Rain", "light rain", "10", 90}};

    private HttpServer server;
    private ExecutorService executor;
    private String frases;

    /** Binds 127.0.0.1 on a free port and starts answering; returns this. */
    public synchronized StubServer start() throws IOException {
        if (server != null) return this;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // The dispatcher thread inherits the daemon flag of the thread that starts it, so a
        // forgotten stop() never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        Object[] r;
        try {
            r = method.equals("GET") || method.equals("HEAD")
                    ? answer(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery())
                    : text(405, "Method Not Allowed");
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "500 " + e);
        }
        try {
            byte[] body = (byte[]) r[2];
            ex.getResponseHeaders().set("Content-Type", (String) r[1]);
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders((int) r[0], -1);
            } else {
                ex.sendResponseHeaders((int) r[0], body.length);
                ex.getResponseBody().write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** {status, content type, body} for a GET of path?query (HEAD sends the same headers). */
    Object[] answer(String path, String query) throws IOException {
        int lastYear = LocalDate.now().getYear() + 1;
        Matcher m;
        if ((m = DAY_PAGE.matcher(path)).matches()) {
            int year = Integer.parseInt(m.group(1)), month = Integer.parseInt(m.group(2)), day = Integer.parseInt(m.group(3));
            if (year < FIRST_YEAR || year > lastYear || month < 1 || month > 12
                    || day > YearMonth.of(year, month).lengthOfMonth()) return notFound();
            return new Object[]{200, "image/gif", image(page(year, month, day, m.group(4).equals("F"), 1), "gif")};
        }
        if ((m = COVER.matcher(path)).matches()) {
            int year = Integer.parseInt(m.group(1));
            if (year < FIRST_YEAR || year > lastYear || !m.group(1).equals(m.group(2))) return notFound();
            return new Object[]{200, "image/png", image(page(year, 0, 0, true, m.group(3) == null ? 1 : 2), "png")};
        }
        if ((m = FRASES.matcher(path)).matches()) {
            int year = Integer.parseInt(m.group(1));
            if (year < FIRST_YEAR || year > lastYear) return notFound();
            return text(200, frases());
        }
        if ((m = ICON.matcher(path)).matches()) return new Object[]{200, "image/png", image(icon(m.group(1), m.group(2)), "png")};
        if (path.equals("/data/2.5/weather") || path.equals("/data/2.5/forecast")) {
            if (Boolean.getBoolean(WEATHER_DOWN)) return json(503, "{\"cod\":\"503\",\"message\":\"service unavailable\"}");
            // The real API answers 401 when the appid key is missing or invalid, and it also
            // accepts a city name, city id or zip code. Here appid and those parameters are
            // ignored and only lat and lon are read, so a missing or unparsable one gives 400. The
            // lang parameter is ignored too, so descriptions always stay in English.
            Map<String, String> q = query(query);
            double lat, lon;
            try {
                lat = Double.parseDouble(q.get("lat"));
                lon = Double.parseDouble(q.get("lon"));
            } catch (RuntimeException e) {
                return json(400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            }
            if (!(Math.abs(lat) <= 90) || !(Math.abs(lon) <= 180))
                return json(400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            String units = q.getOrDefault("units", "standard");
            long now = System.currentTimeMillis() / 1000;
            return json(200, path.endsWith("weather") ? current(lat, lon, now, units) : forecast(lat, lon, now, units));
        }
        return notFound();
    }

    // ---- pages ----

    /** month 0 draws the year's cover; scale 2 the store thumbnail (half size). */
    private static BufferedImage page(int year, int month, int day, boolean front, int scale) {
        int w = 400 / scale, h = 600 / scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(1.0 / scale, 1.0 / scale);
        String label, big, line1, line2 = String.valueOf(year);
        Color bg, fg = Color.BLACK;
        if (month == 0) {
            bg = new Color(140, 25, 35); fg = Color.WHITE;
            label = "FOLHINHA"; big = String.valueOf(year); line1 = "Capa do ano"; line2 = "";
        } else if (day == 0) {
            bg = front ? new Color(220, 205, 240) : new Color(205, 235, 195);
            label = front ? "ORAÇÃO DO MÊS" : "AGRÍCOLA"; big = MESES[month - 1]; line1 = "";
        } else {
            LocalDate d = LocalDate.of(year, month, day);
            bg = front ? new Color(250, 240, 210) : new Color(210, 225, 250);
            if (front && d.getDayOfWeek().getValue() == 7) fg = new Color(180, 20, 20);
            label = front ? "FRENTE" : "VERSO"; big = String.format("%02d", day);
            line1 = MESES[month - 1] + " · " + SEMANA[d.getDayOfWeek().getValue() - 1];
        }
        g.setColor(bg);
        g.fillRect(0, 0, 400, 600);
        g.setColor(fg);
        g.drawRect(12, 12, 375, 575);
        centered(g, label, 34, 80);
        centered(g, big, big.length() == 2 ? 170 : big.length() == 4 ? 120 : 64, 320);
        centered(g, line1, 24, 420);
        centered(g, line2, 40, 500);
        g.dispose();
        return img;
    }

    private static void centered(Graphics2D g, String s, int size, int y) {
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        g.drawString(s, (400 - g.getFontMetrics().stringWidth(s)) / 2, y);
    }

    /** One solid disc per weather icon code: colour by condition, darker at night. */
    private static BufferedImage icon(String code, String dayNight) {
        BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color c = switch (code) {
            case "01" -> new Color(250, 200, 30);
            case "02", "03", "04" -> new Color(150, 150, 160);
            case "09", "10" -> new Color(40, 110, 220);
            case "11" -> new Color(120, 50, 170);
            case "13" -> new Color(200, 235, 250);
            default -> new Color(190, 190, 190);
        };
        g.setColor(dayNight.equals("n") ? c.darker() : c);
        g.fillOval(5, 5, 40, 40);
        g.dispose();
        return img;
    }

    private static byte[] image(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // ---- phrase list ----

    /** The data file (test classpath, else stubs/server under the working directory), non-ASCII escaped as JSON \\u so any reader charset decodes it. */
    private synchronized String frases() throws IOException {
        if (frases == null) {
            String raw;
            try (InputStream in = StubServer.class.getResourceAsStream("/frases_do_dia.json")) {
                raw = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        : Files.readString(Paths.get("stubs/server/frases_do_dia.json"));
            }
            StringBuilder sb = new StringBuilder();
            for (char c : raw.toCharArray()) {
                if (c < 128) sb.append(c); else sb.append(String.format("\\u%04x", (int) c));
            }
            frases = sb.toString();
        }
        return frases;
    }

    // ---- weather ----

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String current(double lat, double lon, long now, String units) {
        return "{\"coord\":{\"lon\":" + n(lon) + ",\"lat\":" + n(lat) + "}," + observation(lat, lon, now, units)
                + ",\"base\":\"stations\",\"visibility\":10000,\"dt\":" + now + ",\"sys\":{\"country\":\"" + country(lat, lon)
                + "\",\"sunrise\":" + sunrise(lon, now) + ",\"sunset\":" + (sunrise(lon, now) + 43200) + "},\"timezone\":"
                + timezone(lon) + ",\"id\":" + cityId(lat, lon) + ",\"name\":\"" + city(lat, lon) + "\",\"cod\":200}";
    }

    private static String forecast(double lat, double lon, long now, String units) {
        StringBuilder sb = new StringBuilder("{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
        // This always gives 40 three-hour entries, starting at the next multiple of 10800 seconds
        // after now. The real forecast API's cnt parameter, which limits the number of entries, is
        // not read here.
        for (int i = 0; i < 40; i++) {
            long t = (now / 10800 + 1 + i) * 10800;
            sb.append(i == 0 ? "" : ",").append("{\"dt\":").append(t).append(',').append(observation(lat, lon, t, units))
                    .append(",\"sys\":{\"pod\":\"").append(isDay(lon, t) ? 'd' : 'n').append("\"},\"dt_txt\":\"")
                    .append(f.format(Instant.ofEpochSecond(t))).append("\"}");
        }
        return sb.append("],\"city\":{\"id\":").append(cityId(lat, lon)).append(",\"name\":\"").append(city(lat, lon))
                .append("\",\"coord\":{\"lat\":").append(n(lat)).append(",\"lon\":").append(n(lon)).append("},\"country\":\"")
                .append(country(lat, lon)).append("\",\"population\":0,\"timezone\":").append(timezone(lon))
                .append(",\"sunrise\":").append(sunrise(lon, now)).append(",\"sunset\":").append(sunrise(lon, now) + 43200)
                .append("}}").toString();
    }

    /** "weather", "main", "wind" and "clouds" for a place and instant: warmer near the equator and at mid-afternoon local solar time. */
    private static String observation(double lat, double lon, long t, String units) {
        double hour = solarHour(lon, t), wave = Math.sin(2 * Math.PI * (hour - 9) / 24);
        double c = 28 - 0.45 * Math.abs(lat) + 6 * wave;
        Object[] cond = CONDICOES[(int) ((Math.abs(Math.round(lat * 10)) + Math.abs(Math.round(lon * 10)) + t / 86400) % CONDICOES.length)];
        int humidity = (int) Math.round(60 - 20 * wave), pressure = 1013 - (int) (Math.abs(lat) % 7);
        double speed = 2 + (Math.abs(lat) + Math.abs(lon)) % 5;
        return "\"weather\":[{\"id\":" + cond[0] + ",\"main\":\"" + cond[1] + "\",\"description\":\"" + cond[2]
                + "\",\"icon\":\"" + cond[3] + (isDay(lon, t) ? "d" : "n") + "\"}],\"main\":{\"temp\":" + n(temp(c, units))
                + ",\"feels_like\":" + n(temp(c + (humidity - 60) / 10.0, units)) + ",\"temp_min\":" + n(temp(c - 2, units))
                + ",\"temp_max\":" + n(temp(c + 2, units)) + ",\"pressure\":" + pressure + ",\"humidity\":" + humidity
                + "},\"wind\":{\"speed\":" + n(units.equals("imperial") ? speed * 2.237 : speed) + ",\"deg\":"
                + (int) (((lat * 7 + lon * 3) % 360 + 360) % 360) + "},\"clouds\":{\"all\":" + cond[4] + "}";
    }

    private static double temp(double celsius, String units) {
        return units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }

    private static double solarHour(double lon, long t) { return ((t % 86400) / 3600.0 + lon / 15 + 48) % 24; }

    private static boolean isDay(double lon, long t) { double h = solarHour(lon, t); return h >= 6 && h < 18; }

    /** 06:00 local solar time of the UTC day of now. */
    private static long sunrise(double lon, long now) { return now / 86400 * 86400 + Math.round((6 - lon / 15) * 3600); }

    private static long timezone(double lon) { return Math.round(lon / 15) * 3600; }

    private static int cityId(double lat, double lon) { return (int) (Math.abs(Math.round(lat)) * 1000 + Math.abs(Math.round(lon))); }

    private static String city(double lat, double lon) { return CIDADES[cityId(lat, lon) % CIDADES.length]; }

    private static String country(double lat, double lon) { return lat >= -34 && lat <= 6 && lon >= -74 && lon <= -34 ? "BR" : "ZZ"; }

    private static String n(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    // ---- replies ----

    private static Object[] text(int code, String s) { return new Object[]{code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)}; }

    private static Object[] json(int code, String s) { return new Object[]{code, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)}; }

    private static Object[] notFound() { return text(404, "404 Not Found"); }
}
