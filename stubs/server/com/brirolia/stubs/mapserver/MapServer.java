/*
 * Stands in for the indoor map SDK's map server (com.melridex.mbsmap). Serves on 127.0.0.1 at
 * the address of the system property "mbsmap.server_url" (on a free port, set into that property, when
 * its port is taken), from stubs/data/mapserver.xml: access
 * tokens, floor lists, each floor's map document (gzip, in the form MapDocumentParser reads), the
 * facility icon set, grouped store lists, store details and store logos (PNG). A request with an
 * access token this server did not issue gets error 801002. Started once per JVM.
 */
package com.brirolia.stubs.mapserver;

import com.melridex.mbsmap.MapUtils;
import com.melridex.mbsmap.StringCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class MapServer {
    private static final String DATA = "stubs/data/mapserver.xml";
    private static final String RUNNING = "mbsmap.stub.running";

    private final Element data;
    private final long stamp;
    private final Set<String> tokens = new HashSet<>();

    private MapServer(File file) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        stamp = file.lastModified() / 1000L;
    }

    /** Starts the server unless this JVM already runs it. */
    public static synchronized void ensureStarted() {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            URI base = URI.create(System.getProperty("mbsmap.server_url"));
            MapServer server = new MapServer(new File(DATA));
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
            } catch (java.net.BindException taken) {
                // another build holds the port: take a free one and point the setting at it
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                System.setProperty("mbsmap.server_url", "http://127.0.0.1:" + http.getAddress().getPort() + base.getPath());
            }
            String path = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
            http.createContext(path, server::handle);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "mapserver");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            throw new IllegalStateException("map server stand-in did not start", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (page.equals("token")) {
                if (q.getOrDefault("client_id", "").isEmpty()) {
                    send(exchange, 400, xml("<error id=\"801001\"/>"), "text/xml");
                    return;
                }
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                send(exchange, 200, xml("<token value=\"" + token + "\"/>"), "text/xml");
                return;
            }
            String token = q.get("access_token");
            boolean known;
            synchronized (tokens) {
                known = token == null || tokens.contains(token);
            }
            if (!known) {
                send(exchange, 400, xml("<error id=\"801002\"/>"), "text/xml");
                return;
            }
            exchange.getResponseHeaders().add("Idmts", String.valueOf(stamp));
            byte[] body;
            switch (page) {
                case "floors": body = floors(q.get("mall")); break;
                case "map": body = map(q.get("name"), q.get("ver")); break;
                case "icons": body = icons(q.get("flag")); break;
                case "stores": body = stores(q.get("mall")); break;
                case "store": body = store(q.get("id")); break;
                case "logo":
                    byte[] png = logo(q.get("id"));
                    if (png != null) {
                        send(exchange, 200, png, "image/png");
                        return;
                    }
                    body = null;
                    break;
                default: body = null;
            }
            if (body == null) {
                send(exchange, 404, xml("<error id=\"404001\"/>"), "text/xml");
            } else if (page.equals("map")) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
                    gz.write(body);
                }
                send(exchange, 200, packed.toByteArray(), "application/octet-stream");
            } else {
                send(exchange, 200, body, "text/xml");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, xml("<error id=\"500001\"/>"), "text/xml");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(name)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private Element mall(String id) {
        for (Element mall : children(data, "mall")) {
            if (mall.getAttribute("id").equals(id)) {
                return mall;
            }
        }
        return null;
    }

    private static String mapName(Element mall, Element floor) {
        return mall.getAttribute("id") + "_" + floor.getAttribute("no");
    }

    private byte[] floors(String mallId) {
        Element mall = mall(mallId);
        if (mall == null) {
            return null;
        }
        StringBuilder out = new StringBuilder("<floors mall=\"" + esc(mallId) + "\">");
        for (Element floor : children(mall, "floor")) {
            out.append("<floor no=\"").append(esc(floor.getAttribute("no")))
                    .append("\" nm=\"").append(esc(floor.getAttribute("nm")))
                    .append("\" brief=\"").append(esc(floor.getAttribute("brief")))
                    .append("\" cx=\"").append(floor.getAttribute("cx"))
                    .append("\" cy=\"").append(floor.getAttribute("cy"))
                    .append("\" map=\"").append(esc(mapName(mall, floor)))
                    .append("\" ver=\"").append(esc(floor.getAttribute("ver"))).append("\"/>");
        }
        return xml(out.append("</floors>").toString());
    }

    /**
     * One floor as a map document: the outline, every store (path, label bounds "left,bottom,
     * width,height,angle", culling box "left,top,right,bottom") and every facility (bounds
     * "left,top,width,height,angle" placed so the parser's anchor, a width/8 in from the corner,
     * is the facility's centre). Names of elements, attributes and types come from the SDK.
     */
    private byte[] map(String name, String version) {
        for (Element mall : children(data, "mall")) {
            for (Element floor : children(mall, "floor")) {
                if (mapName(mall, floor).equals(name) && floor.getAttribute("ver").equals(version)) {
                    return xml(mapDocument(floor));
                }
            }
        }
        return null;
    }

    private static String mapDocument(Element floor) {
        String item = StringCodec.decode("dW5pdC");
        String pathAttr = StringCodec.decode("ZC");
        String boundsAttr = StringCodec.decode("cmVjdC");
        String boxAttr = StringCodec.decode("bWF4cmVjdA");
        String storeType = MapUtils.constantSlice(0, 3);
        String outlineType = MapUtils.constantSlice(3, 5);
        String facilityType = MapUtils.constantSlice(15, 20);
        StringBuilder out = new StringBuilder("<map t=\"1\">");
        int outlineId = 1;
        for (Element outline : children(floor, "outline")) {
            float[] pts = numbers(outline.getAttribute("points").replace(' ', ','));
            StringBuilder d = new StringBuilder();
            float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
            for (int i = 0; i + 1 < pts.length; i += 2) {
                d.append(i == 0 ? "M" : " L").append(fmt(pts[i])).append(',').append(fmt(pts[i + 1]));
                l = Math.min(l, pts[i]); r = Math.max(r, pts[i]); t = Math.min(t, pts[i + 1]); b = Math.max(b, pts[i + 1]);
            }
            out.append('<').append(item).append(" id=\"").append(outlineId++).append("\" type=\"").append(outlineType)
                    .append("\" ").append(pathAttr).append("=\"").append(d).append(" Z\" ")
                    .append(boxAttr).append("=\"").append(box(l, t, r, b)).append("\"/>");
        }
        for (Element store : children(floor, "store")) {
            float[] r = numbers(store.getAttribute("rect"));
            float x = r[0], y = r[1], w = r[2], h = r[3];
            out.append('<').append(item).append(" id=\"").append(store.getAttribute("id")).append("\" type=\"").append(storeType)
                    .append("\" name=\"").append(esc(store.getAttribute("name")))
                    .append("\" rno=\"").append(esc(store.getAttribute("rno"))).append("\" ")
                    .append(pathAttr).append("=\"M").append(fmt(x)).append(',').append(fmt(y))
                    .append(" L").append(fmt(x + w)).append(',').append(fmt(y))
                    .append(" L").append(fmt(x + w)).append(',').append(fmt(y + h))
                    .append(" L").append(fmt(x)).append(',').append(fmt(y + h)).append(" Z\" ")
                    .append(boundsAttr).append("=\"").append(fmt(x)).append(',').append(fmt(y + h)).append(',')
                    .append(fmt(w)).append(',').append(fmt(h)).append(",0\" ")
                    .append(boxAttr).append("=\"").append(box(x, y, x + w, y + h)).append("\"/>");
        }
        float size = 80;
        for (Element facility : children(floor, "facility")) {
            float[] c = numbers(facility.getAttribute("x") + "," + facility.getAttribute("y"));
            out.append('<').append(item).append(" id=\"").append(facility.getAttribute("id")).append("\" type=\"").append(facilityType)
                    .append("\" icon=\"").append(esc(facility.getAttribute("icon"))).append("\" ")
                    .append(boundsAttr).append("=\"").append(fmt(c[0] - size / 8)).append(',').append(fmt(c[1] - size / 8))
                    .append(',').append(fmt(size)).append(',').append(fmt(size)).append(",0\"/>");
        }
        return out.append("</map>").toString();
    }

    private static float[] numbers(String text) {
        String[] parts = text.split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    private static String fmt(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private static String box(float l, float t, float r, float b) {
        return fmt(l) + "," + fmt(t) + "," + fmt(r) + "," + fmt(b);
    }

    /** The icon set; every load stage flag the SDK asks for gets the whole set. */
    private byte[] icons(String flag) {
        if (!Set.of("10", "11", "20", "21", "22").contains(flag)) {
            return null;
        }
        StringBuilder out = new StringBuilder("<icons>");
        for (Element icons : children(data, "icons")) {
            for (Element icon : children(icons, "icon")) {
                out.append("<icon key=\"").append(esc(icon.getAttribute("key")))
                        .append("\" name=\"").append(esc(icon.getAttribute("name"))).append("\" size=\"40\">");
                for (Element shape : children(icon, "shape")) {
                    out.append("<shape style=\"fill:").append(esc(shape.getAttribute("fill")))
                            .append("\" d=\"").append(esc(shape.getAttribute("d"))).append("\"/>");
                }
                out.append("</icon>");
            }
        }
        return xml(out.append("</icons>").toString());
    }

    /** Stores of a mall by group, in the order groups first appear; each with its floor. */
    private byte[] stores(String mallId) {
        Element mall = mall(mallId);
        if (mall == null) {
            return null;
        }
        Map<String, StringBuilder> groups = new LinkedHashMap<>();
        for (Element floor : children(mall, "floor")) {
            for (Element store : children(floor, "store")) {
                groups.computeIfAbsent(store.getAttribute("group"), g -> new StringBuilder())
                        .append("<store id=\"").append(store.getAttribute("id"))
                        .append("\" nm=\"").append(esc(store.getAttribute("name")))
                        .append("\" rno=\"").append(esc(store.getAttribute("rno")))
                        .append("\" frno=\"").append(esc(floor.getAttribute("no")))
                        .append("\" floor=\"").append(esc(floor.getAttribute("nm")))
                        .append("\" logo=\"").append(esc(logoName(store))).append("\"/>");
            }
        }
        StringBuilder out = new StringBuilder("<stores mall=\"" + esc(mallId) + "\">");
        for (Map.Entry<String, StringBuilder> group : groups.entrySet()) {
            out.append("<group name=\"").append(esc(group.getKey())).append("\">").append(group.getValue()).append("</group>");
        }
        return xml(out.append("</stores>").toString());
    }

    private static String logoName(Element store) {
        return store.getAttribute("id") + ".png";
    }

    private byte[] store(String id) {
        Element store = findStore(id);
        if (store == null) {
            return null;
        }
        Element floor = (Element) store.getParentNode();
        Element mall = (Element) floor.getParentNode();
        String pos = mall.getAttribute("name") + " " + floor.getAttribute("nm") + " " + floor.getAttribute("brief")
                + " " + store.getAttribute("rno");
        return xml("<store id=\"" + esc(id) + "\" logo=\"" + esc(logoName(store))
                + "\" brand=\"" + esc(store.getAttribute("name")) + "\" pos=\"" + esc(pos)
                + "\" tel=\"" + esc(store.getAttribute("tel")) + "\" addr=\"" + esc(mall.getAttribute("addr"))
                + "\" brief=\"" + esc(store.getAttribute("brief")) + "\"/>");
    }

    private Element findStore(String id) {
        for (Element mall : children(data, "mall")) {
            for (Element floor : children(mall, "floor")) {
                for (Element store : children(floor, "store")) {
                    if (store.getAttribute("id").equals(id)) {
                        return store;
                    }
                }
            }
        }
        return null;
    }

    /** A 96 x 96 logo: the store's colour with a white ring. */
    private byte[] logo(String id) throws IOException {
        Element store = findStore(id);
        if (store == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(store.getAttribute("logo")));
        g.fillRoundRect(0, 0, 96, 96, 24, 24);
        g.setColor(Color.WHITE);
        g.fillOval(24, 24, 48, 48);
        g.setColor(Color.decode(store.getAttribute("logo")));
        g.fillOval(34, 34, 28, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
