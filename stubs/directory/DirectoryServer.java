// Stand-in for the station directory server (vtuner.com/setupapp/guide/asp/...) that the app scrapes.
// Run: java DirectoryServer.java <port> <stations.tsv>. It listens on 127.0.0.1 only and answers the
// app's absolute-URI requests when the JVM's http.proxyHost/http.proxyPort point at it. Every page
// is built from the request and the station list in the data file; paths match without regard to case.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class DirectoryServer {
    static final int PAGE_SIZE = 10;

    record Station(String id, String name, String location, String genre, String format, String kind, List<String> streams) {
        int bitrate() {
            return Integer.parseInt(format.replaceAll("\\D", ""));
        }
    }

    static final List<Station> stations = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            stations.add(new Station(f[0], f[1], f[2], f[3], f[4], f[5], List.of(f[6].split(" "))));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", DirectoryServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Station directory stand-in on 127.0.0.1:" + args[0] + ", " + stations.size() + " stations");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.endsWith("/startpage.asp")) {
                send(ex, 200, "text/html", startPage());
            } else if (path.endsWith("/browsepremiumstations.asp")) {
                String type = q.getOrDefault("sBrowseType", "Location");
                String category = q.getOrDefault("sCategory", "");
                List<Station> found = new ArrayList<>();
                for (Station s : stations) {
                    String value = type.equalsIgnoreCase("Genre") ? s.genre() : s.location();
                    if (value.equalsIgnoreCase(category)) found.add(s);
                }
                String base = "BrowsePremiumStations.asp?sCategory=" + enc(category) + "&sBrowseType=" + enc(type)
                        + "&sNiceLOFO=" + enc(category);
                send(ex, 200, "text/html", listPage(found, base, q, true));
            } else if (path.endsWith("/searchform.asp")) {
                String key = q.getOrDefault("sSearchInput", "");
                List<Station> found = new ArrayList<>();
                for (Station s : stations) {
                    if (!key.isEmpty() && (s.name() + "\n" + s.location() + "\n" + s.genre()).toLowerCase().contains(key.toLowerCase())) {
                        found.add(s);
                    }
                }
                send(ex, 200, "text/html", listPage(found, "SearchForm.asp?sSearchInput=" + enc(key), q, false));
            } else if (path.endsWith("/dynampls.asp")) {
                Station s = byId(q.get("id"));
                if (s == null) {
                    send(ex, 404, "text/html", "<html><body>Unknown station</body></html>");
                } else if (s.kind().equals("direct") || s.kind().equals("dead")) {
                    send(ex, 200, "text/html", "<html><body>" + String.join("@@@", streamUrls(s, host)) + "</body></html>");
                } else {
                    ex.getResponseHeaders().set("Location", host + "/setupapp/guide/asp/func/playlist/" + s.id() + "." + s.kind());
                    send(ex, 302, "text/html", "");
                }
            } else if (path.contains("/playlist/")) {
                String file = path.substring(path.lastIndexOf('/') + 1);
                Station s = byId(file.substring(0, Math.max(0, file.indexOf('.'))));
                if (s == null || !file.endsWith("." + s.kind())) {
                    send(ex, 404, "text/plain", "");
                } else {
                    sendPlaylist(ex, s, streamUrls(s, host));
                }
            } else if (path.contains("/stream/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Station owner = null;
                for (Station s : stations) {
                    if (!s.kind().equals("dead") && s.streams().contains(name)) owner = s;
                }
                if (owner == null) {
                    send(ex, 404, "text/plain", "");
                } else {
                    // A short run of audio bytes; the player itself is the host's
                    send(ex, 200, owner.format().startsWith("MP3") ? "audio/mpeg" : "audio/aac", new String(new byte[2048]));
                }
            } else {
                send(ex, 404, "text/html", "<html><body>Not found</body></html>");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static String startPage() {
        List<String> locations = new ArrayList<>(new LinkedHashSet<>(stations.stream().map(Station::location).toList()));
        StringBuilder sb = new StringBuilder("<html><body><table id=\"table10\">");
        for (int i = 0; i < locations.size() || i % 3 != 0; i++) {
            if (i % 3 == 0) sb.append("<tr>");
            sb.append("<td class=\"links\">");
            if (i < locations.size()) {
                String l = locations.get(i);
                sb.append("<a href=\"BrowsePremiumStations.asp?sCategory=").append(enc(l))
                        .append("&amp;sBrowseType=Location&amp;sNiceLOFO=").append(enc(l)).append("\">").append(esc(l)).append("</a>");
            }
            sb.append("</td>");
            if (i % 3 == 2) sb.append("</tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    static String listPage(List<Station> found, String base, Map<String, String> q, boolean viewAndSort) {
        String viewBy = q.getOrDefault("sViewBy", "");
        String sortBy = q.getOrDefault("sSortby", "");
        if (!viewBy.isEmpty()) found.removeIf(s -> !s.format().toLowerCase().startsWith(viewBy.toLowerCase()));
        if (sortBy.equalsIgnoreCase("name")) found.sort(Comparator.comparing(s -> s.name().toLowerCase()));
        if (sortBy.equalsIgnoreCase("bitrate")) found.sort(Comparator.comparingInt(Station::bitrate).reversed());
        int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = 1;
        try {
            page = Integer.parseInt(q.getOrDefault("iCurrPage", "1"));
        } catch (NumberFormatException e) {
            // page 1
        }
        StringBuilder sb = new StringBuilder("<html><body>");
        if (viewAndSort) {
            sb.append("<table><tr><td valign=\"bottom\"><strong>View By:</strong><form action=\"BrowsePremiumStations.asp\">")
                    .append("<INPUT TYPE=HIDDEN NAME=\"sCategory\" VALUE=\"").append(esc(q.getOrDefault("sCategory", ""))).append("\">")
                    .append("<SELECT NAME=\"sViewBy\"><option value=\"\">All</option>");
            for (String format : new LinkedHashSet<>(stations.stream().map(s -> s.format().split(" ")[0]).toList())) {
                sb.append("<option value=\"").append(esc(format)).append("\">").append(esc(format)).append("</option>");
            }
            sb.append("</SELECT></form></td><td valign=\"bottom\"><strong>Sort By:</strong> ")
                    .append("<a href=\"").append(esc(base)).append("&amp;sSortby=name\">Name</a> ")
                    .append("<a href=\"").append(esc(base)).append("&amp;sSortby=bitrate\">Bitrate</a></td></tr></table>");
        }
        String pageBase = base + (viewBy.isEmpty() ? "" : "&sViewBy=" + enc(viewBy)) + (sortBy.isEmpty() ? "" : "&sSortby=" + enc(sortBy));
        for (Station s : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), Math.max(0, page * PAGE_SIZE)))) {
            sb.append("<table width=\"745\" height=\"100%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\"><tr>")
                    .append("<td><img src=\"../images/station.gif\"></td>")
                    .append("<td><a href=\"../func/dynampls.asp?link=1&amp;id=").append(s.id()).append("\">").append(esc(s.name())).append("</a></td>")
                    .append("<td>").append(esc(s.location())).append("</td>")
                    .append("<td><a href=\"BrowsePremiumStations.asp?sCategory=").append(enc(s.genre()))
                    .append("&amp;sBrowseType=Genre&amp;sNiceGenre=").append(enc(s.genre())).append("\">").append(esc(s.genre())).append("</a></td>")
                    .append("<td>").append(esc(s.format())).append("</td></tr></table>");
        }
        sb.append("<p>");
        for (int k = 1; k <= pages; k++) {
            if (k == page) sb.append(" ").append(k);
            else sb.append(" <a href=\"").append(esc(pageBase)).append("&amp;iCurrPage=").append(k).append("\">").append(k).append("</a>");
        }
        return sb.append("</p></body></html>").toString();
    }

    static void sendPlaylist(HttpExchange ex, Station s, List<String> urls) throws IOException {
        StringBuilder sb = new StringBuilder();
        switch (s.kind()) {
            case "pls" -> {
                sb.append("[playlist]\nNumberOfEntries=").append(urls.size()).append("\n");
                for (int i = 0; i < urls.size(); i++) {
                    sb.append("File").append(i + 1).append("=").append(urls.get(i)).append("\nTitle").append(i + 1)
                            .append("=").append(s.name()).append("\nLength").append(i + 1).append("=-1\n");
                }
                send(ex, 200, "audio/x-scpls", sb.append("Version=2\n").toString());
            }
            case "m3u" -> {
                sb.append("#EXTM3U\n");
                for (String url : urls) sb.append("#EXTINF:-1,").append(s.name()).append("\n").append(url).append("\n");
                send(ex, 200, "audio/x-mpegurl", sb.toString());
            }
            default -> {
                sb.append("<asx version=\"3.0\"><title>").append(esc(s.name())).append("</title>");
                for (String url : urls) sb.append("<entry><title>").append(esc(s.name())).append("</title><ref href=\"").append(esc(url)).append("\"/></entry>");
                send(ex, 200, "video/x-ms-asf", sb.append("</asx>").toString());
            }
        }
    }

    static List<String> streamUrls(Station s, String host) {
        return s.streams().stream().map(name -> host + "/stream/" + name).toList();
    }

    static Station byId(String id) {
        for (Station s : stations) if (s.id().equals(id)) return s;
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
