/*
 * Stand-in for the HTTP services the client uses (no real servers exist): the image scaling
 * servlets of media.example (/YSPImageManager/ImageManagerServlet) and imageserver.example
 * (/imgservice/ImageServlet), which take a form-encoded POST "URL=..&height=..&width=.." and
 * answer the image at URL scaled to fit as PNG. The image comes from this gateway: a photo
 * uploaded with SENDFILE (URL http://portal.example/PhotoAlbum/Photo?uid=..&file=..) or a widget
 * file (path /widgets/<id>/<file>). All host names map to this machine (stubs/hosts).
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

final class Http implements HttpHandler {
    private final Gateway gw;
    private final HttpServer server;

    Http(Gateway gw, int port) throws IOException {
        this.gw = gw;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange x) throws IOException {
        byte[] out = null;
        String path = x.getRequestURI().getPath();
        try {
            if (path.endsWith("/ImageManagerServlet") || path.endsWith("/ImageServlet")) {
                Map<String, String> p = form(new String(read(x.getRequestBody()), "ISO-8859-1"));
                byte[] image = local(new URI(p.get("URL")));
                out = scale(image, Integer.parseInt(p.get("width")), Integer.parseInt(p.get("height")));
                x.getResponseHeaders().set("Content-Type", "image/png");
            }
        } catch (Exception e) {
            System.out.println("Gateway http: " + x.getRequestURI() + ": " + e);
        }
        if (out == null) {
            x.sendResponseHeaders(404, -1);
        } else {
            x.sendResponseHeaders(200, out.length);
            OutputStream o = x.getResponseBody();
            o.write(out);
            o.close();
        }
        x.close();
    }

    /** Files this gateway holds: album photos and widget files; null for anything else. */
    private byte[] local(URI u) throws IOException {
        String path = u.getPath();
        if (path.equals("/PhotoAlbum/Photo")) {
            Map<String, String> q = form(u.getRawQuery());
            return gw.accounts.photos.get(q.get("uid") + "/" + q.get("file"));
        }
        File f = new File(gw.root, path);
        return path.startsWith("/widgets/") && !path.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : (s == null ? "" : s).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toByteArray();
    }

    /** The image as it is when it fits width x height or is not read, else shrunk to fit (as PNG). */
    static byte[] fit(byte[] image, int w, int h) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
            return src == null || src.getWidth() <= w && src.getHeight() <= h ? image : scale(image, w, h);
        } catch (IOException e) {
            return image;
        }
    }

    /** The image shrunk to fit width x height (never enlarged), as PNG. */
    private static byte[] scale(byte[] image, int w, int h) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
        double f = Math.min(1.0, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
        int nw = Math.max(1, (int) Math.round(src.getWidth() * f));
        int nh = Math.max(1, (int) Math.round(src.getHeight() * f));
        BufferedImage dst = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, nw, nh, null);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(dst, "png", b);
        return b.toByteArray();
    }
}
