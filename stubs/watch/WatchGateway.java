// Stand-in of the smart-watch gateway that others.WatchService connects to (manifest meta-data watch_host/watch_port), JDK only.
// Run: java stubs/watch/WatchGateway.java [port] [replies file] (defaults 8282, stubs/watch/replies.txt);
// from tests: WatchGateway.start(port, file or map) (port 0 picks a free one), then port(), received(), stop().
// The app sends lines "{a:b:c:d:<imei>:<command>:<payload>}". For each line the gateway writes back, in order, the reply
// lines given for its command (field 5); it answers nothing else. A replies file holds one "<command> <reply line>" a line
// ('#' starts a comment). Every line received is kept (received()) and printed on standard output.
package watch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WatchGateway {
    private final ServerSocket server;
    private final Map<String, List<String>> replies;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private WatchGateway(int port, Map<String, List<String>> replies) throws IOException {
        this.replies = replies;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "watch-gateway");
        accept.setDaemon(true);
        accept.start();
    }

    public static WatchGateway start(int port, Map<String, List<String>> replies) throws IOException {
        return new WatchGateway(port, replies);
    }

    public static WatchGateway start(int port, Path repliesFile) throws IOException {
        Map<String, List<String>> replies = new LinkedHashMap<>();
        for (String line : Files.readAllLines(repliesFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            replies.computeIfAbsent(line.substring(0, space), k -> new ArrayList<>()).add(line.substring(space + 1).trim());
        }
        return start(port, replies);
    }

    public int port() {
        return server.getLocalPort();
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        WatchGateway gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 8282,
                Paths.get(args.length > 1 ? args[1] : "stubs/watch/replies.txt"));
        System.out.println("watch gateway on 127.0.0.1:" + gateway.port());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "watch-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                System.out.println("watch < " + line);
                String[] fields = line.replace("{", "").replace("}", "").split(":");
                List<String> answer = fields.length > 5 ? replies.get(fields[5].trim()) : null;
                if (answer == null) continue;
                for (String reply : answer) {
                    out.write(reply + "\n");
                    System.out.println("watch > " + reply);
                }
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
