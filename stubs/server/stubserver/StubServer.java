/*
 * Stand-in for the radio API host, the iTunes search and the YouTube search (none can be reached
 * here), on 127.0.0.1. It answers the paths that net.UrlBuilder builds under Constants.URL,
 * YOUTUBE_URL and ITUNES_URL, from the tables in server-data (class path /stubserver/), and serves
 * each station's stream: a WAV header, then a 16-bit mono 44100 Hz tone in real time, with ICY
 * titles ("Artist - Song", the next song every few seconds) when asked for by Icy-MetaData: 1,
 * and a placeholder image for each artwork URL of its iTunes answers. Start it with start() (a free port, returns the base URL) or main(port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers the iTunes and YouTube searches from fixed tables that are read once when the class
 * loads. Each search is a plain substring match on lowercased words. It returns at most one hit
 * with a single field, and it ignores the other query parameters that those public services read.
 */
public final class StubServer {

    record Station(String id, String name, String genre, String country, String city, boolean popular,
                   String webSite, String[] songs) {
    }

    static final int BYTES_PER_SECOND = 44100 * 2;
    static final int SONG_SECONDS = 5;
    static final int METAINT = 16000;

    private static final Locale TR = new Locale("tr");
    private static final List<String[]> CATEGORIES = table("categories.tsv");
    private static final List<Station> STATIONS = table("stations.tsv").stream().map(r -> new Station(r[0], r[1], r[2],
            r[3], r[4], "1".equals(r[5]), r[6], r[7].split("\\|"))).collect(Collectors.toList());
    private static final List<String[]> ITUNES = table("itunes.tsv");
    private static final List<String[]> YOUTUBE = table("youtube.tsv");
    private static final Map<String, Integer> SCORES = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static String base;

    private StubServer() {
    }

    /**
     * Starts the server once on a free port of 127.0.0.1; returns its base URL ("http://127.0.0.1:port/").
     */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return base;
    }

    /**
     * Sum of the scores sent for a station since the server started.
     */
    public static int getScore(String stationId) {
        return SCORES.getOrDefault(stationId, 0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server at " + start(Integer.parseInt(args[0])));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = params(Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&" + body);
            Matcher m;
            if ((m = match("/genres/country/([^/]*)/language/[^/]*", path)) != null) {
                String country = m.group(1);
                send(exchange, 200, CATEGORIES.stream().filter(c -> c[0].equals(country))
                        .map(c -> "{\"label\":" + q(c[2]) + ",\"logopath\":\"\",\"key\":" + q(c[1]) + "}")
                        .collect(Collectors.joining(",", "[", "]")));
            } else if ((m = match("/radios/country/([^/]*)/lang/[^/]*/city/([^/]*)", path)) != null) {
                String country = m.group(1), city = m.group(2);
                String inc = params.getOrDefault("incGenres", ""), ex = params.get("exGenres");
                send(exchange, 200, stations(s -> s.country.equals(country)
                        && ("all".equals(city) || s.city.equals(city))
                        && ("all".equals(inc) || sameGenre(s.genre, inc))
                        && (ex == null || !sameGenre(s.genre, ex))));
            } else if ((m = match("/radios/popular/country/([^/]*)", path)) != null) {
                String country = m.group(1);
                send(exchange, 200, stations(s -> s.country.equals(country) && s.popular));
            } else if ((m = match("/radios/search/country/([^/]*)", path)) != null) {
                String country = m.group(1), query = norm(params.getOrDefault("q", ""));
                send(exchange, 200, stations(s -> s.country.equals(country) && !query.isEmpty() && norm(s.name).contains(query)));
            } else if ((m = match("/radios/search/lang/[^/]*/ids/([^/]*)", path)) != null) {
                send(exchange, 200, Arrays.stream(m.group(1).split(",")).map(StubServer::station)
                        .filter(s -> s != null).map(StubServer::json).collect(Collectors.joining(",", "[", "]")));
            } else if ((m = match("/updatescore/radio/([^/]*)/value/(-?\\d+)", path)) != null) {
                int score = SCORES.merge(m.group(1), Integer.parseInt(m.group(2)), Integer::sum);
                send(exchange, 200, "{\"id\":" + q(m.group(1)) + ",\"score\":" + score + "}");
            } else if (match("/youtube/v3/search", path) != null) {
                String id = lookup(YOUTUBE, params.getOrDefault("q", ""));
                // Unlike the YouTube Data API v3 search, which requires an API key and returns a
                // page of items with snippets and paging fields, this gives at most one item. That
                // item holds only its id, and the key and every parameter but q are ignored.
                send(exchange, 200, "{\"items\":[" + (id == null ? ""
                        : "{\"id\":{\"kind\":\"youtube#video\",\"videoId\":" + q(id) + "}}") + "]}");
            } else if (match("/search", path) != null) {
                String url = lookup(ITUNES, params.getOrDefault("term", ""));
                // Unlike the iTunes Search API, whose results carry many fields per match and can
                // number more than one, this answers with resultCount 0 or 1. Its single result
                // has only artworkUrl100, which points back at this server.
                send(exchange, 200, url == null ? "{\"resultCount\":0,\"results\":[]}"
                        : "{\"resultCount\":1,\"results\":[{\"artworkUrl100\":" + q(base + url) + "}]}");
            } else if (match("/art/[^/]*", path) != null) {
                // every song's artwork is the same plain placeholder
                byte[] art = StubServer.class.getResourceAsStream("/stubserver/art.png").readAllBytes();
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, art.length);
                exchange.getResponseBody().write(art);
            } else if ((m = match("/stream/([^/]*)", path)) != null && station(m.group(1)) != null) {
                stream(exchange, station(m.group(1)));
            } else {
                send(exchange, 404, "{\"message\":\"error\"}");
            }
        } catch (IOException e) {
            // The client went away (a stream stopped): nothing to answer.
        } finally {
            exchange.close();
        }
    }

    /**
     * Endless stream at playing speed (a second of lead). The tone's pitch follows the song.
     */
    private static void stream(HttpExchange exchange, Station station) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().add("Content-Type", "audio/wav");
        if (icy) {
            exchange.getResponseHeaders().add("icy-metaint", String.valueOf(METAINT));
        }
        // No end is known: a length that is never reached keeps the body unchunked, as on a radio server.
        exchange.sendResponseHeaders(200, Long.MAX_VALUE);
        OutputStream out = exchange.getResponseBody();
        byte[] header = wavHeader();
        long started = System.currentTimeMillis();
        String lastTitle = null;
        for (long pos = 0; ; ) {
            byte[] block = new byte[METAINT];
            for (int i = 0; i < block.length; i++, pos++) {
                if (pos < header.length) {
                    block[i] = header[(int) pos];
                } else {
                    long sample = (pos - header.length) / 2;
                    double hz = 330 + 110 * song(station, sample);
                    short value = (short) (Math.sin(2 * Math.PI * hz * sample / 44100) * 8000);
                    block[i] = (byte) ((pos - header.length) % 2 == 0 ? value : value >> 8);
                }
            }
            out.write(block);
            if (icy) {
                String title = station.songs[song(station, (pos - header.length) / 2)];
                byte[] text = title.equals(lastTitle) ? new byte[0]
                        : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                lastTitle = title;
                out.write((text.length + 15) / 16);
                out.write(Arrays.copyOf(text, (text.length + 15) / 16 * 16));
            }
            out.flush();
            long ahead = pos * 1000 / BYTES_PER_SECOND - 1000 - (System.currentTimeMillis() - started);
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Index of the song playing at a sample: the next one every SONG_SECONDS, round and round.
     */
    private static int song(Station station, long sample) {
        return (int) (sample / 44100 / SONG_SECONDS % station.songs.length);
    }

    private static byte[] wavHeader() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(-1).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(44100).putInt(BYTES_PER_SECOND).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(-1);
        return b.array();
    }

    private static String stations(Predicate<Station> filter) {
        return STATIONS.stream().filter(filter).map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
    }

    private static String json(Station s) {
        return "{\"id\":" + s.id + ",\"name\":" + q(s.name) + ",\"imageUrl\":\"\",\"streamUrl\":" + q(base + "stream/" + s.id)
                + ",\"genre\":" + q(s.genre) + ",\"country\":" + q(s.country) + ",\"webSite\":" + q(s.webSite) + "}";
    }

    private static Station station(String id) {
        return STATIONS.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * The app swaps a dotless "ı" for "i" in the genre it asks for.
     */
    private static boolean sameGenre(String genre, String asked) {
        return norm(genre.replace("ı", "i")).equals(norm(asked.replace("ı", "i")));
    }

    /**
     * Value of the first row whose song contains the search words ("Artist - Song" and
     * "Artist Song" alike), or null.
     */
    private static String lookup(List<String[]> table, String term) {
        String words = norm(term);
        return words.isEmpty() ? null : table.stream().filter(r -> norm(r[0]).contains(words)).map(r -> r[1]).findFirst().orElse(null);
    }

    private static String norm(String s) {
        return s.toLowerCase(TR).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.putIfAbsent(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length);
        exchange.getResponseBody().write(data);
    }

    private static List<String[]> table(String name) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/" + name), StandardCharsets.UTF_8))) {
            List<String[]> rows = new ArrayList<>();
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t", -1));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
