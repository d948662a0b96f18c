// Stand-in for the game's score and registration server (the real one can't be had here).
// It is a registration server that always refuses: a registration request (kind 3) is answered
// so that the player is asked for a code, every code (kind 2) is invalid, no key is ever given.
// Run: java stubs/ScoreServer.java 8765 (the port of the descriptor's Score-Url).
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
  public static void main(String[] args) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        // the request: its kind, then what the game wrote for it (kind 2: the typed code)
        InputStream in = exchange.getRequestBody();
        int kind = in.read();
        String payload = new String(in.readAllBytes(), "UTF-8");
        // 0: go on (enter a code), 5: invalid code, 1: the server can't answer that
        int result = kind == 3 ? 0 : kind == 2 ? 5 : 1;
        System.out.println("request kind " + kind + (kind == 2 ? " code " + payload : "") + " -> " + result);
        exchange.sendResponseHeaders(200, 1);
        OutputStream out = exchange.getResponseBody();
        out.write(result);
        out.close();
      }
    });
    server.start();
    System.out.println("score server stand-in on " + server.getAddress());
  }
}
