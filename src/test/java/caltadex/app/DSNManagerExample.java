/*
 * Runs one add, list and get round in that order against a service created in this process. Each
 * call is asynchronous and gets its own CountDownLatch with a count of 1, which only the final
 * onCallbackComplete releases, so each step waits for the previous one to finish or for 60 seconds
 * to pass. The CID from the add result's object_key is carried in a one-element array into the
 * list and get calls. If the add yields no CID, listing still runs with null and the get step is
 * skipped.
 */
package caltadex.app;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.MetadataServer;
import stubs.ShadowUserAccounts;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the platform's part (the metadata server, the user's account, the service and
 * the DSNManager over its binder), then adds, lists and gets back one file, printing every
 * callback. Run with stubs/ipfs/with-daemon mvn -q test -Dtest=DSNManagerExample
 * -Dexample.file=PATH [-Dexample.mode=0|1|2] [-Dexample.key=KEY].
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUserAccounts.class)
public class DSNManagerExample {

    @Test
    public void run() throws Exception {
        String path = System.getProperty("example.file");
        // A missing mode defaults to 0, a non-numeric one throws NumberFormatException before
        // anything starts, and a missing key leaves key null.
        int mode = Integer.parseInt(System.getProperty("example.mode", "0"));
        String key = System.getProperty("example.key");

        MetadataServer metadataServer = new MetadataServer();
        // These properties point HTTP requests that follow the JVM's default proxy settings at the
        // local metadata server, so they are set before the manager makes any request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(metadataServer.getPort()));
        Context context = RuntimeEnvironment.getApplication();
        // The storage tests check that this account comes back as account_id in the uploaded
        // metadata; ShadowUserAccounts is what keeps it here.
        context.getSystemService(UserManager.class)
                .setUserAccount(UserHandle.myUserId(), "example-account");
        DSNManager manager = new DSNManager(context,
                IDSNManager.Stub.asInterface(new DSNManagerService(context)));

        // Status is printed after starting; DSNManagerServiceTest expects 1 at this point.
        manager.startIPFSController();
        System.out.println("status: " + manager.getDSNManagerStatus());

        // An anonymous class can only capture effectively final locals, so the callback hands the
        // CID back through this array slot.
        final String[] cid = new String[1];
        final CountDownLatch added = new CountDownLatch(1);
        System.out.println("addFile " + path + " mode " + mode);
        manager.addFile(path, mode, key, new AddFileCallbackListener() {
            public void onUploadProcess(long filesize, long uploadsize) {
                System.out.println("  onUploadProcess " + uploadsize + "/" + filesize);
            }
            public void onCompleted(String response) {
                System.out.println("  onCompleted " + response);
            }
            public void onError(String error) {
                System.out.println("  onError " + error);
            }
            public void onNext(String response) {
                System.out.println("  onNext " + response);
            }
            public void onCallbackComplete(boolean result, Map resultMap) {
                System.out.println("  onCallbackComplete " + result + " " + resultMap);
                // A failed add, such as one for a missing file, completes with a null map, which
                // leaves cid[0] null.
                if (resultMap != null) {
                    cid[0] = (String) resultMap.get("object_key");
                }
                added.countDown();
            }
        });
        // The boolean from await is ignored, so after a timeout the example goes on with whatever
        // cid[0] holds.
        added.await(60, TimeUnit.SECONDS);

        final CountDownLatch listed = new CountDownLatch(1);
        System.out.println("listFile page 1, count 10");
        manager.listFile(cid[0], 1, 10, new ListFileCallbackListener() {
            public void onNext(String response) {
                System.out.println("  onNext " + response);
            }
            public void onError(String error) {
                System.out.println("  onError " + error);
            }
            public void onCallbackComplete(boolean result) {
                System.out.println("  onCallbackComplete " + result);
                listed.countDown();
            }
        });
        listed.await(60, TimeUnit.SECONDS);

        if (cid[0] != null) {
            // getFile decrypts only system-encrypted files.
            String decryptkey = mode == 1 ? key : null;
            final CountDownLatch got = new CountDownLatch(1);
            System.out.println("getFile " + cid[0]);
            manager.getFile(cid[0], decryptkey, new GetFileCallbackListener() {
                public void onGetFileProcess(long filesize, long downloadsize) {
                    System.out.println("  onGetFileProcess " + downloadsize);
                }
                public void onCallbackComplete(boolean success) {
                    System.out.println("  onCallbackComplete " + success);
                    got.countDown();
                }
            });
            got.await(60, TimeUnit.SECONDS);
            // The path is LocalHD plus the CID, plus "-systemdecrypt" when a key was passed; for
            // mode 1 that gives ".../LocalHD/<cid>-systemdecrypt".
            System.out.println("fetched: /storage/emulated/0/LocalHD/" + cid[0]
                    + (decryptkey != null ? "-systemdecrypt" : ""));
        }
        metadataServer.stop();
    }
}
