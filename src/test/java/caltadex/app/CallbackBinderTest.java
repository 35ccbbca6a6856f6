/*
 * Checks that every add, get and list callback crosses a full parcel round trip unchanged. Each
 * stub is wrapped in a foreign-looking binder, so asInterface yields a Proxy. The Proxy writes the
 * arguments, the stub's onTransact reads them, and the listener records what arrived. One final
 * comparison checks names, arguments and order for all eleven calls.
 */
package caltadex.app;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric supplies working Binder and Parcel classes on the JVM, so real marshalling runs in a
 * unit test.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackBinderTest {

    /** A binder of another process: its Proxy's parcels reach the stub's onTransact. */
    static IBinder remote(final Binder stub) {
        // The wrapper never calls attachInterface, so its queryLocalInterface returns null and
        // asInterface builds a Proxy instead of handing back the stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Code, parcels and flags pass through unchanged. The stub's transact runs its
                // onTransact on this thread, so each call is recorded before the next one starts.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void callbacksCrossTheBinderUnchanged() throws RemoteException {
        // Each entry is a call's name followed by its arguments, in order of arrival.
        final List<List<Object>> calls = new ArrayList<>();

        IAddFileCallback add = IAddFileCallback.Stub.asInterface(remote(new AddFileCallback(
                new AddFileCallbackListener() {
                    public void onUploadProcess(long filesize, long uploadsize) {
                        calls.add(Arrays.asList("upload", filesize, uploadsize));
                    }
                    public void onCompleted(String response) {
                        calls.add(Arrays.asList("completed", response));
                    }
                    public void onError(String error) {
                        calls.add(Arrays.asList("error", error));
                    }
                    public void onNext(String response) {
                        calls.add(Arrays.asList("next", response));
                    }
                    public void onCallbackComplete(boolean result, Map resultMap) {
                        calls.add(Arrays.asList("addComplete", result, resultMap));
                    }
                })));
        Map<String, Object> meta = new HashMap<>();
        // The map mixes a String, an Integer and a null value, so the round trip must keep value
        // types and null entries.
        meta.put("object_key", "QmYwAPJzv5CZsnA625s3Xf2nemtYgPpHdWEz79ojWnPbdG");
        meta.put("object_size", 12);
        meta.put("mime_type", null);
        // 1L << 40 is 1099511627776, above the int maximum of 2147483647, so a size cut to 32 bits
        // would fail the comparison.
        add.onUploadProcess(1L << 40, 7L);
        add.onCompleted("{\"ret\":0}");
        // A null error string must arrive as null, not as an empty string.
        add.onError(null);
        add.onNext("next");
        add.onCallbackComplete(true, meta);
        // A null map must arrive as null as well.
        add.onCallbackComplete(false, null);

        IGetFileCallback get = IGetFileCallback.Stub.asInterface(remote(new GetFileCallback(
                new GetFileCallbackListener() {
                    public void onGetFileProcess(long filesize, long downloadsize) {
                        calls.add(Arrays.asList("download", filesize, downloadsize));
                    }
                    public void onCallbackComplete(boolean success) {
                        calls.add(Arrays.asList("getComplete", success));
                    }
                })));
        // A zero file size with a nonzero download size checks that the two longs are not swapped.
        get.onGetFileProcess(0L, 4096L);
        get.onCallbackComplete(true);

        IListFileCallback list = IListFileCallback.Stub.asInterface(remote(new ListFileCallback(
                new ListFileCallbackListener() {
                    public void onNext(String response) {
                        calls.add(Arrays.asList("listNext", response));
                    }
                    public void onError(String error) {
                        calls.add(Arrays.asList("listError", error));
                    }
                    public void onCallbackComplete(boolean result) {
                        calls.add(Arrays.asList("listComplete", result));
                    }
                })));
        list.onNext("{\"ret\":0,\"data\":{\"objects\":[]}}");
        list.onError("unreachable");
        list.onCallbackComplete(false);

        // The whole list is compared at once, so a lost, duplicated or reordered callback also
        // fails. The meta map is compared with equals, so it must come back as an equal map with
        // 12 still an Integer.
        assertEquals(Arrays.asList(
                Arrays.asList("upload", 1L << 40, 7L),
                Arrays.asList("completed", "{\"ret\":0}"),
                Arrays.asList("error", null),
                Arrays.asList("next", "next"),
                Arrays.asList("addComplete", true, meta),
                Arrays.asList("addComplete", false, null),
                Arrays.asList("download", 0L, 4096L),
                Arrays.asList("getComplete", true),
                Arrays.asList("listNext", "{\"ret\":0,\"data\":{\"objects\":[]}}"),
                Arrays.asList("listError", "unreachable"),
                Arrays.asList("listComplete", false)), calls);
    }
}
