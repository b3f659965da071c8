// Stand-in for the cloud's file storage (data packages the app downloads by URL): files held in memory, served on GET.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Files the cloud hands out by URL, by path under "/files/". */
public class Files {
    private final Map<String, byte[]> files = new HashMap<>();
    private final CloudStandIn cloud;

    Files(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    /** Keeps a file under this name; returns its download URL. */
    public synchronized String put(String name, byte[] data) {
        files.put("/files/" + name, data.clone());
        return cloud.getBaseUrl() + "/files/" + name;
    }

    /** Answers a GET of a held file; false when the path is not one. */
    boolean serve(HttpExchange exchange, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(path);
        }
        if (!"GET".equals(exchange.getRequestMethod()) || data == null) {
            return false;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
        return true;
    }
}
