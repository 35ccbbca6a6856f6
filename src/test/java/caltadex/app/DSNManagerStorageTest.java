/*
 * Each test gets a fresh metadata server, a DSNManager bound to one DSNManagerService, and a
 * controller that is already started. Every job reports into a Recorder whose await blocks until
 * the named callback arrives, so the asserts read results that come in on callback threads.
 * Downloads land under LocalHD named by CID, with -systemdecrypt appended when system decryption
 * runs. The tests cover the plain round trip, encryption modes 1 and 2, unknown modes, sources
 * left in place after upload, metadata server errors, and a client reached through
 * CallbackBinderTest.remote.
 */
package caltadex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.MetadataServer;
import stubs.ShadowUserAccounts;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The storage jobs end to end: DSNManager, the service and its controller, the IPFS daemon that
 * stubs/ipfs/with-daemon runs and the metadata server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUserAccounts.class)
public class DSNManagerStorageTest {
    /**
     * Uploaded metadata must carry this as account_id, and listing finds objects by it.
     */
    private static final String ACCOUNT = "account-dsn-test";
    /**
     * getFile writes downloads here, and the tests read them back with plain File paths.
     */
    private static final String LOCAL_HD = "/storage/emulated/0/LocalHD/";

    /**
     * The rule deletes the source files after each test; files made outside it have to be removed
     * by hand.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MetadataServer metadataServer;
    /**
     * Kept in a field so that callsAndCallbacksCrossTheBinder can wrap the same, already started
     * instance.
     */
    private DSNManagerService service;
    private DSNManager manager;

    @Before
    public void setUp() throws Exception {
        metadataServer = new MetadataServer();
        // The proxy is set again before every test, so the port that
        // metadataServerFailuresAreReported repoints does not leak into later tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(metadataServer.getPort()));
        Context context = RuntimeEnvironment.getApplication();
        context.getSystemService(UserManager.class)
                .setUserAccount(UserHandle.myUserId(), ACCOUNT);
        service = new DSNManagerService(context);
        manager = new DSNManager(context, IDSNManager.Stub.asInterface(service));
        manager.startIPFSController();
    }

    @After
    public void tearDown() {
        metadataServer.stop();
    }

    @Test
    public void addListAndGetUnencryptedFile() throws Exception {
        File source = newSource("a.txt");
        Recorder added = new Recorder();
        manager.addFile(source.getPath(), 0, null, added);
        // An add completion is recorded as [complete, result, resultMap], so index 2 is the map
        // and index 1 the boolean.
        Map meta = (Map) added.await("complete").get(2);
        String cid = (String) meta.get("object_key");
        assertEquals(true, added.await("complete").get(1));
        // The one completion follows the server's reply.
        List<Object> addNames = added.names();
        // subList keeps the last two entries; with five calls it takes indices 3 and 4, so earlier
        // upload or next calls are allowed.
        assertEquals(Arrays.asList("completed", "complete"),
                addNames.subList(addNames.size() - 2, addNames.size()));
        assertEquals("a.txt", meta.get("object_name"));
        assertEquals(ACCOUNT, meta.get("account_id"));
        assertEquals("text/plain", meta.get("mime_type"));
        // meta.get returns an Object, so this assertEquals compares boxed Integers, which requires
        // the map to hold an Integer 0 rather than a Long or Double.
        assertEquals(0, meta.get("encrypt_flag"));
        // The first upload callback already reports the whole size as filesize at index 1, and the
        // last one's uploadsize at index 2 reaches that size.
        assertEquals(source.length(), added.await("upload").get(1));
        assertEquals(source.length(), added.last("upload").get(2));
        // The completed callback carries the metadata server's reply, which echoes the posted
        // object, so its object_key must equal the CID.
        JsonObject reply = JsonParser.parseString(
                (String) added.await("completed").get(1)).getAsJsonObject();
        assertEquals(0, reply.get("ret").getAsInt());
        assertEquals(cid, reply.getAsJsonObject("data").get("object_key").getAsString());

        Recorder listed = new Recorder();
        manager.listFile(cid, 1, 10, listed);
        assertEquals(true, listed.await("complete").get(1));
        // A successful listing gives exactly one next followed by the completion.
        assertEquals(Arrays.asList("next", "complete"), listed.names());
        JsonObject page = JsonParser.parseString((String) listed.await("next").get(1))
                .getAsJsonObject().getAsJsonObject("data");
        // The server is new for each test, so the only object listed for the account is this
        // upload.
        assertEquals(cid, page.getAsJsonArray("objects").get(0).getAsJsonObject()
                .get("object_key").getAsString());

        Recorder got = new Recorder();
        manager.getFile(cid, null, got);
        assertEquals(true, got.await("complete").get(1));
        assertArrayEquals(Files.readAllBytes(source.toPath()),
                Files.readAllBytes(new File(LOCAL_HD + cid).toPath()));
        // The last download callback's downloadsize matches the source length, meaning the whole
        // file was fetched.
        assertEquals(source.length(), got.last("download").get(2));

        // A key asks for the system decryption, which a plain file fails.
        Recorder decrypted = new Recorder();
        manager.getFile(cid, "key", decrypted);
        assertEquals(false, decrypted.await("complete").get(1));
        // A failed decryption leaves no -systemdecrypt file behind.
        assertFalse(new File(LOCAL_HD + cid + "-systemdecrypt").exists());

        // A CID that the daemon refuses, and a download that can't be written, fail.
        Recorder truncated = new Recorder();
        // Only the first ten characters of the CID are passed.
        manager.getFile(cid.substring(0, 10), null, truncated);
        assertEquals(false, truncated.await("complete").get(1));
        // The failed decryption above removed the download, and a folder now takes its name.
        assertTrue(new File(LOCAL_HD + cid).mkdir());
        Recorder unwritable = new Recorder();
        manager.getFile(cid, null, unwritable);
        // A download target that is a directory cannot be written, so the completion reports
        // false.
        assertEquals(false, unwritable.await("complete").get(1));
    }

    @Test
    public void addKeepsTheSourceAndReportsFailures() throws Exception {
        // The source lives outside the temporary folder and has a random name so runs don't
        // collide; the finally block deletes it because the rule won't.
        File rootSource = new File("/storage/emulated/0/" + UUID.randomUUID() + ".txt");
        Files.copy(newSource("root.txt").toPath(), rootSource.toPath());
        try {
            byte[] text = Files.readAllBytes(rootSource.toPath());
            Recorder encrypted = new Recorder();
            // Mode 1 with a null key succeeds, unlike mode 2, which refuses a null key.
            manager.addFile(rootSource.getPath(), 1, null, encrypted);
            assertEquals(true, encrypted.await("complete").get(1));
            // The source bytes are unchanged after the encrypted upload.
            assertArrayEquals(text, Files.readAllBytes(rootSource.toPath()));
        } finally {
            rootSource.delete();
        }

        File source = newSource("unknown-mode.txt");
        Recorder unknownMode = new Recorder();
        // Mode 3 is outside 0 to 2, yet the add still completes with true and keeps the source.
        manager.addFile(source.getPath(), 3, null, unknownMode);
        assertEquals(true, unknownMode.await("complete").get(1));
        assertTrue(source.exists());

        Recorder missing = new Recorder();
        manager.addFile(folder.getRoot() + "/missing.txt", 0, null, missing);
        // This is checked without await, so the single failing completion with a null map must be
        // recorded before addFile returns, and no upload or error call comes before it.
        assertEquals(Arrays.asList(Arrays.asList("complete", false, null)), missing.calls);
    }

    @Test
    public void systemEncryptedFileComesBackDecrypted() throws Exception {
        File source = newSource("system.txt");
        Recorder added = new Recorder();
        manager.addFile(source.getPath(), 1, null, added);
        Map meta = (Map) added.await("complete").get(2);
        assertEquals(1, meta.get("encrypt_flag"));
        String cid = (String) meta.get("object_key");

        Recorder got = new Recorder();
        // The upload had no key, yet passing "key" here gives the decrypted copy.
        manager.getFile(cid, "key", got);
        assertEquals(true, got.await("complete").get(1));
        assertArrayEquals(Files.readAllBytes(source.toPath()),
                Files.readAllBytes(new File(LOCAL_HD + cid + "-systemdecrypt").toPath()));
        // After a successful system decryption only the -systemdecrypt copy remains.
        assertFalse(new File(LOCAL_HD + cid).exists());
    }

    @Test
    public void customEncryptionNeedsAKey() throws Exception {
        File source = newSource("custom.txt");
        Recorder added = new Recorder();
        manager.addFile(source.getPath(), 2, "secret", added);
        Map meta = (Map) added.await("complete").get(2);
        assertEquals(2, meta.get("encrypt_flag"));
        String cid = (String) meta.get("object_key");
        Recorder got = new Recorder();
        // Without a key, getFile returns the stored bytes, and for mode 2 these differ from the
        // source.
        manager.getFile(cid, null, got);
        assertEquals(true, got.await("complete").get(1));
        assertFalse(Arrays.equals(Files.readAllBytes(source.toPath()),
                Files.readAllBytes(new File(LOCAL_HD + cid).toPath())));

        Recorder refused = new Recorder();
        manager.addFile(source.getPath(), 2, null, refused);
        // As with the missing file, the refusal is a single immediate completion with a null map.
        assertEquals(Arrays.asList(Arrays.asList("complete", false, null)), refused.calls);
    }

    @Test
    public void metadataServerFailuresAreReported() throws Exception {
        // With the server stopped, listing reports an error before the failing completion.
        metadataServer.stop();
        Recorder listed = new Recorder();
        manager.listFile(null, 1, 10, listed);
        assertEquals(false, listed.await("complete").get(1));
        assertEquals(Arrays.asList("error", "complete"), listed.names());

        // This server answers every path with status 500 and no body (length -1), so both add and
        // list must report false.
        HttpServer failing = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            Recorder added = new Recorder();
            manager.addFile(newSource("refused.txt").getPath(), 0, null, added);
            assertEquals(false, added.await("complete").get(1));
            Recorder refused = new Recorder();
            manager.listFile(null, 1, 10, refused);
            assertEquals(false, refused.await("complete").get(1));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void callsAndCallbacksCrossTheBinder() throws Exception {
        DSNManager remote = new DSNManager(RuntimeEnvironment.getApplication(),
                IDSNManager.Stub.asInterface(CallbackBinderTest.remote(service)));
        // The service was started in setUp, so the status is already 1 without this manager
        // calling startIPFSController.
        assertEquals(1, remote.getDSNManagerStatus());
        File source = newSource("binder.txt");
        Recorder added = new Recorder();
        remote.addFile(source.getPath(), 0, null, added);
        assertEquals(true, added.await("complete").get(1));
        String cid = (String) ((Map) added.await("complete").get(2)).get("object_key");
        Recorder got = new Recorder();
        remote.getFile(cid, null, got);
        assertEquals(true, got.await("complete").get(1));
        assertArrayEquals(Files.readAllBytes(source.toPath()),
                Files.readAllBytes(new File(LOCAL_HD + cid).toPath()));
    }

    /** A new file (and so a new CID) each run, longer than one RSA block. */
    private File newSource(String name) throws Exception {
        // Ten UUID lines of 36 characters plus a newline give 10 × 37 = 370 bytes.
        File source = folder.newFile(name);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            text.append(UUID.randomUUID()).append('\n');
        }
        Files.write(source.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return source;
    }

    /** Keeps every callback as its name and arguments, in the order they came. */
    static class Recorder implements AddFileCallbackListener, GetFileCallbackListener,
            ListFileCallbackListener {
        /**
         * Each entry is the callback name followed by its arguments, such as [download, filesize,
         * downloadsize]; direct reads of this list skip the lock.
         */
        final List<List<Object>> calls = new ArrayList<>();

        private synchronized void record(Object... call) {
            calls.add(Arrays.asList(call));
            // notifyAll wakes any await blocked in wait(left) so it rescans the list.
            notifyAll();
        }

        /** The first call of that name, waiting up to a minute for it. */
        synchronized List<Object> await(String name) throws InterruptedException {
            // The whole list is rescanned after every wake-up because wait can return for another
            // callback or spuriously.
            long end = System.currentTimeMillis() + 60000;
            while (true) {
                for (List<Object> call : calls) {
                    if (call.get(0).equals(name)) {
                        return call;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    // fail throws, so wait is never reached with left at 0, which would block with
                    // no deadline.
                    fail("no " + name + " in " + calls);
                }
                wait(left);
            }
        }

        synchronized List<Object> last(String name) {
            List<Object> last = null;
            for (List<Object> call : calls) {
                // The latest match replaces earlier ones, and the result is null when the name
                // never occurred; await instead returns the first match.
                last = call.get(0).equals(name) ? call : last;
            }
            return last;
        }

        synchronized List<Object> names() {
            List<Object> names = new ArrayList<>();
            for (List<Object> call : calls) {
                names.add(call.get(0));
            }
            return names;
        }

        public void onUploadProcess(long filesize, long uploadsize) {
            record("upload", filesize, uploadsize);
        }

        public void onCompleted(String response) {
            record("completed", response);
        }

        public void onError(String error) {
            record("error", error);
        }

        public void onNext(String response) {
            record("next", response);
        }

        public void onCallbackComplete(boolean result, Map resultMap) {
            record("complete", result, resultMap);
        }

        public void onGetFileProcess(long filesize, long downloadsize) {
            record("download", filesize, downloadsize);
        }

        public void onCallbackComplete(boolean success) {
            // Both onCallbackComplete overloads record "complete"; an add completion has three
            // entries, while get and list completions have two.
            record("complete", success);
        }
    }
}
