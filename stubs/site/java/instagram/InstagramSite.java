package instagram;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the Instagram web site, which can't be reached here: a small HTTP server on a
 * loopback port that serves a folder of posts. The app reaches it as a proxy (http.proxyHost and
 * http.proxyPort), so it sees the absolute URLs the app asks for.
 * <ul>
 * <li>{@code /p/<code>/}: the page of {@code posts/<code>/}: post.properties (owner, caption) and
 * its media, one item per file name: name.jpg a photo, name.mp4 a video with name.jpg as its
 * picture. Several items make an album.</li>
 * <li>{@code /<username>}: the profile of {@code users/<username>/} (user.properties: full_name;
 * s150x150/pic.jpg the small picture, pic.jpg the full one).</li>
 * <li>{@code /media/<path>}: the file at that path in the folder, with its Content-Length.</li>
 * </ul>
 * Everything else answers 404.
 */
public class InstagramSite {

    private final File root;
    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();

    public InstagramSite(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's plain HTTP connections at this server. */
    public InstagramSite useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Media links point back at this server over plain http, whereas Instagram serves its
        // pages and media over https.
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.substring(1).split("/", 2);
        try {
            if (path.startsWith("/media/")) {
                File file = new File(root, path.substring("/media/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                    return;
                }
            } else if (parts[0].equals("p") && parts.length == 2 && new File(root, "posts/" + parts[1].replace("/", "")).isDirectory()) {
                ObjectNode data = mapper.createObjectNode();
                data.with("entry_data").withArray("PostPage").addObject().with("graphql")
                        .set("shortcode_media", post(site, parts[1].replace("/", "")));
                page(exchange, data);
                return;
            } else if (parts.length == 1 && !parts[0].isEmpty() && new File(root, "users/" + parts[0]).isDirectory()) {
                ObjectNode user = mapper.createObjectNode();
                user.put("username", parts[0]);
                user.put("full_name", properties(new File(root, "users/" + parts[0] + "/user.properties")).getProperty("full_name", ""));
                user.put("profile_pic_url", site + "/media/users/" + parts[0] + "/s150x150/pic.jpg");
                ObjectNode data = mapper.createObjectNode();
                data.with("entry_data").withArray("ProfilePage").addObject().set("user", user);
                page(exchange, data);
                return;
            }
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    private ObjectNode post(String site, String code) throws IOException {
        File dir = new File(root, "posts/" + code);
        Properties post = properties(new File(dir, "post.properties"));
        String owner = post.getProperty("owner", "");
        TreeSet<String> names = new TreeSet<>();
        for (String file : dir.list()) {
            if (file.endsWith(".jpg") || file.endsWith(".mp4")) {
                names.add(file.substring(0, file.lastIndexOf('.')));
            }
        }
        ObjectNode media = item(site, code, names.first());
        ObjectNode ownerNode = media.with("owner");
        ownerNode.put("username", owner);
        ownerNode.put("full_name", properties(new File(root, "users/" + owner + "/user.properties")).getProperty("full_name", ""));
        ownerNode.put("profile_pic_url", site + "/media/users/" + owner + "/s150x150/pic.jpg");
        media.with("edge_media_to_caption").withArray("edges").addObject().with("node")
                .put("text", post.getProperty("caption", ""));
        if (names.size() > 1) {
            ArrayNode edges = media.with("edge_sidecar_to_children").withArray("edges");
            for (String name : names) {
                edges.addObject().set("node", item(site, code, name));
            }
        }
        return media;
    }

    private ObjectNode item(String site, String code, String name) throws IOException {
        ObjectNode node = mapper.createObjectNode();
        File picture = new File(root, "posts/" + code + "/" + name + ".jpg");
        boolean video = new File(root, "posts/" + code + "/" + name + ".mp4").isFile();
        if (picture.isFile()) {
            BufferedImage image = ImageIO.read(picture);
            node.with("dimensions").put("height", image.getHeight()).put("width", image.getWidth());
            node.put("display_url", site + "/media/posts/" + code + "/" + name + ".jpg");
        }
        node.put("is_video", video);
        if (video) {
            node.put("video_url", site + "/media/posts/" + code + "/" + name + ".mp4");
        }
        return node;
    }

    private void page(HttpExchange exchange, ObjectNode data) throws IOException {
        byte[] body = ("<!DOCTYPE html>\n<html><head><title>Instagram</title></head><body>\n"
                + "<script type=\"text/javascript\">window._sharedData = " + mapper.writeValueAsString(data)
                + ";</script>\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Properties properties(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            properties.load(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8));
        }
        return properties;
    }
}
