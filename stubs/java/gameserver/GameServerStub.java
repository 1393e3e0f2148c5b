package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game's server (the host the services POST their actions to). It listens on
 * localhost and answers each POSTed action with the JSON that a data file for that action holds.
 *
 * The file name is the action path with "/" turned into "_" and ".json" added:
 * "osea/xigua/rewardExplain/v3" is answered from "osea_xigua_rewardExplain_v3.json". A file
 * "<name>.<param>=<value>.json" for a parameter of the request takes precedence, e.g.
 * "osea_xigua_rewardExplain_v3.explainType=2.json" for a request with explainType "2". Without a
 * file the answer is 404 with an empty body.
 */
public class GameServerStub {
    private final File dataDir;

    private GameServerStub(File dataDir) {
        this.dataDir = dataDir;
    }

    public static GameServerStub start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        final GameServerStub stub = new GameServerStub(dataDir);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.answer(exchange);
            }
        });
        server.start();
        return stub;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String action = exchange.getRequestURI().getPath();
            while (action.startsWith("/")) {
                action = action.substring(1);
            }
            String name = action.replace('/', '_');
            String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);

            File file = null;
            JSONObject params = request.trim().isEmpty() ? null : JSON.parseObject(request);
            if (params != null) {
                // Sorted, so the same request always picks the same file.
                for (Map.Entry<String, Object> param : new TreeMap<>(params).entrySet()) {
                    File candidate = new File(dataDir, name + "." + param.getKey() + "=" + param.getValue() + ".json");
                    if (candidate.isFile()) {
                        file = candidate;
                        break;
                    }
                }
            }
            if (file == null) {
                file = new File(dataDir, name + ".json");
            }
            System.out.println("GameServerStub: " + action + " " + request + " -> " + (file.isFile() ? file.getName() : "404"));

            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
