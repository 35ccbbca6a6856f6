/*
 * Checks getDSNManagerStatus across the controller lifecycle: -1 for a manager without a service,
 * 0 once bound but stopped, 1 after startIPFSController and 0 again after stopIPFSController. It
 * then adds a file while the controller is stopped and expects no callback at all, not even a
 * failing completion, by the time addFile returns. No metadata server or account is set up here.
 */
package caltadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DSNManagerServiceTest {

    @Test
    public void statusFollowsTheControllerLifecycle() {
        Context context = RuntimeEnvironment.getApplication();
        // A null binder is the only case that gives -1, which sets it apart from a bound but
        // stopped service.
        assertEquals(-1, new DSNManager(context, null).getDSNManagerStatus());

        DSNManager manager = new DSNManager(context,
                IDSNManager.Stub.asInterface(new DSNManagerService(context)));
        assertEquals(0, manager.getDSNManagerStatus());
        manager.startIPFSController();
        assertEquals(1, manager.getDSNManagerStatus());
        manager.stopIPFSController();
        assertEquals(0, manager.getDSNManagerStatus());

        final List<String> calls = new ArrayList<>();
        manager.addFile("/storage/emulated/0/a.txt", 0, null, new AddFileCallbackListener() {
            public void onUploadProcess(long filesize, long uploadsize) {
                calls.add("upload");
            }
            public void onCompleted(String response) {
                calls.add("completed");
            }
            public void onError(String error) {
                calls.add("error");
            }
            public void onNext(String response) {
                calls.add("next");
            }
            public void onCallbackComplete(boolean result, Map resultMap) {
                calls.add("complete");
            }
        });
        // The list is checked right after addFile returns, so this says nothing about callbacks
        // that could arrive later on another thread.
        assertTrue(calls.isEmpty());
    }
}
