package com.tallezo.smsstory_android.Register_And_Connections;

import com.google.gson.Gson;
import com.tallezo.smsstory_android.Models.RegisterModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Blocking HTTP calls to the story server; callers run them off the UI thread.
 */
public class GetDataFromServerJSon {

    /**
     * Returns the body of a GET, or null when the server can't be reached or doesn't answer 200.
     */
    public static String executeGET(String url) {
        try {
            // getInputStream throws on an error status. So a 404 or 500 returns null here, just
            // like a host that can't be reached.
            return readBody((HttpURLConnection) new URL(url).openConnection());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registers a new client; the answer {"key", "token"} comes back as [key, token].
     */
    public static ArrayList<String> executePost(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sent with no request body.
        connection.setRequestMethod("POST");
        // Fields missing from the answer come back as null list entries rather than as an error.
        RegisterModel registerModel = new Gson().fromJson(readBody(connection), RegisterModel.class);
        ArrayList<String> keyAndToken = new ArrayList<>();
        // Callers read index 0 as the key and index 1 as the token, so this order must not change.
        keyAndToken.add(registerModel.key);
        keyAndToken.add(registerModel.token);
        return keyAndToken;
    }

    /**
     * Sends the token with a GET and returns the HTTP status: 200 for a known token, 404 for an
     * unknown one.
     */
    public static int checkInternetConnection(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try {
            // No body is read because only the status counts. A server that can't be reached
            // throws instead of returning a code.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read may fill less than the buffer, so only n bytes are written. A return of -1
            // means the stream has ended.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response names.
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including a failed read, so the connection is always released.
            connection.disconnect();
        }
    }
}
