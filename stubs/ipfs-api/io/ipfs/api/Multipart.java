/*
 * Stand-in for the Java IPFS HTTP client's Multipart (stubs/, see README): writes one file as a
 * multipart/form-data body, reporting the upload's progress.
 */
package io.ipfs.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Multipart {

    /**
     * Told the file's length and the bytes sent so far, after each chunk of the upload.
     */
    public interface AddFileMultipartCallback {
        void onUploadProcess(long fileSize, long uploadedSize);
    }

    final String boundary = UUID.randomUUID().toString();

    String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    void writeFile(OutputStream out, NamedStreamable file, AddFileMultipartCallback callback)
            throws IOException {
        String name = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        long length = file.length();
        long sent = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = file.getInputStream()) {
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                sent += len;
                callback.onUploadProcess(length, sent);
            }
        }
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
