// Stand-in for the station web service and its login, at Constants' port: POST /login with a user of
// users.properties answers a new token, GET /stations with it answers stations.json; else 401.
package stationservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jalvitra.mobhis.mbcomuser.pfvaidebici.Constants;

public class StationService
{
    public static HttpServer start() throws IOException
    {
        Properties users = new Properties();
        users.load(new FileInputStream("stubs/users.properties"));
        String stations = new String(Files.readAllBytes(Paths.get("stubs/stations.json")), "UTF-8");
        Set<String> tokens = ConcurrentHashMap.newKeySet();

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", new URL(Constants.STATION_LIST_URL).getPort()), 0);
        server.createContext("/login", exchange ->
        {
            // The form's pairs, one a line, read as properties.
            Properties form = new Properties();
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            form.load(new StringReader(URLDecoder.decode(body.replace("&", "\n"), "UTF-8")));
            String password = form.getProperty("password");
            String token = UUID.randomUUID().toString();
            boolean known = password != null && password.equals(users.getProperty(form.getProperty("username", ""))) && tokens.add("Bearer " + token);
            reply(exchange, known, "{\"token\": \"" + token + "\"}");
        });
        server.createContext("/stations", exchange -> reply(exchange, tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"))), stations));
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, boolean known, String body) throws IOException
    {
        exchange.sendResponseHeaders(known ? 200 : 401, 0);
        if(known)
            exchange.getResponseBody().write(body.getBytes("UTF-8"));
        exchange.close();
    }
}
