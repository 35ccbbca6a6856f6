/*
 * Stand-in for the Java IPFS HTTP client (stubs/, see README), in the variant whose add reports
 * upload progress: add, ls and cat against the daemon's HTTP API at a multiaddr such as
 * /ip4/127.0.0.1/tcp/5001.
 */
package io.ipfs.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.ipfs.multihash.Multihash;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IPFS {
    private static final Type JSON_OBJECT =
            new TypeToken<Map<String, Object>>() {}.getType();

    private final String apiUrl;
    private final Gson gson = new Gson();

    public IPFS(String multiaddr) {
        String[] parts = multiaddr.split("/");
        apiUrl = "http://" + parts[2] + ":" + parts[4] + "/api/v0/";
    }

    /**
     * Uploads the file, calling back after each chunk sent; answers the node of each line of
     * the reply.
     */
    public List<MerkleNode> add(NamedStreamable file, Multipart.AddFileMultipartCallback callback)
            throws IOException {
        Multipart multipart = new Multipart();
        HttpURLConnection conn = open("add");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", multipart.contentType());
        conn.setChunkedStreamingMode(8192);
        try (OutputStream out = conn.getOutputStream()) {
            multipart.writeFile(out, file, callback);
        }
        List<MerkleNode> nodes = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    nodes.add(new MerkleNode(gson.fromJson(line, JSON_OBJECT)));
                }
            }
        }
        return nodes;
    }

    public List<MerkleNode> ls(Multihash hash) throws IOException {
        HttpURLConnection conn = open("ls?arg=" + hash);
        Map<String, Object> reply;
        try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(),
                StandardCharsets.UTF_8)) {
            reply = gson.fromJson(reader, JSON_OBJECT);
        }
        List<MerkleNode> nodes = new ArrayList<>();
        for (Object object : (List<?>) reply.get("Objects")) {
            nodes.add(new MerkleNode((Map<String, Object>) object));
        }
        return nodes;
    }

    /**
     * The content of the hash as it streams from the daemon; an error status throws.
     */
    public InputStream catStream(Multihash hash) throws IOException {
        return open("cat?arg=" + hash).getInputStream();
    }

    private HttpURLConnection open(String command) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + command).openConnection();
        conn.setRequestMethod("POST");
        return conn;
    }
}
