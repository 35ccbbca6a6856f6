/*
 * Runs file operations against a local IPFS node and an HTTP metadata service. addFile optionally
 * encrypts the source into a cache copy and adds it to IPFS with progress reports. It then counts
 * the root's links, builds a metadata map and POSTs it as JSON to "metas". listFile GETs one page
 * of that metadata for the current account, and getFile streams content by base58 hash into a
 * local file, optionally decrypting it. Each addFile and getFile call makes a fresh IPFS client in
 * the shared mDSNManagerHandle field. Results reach callers only through listener callbacks, and
 * the HTTP ones arrive later on OkHttp's threads.
 */
package caltadex.app;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import caltadex.app.config.ConfigConstant;
import caltadex.app.http.GetJson;
import caltadex.app.http.OkhttpWorker;
import caltadex.app.http.ResponseObjectMeta;
import caltadex.app.util.CommonUtil;
import caltadex.util.DataCryptoUtils;

import com.android.okhttp.Callback;
import com.android.okhttp.MediaType;
import com.android.okhttp.OkHttpClient;
import com.android.okhttp.Request;
import com.android.okhttp.RequestBody;
import com.android.okhttp.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.ipfs.api.IPFS;
import io.ipfs.api.MerkleNode;
import io.ipfs.api.Multipart;
import io.ipfs.api.NamedStreamable;
import io.ipfs.multihash.Multihash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSNManagerController {
    private static final String TAG = "DSNManagerController";
    private final Context mContext;

    private static int PthreadNum = 1;

    /**
     * Replaced by each addFile and getFile call with a new client, so it holds only the most
     * recent one.
     */
    private IPFS mDSNManagerHandle;
    private static int DSNMANAGER_STATUS = 0;

    /**
     * getFile writes downloads here, named by the content hash, and the decrypted copy gets
     * "-systemdecrypt" added to that name.
     */
    private final String PATH_HD_PREFIX = "/storage/emulated/0/LocalHD";
    /**
     * Encrypted copies go to the service's cache folder under the source file's name, so sources
     * with equal names map to one temp path.
     */
    private final String PATH_ENCRYPT_PREFIX;

    public DSNManagerController(Context context) {
        mContext = context;
        // The cache folder is read once, so every encrypted temp copy for this controller goes to
        // the same folder.
        PATH_ENCRYPT_PREFIX = context.getCacheDir().getPath();
    }

    /**
     * Content type of the metadata POST body built in addFile.
     */
    public static final MediaType JSON  = MediaType.parse(
                                                "application/json; charset=utf-8");
    /*
     * addFile: add file to filescoin platform
     * params path: file path
     * params encryptMode: encrypt mode, 0: no encrypt, 1: RSA, 2: AES
     * params key, if AES, key is the password
     * params cb, callback handle
     */
    public void addFile(String path, int encryptMode, String key,
            final AddFileCallbackListener cb) {
        // Steps run in order: encrypt, upload to IPFS, count blocks, build metadata, then POST it
        // asynchronously.
        Log.d(TAG, "start addFile:" + path + ":" + encryptMode);

        // 1. check params
        if (path == null) {
            // A null path returns before any callback, so the caller gets no onCallbackComplete at
            // all.
            Log.e(TAG, "exit DSNManagerService addFile path is null or not exits");
            return;
        }

        // 4. 如果文件需要加密，把文件进行加密
        File fileEncrypt = null;
        File destFile = null;
        int cipherResult = 0;
        DataCryptoUtils dataCryptoUtils = new DataCryptoUtils();
        // The temp path is the prefix plus "/" plus the name, e.g. the cache folder + "/" +
        // "a.txt".
        File srcFile = new File(path);
        StringBuffer fileNameBuffer = new StringBuffer();
        fileNameBuffer.append(PATH_ENCRYPT_PREFIX);
        fileNameBuffer.append("/");
        fileNameBuffer.append(srcFile.getName());
        String fileNameBufferString = fileNameBuffer.toString();
        // The temp path is set even when no encryption is asked for; the else branch below
        // replaces it.
        fileEncrypt = new File(fileNameBufferString);

        // 2. get file info
        String fileModifiedTime = CommonUtil.getFileModifiedTime(srcFile, null);

        // 3. get encrypted file stream */
        if (encryptMode == ConfigConstant.SYSTEM_ENCRYPTION) {
            // 4. 使用rsa算法，进行加密 */
            cipherResult = dataCryptoUtils.encryptWithDefaultPublicKey(mContext, srcFile,
                    fileEncrypt, 64);
        } else if (encryptMode == ConfigConstant.CUSTOM_ENCRYPTION) {
            // 4. 使用AES算法，进行加密 */
            cipherResult = dataCryptoUtils.aes128EncryptFiles(srcFile, fileEncrypt,
                    key, 64);
        } else {
            // 4. no need encrypt */
            cipherResult = 0;
            // With no encryption the source itself is uploaded, and making fileEncrypt the same
            // object as srcFile is what keeps the cleanup at the end from deleting it.
            fileEncrypt = srcFile;
        }

        // Either encrypt helper reports failure as a non-zero result, and the caller then gets
        // only onCallbackComplete(false, null), with no progress or reply.
        if (cipherResult != 0) {
            Log.e(TAG, "encrypt error!:" + cipherResult);
            cb.onCallbackComplete(false, null);
            return;
        } else {
            destFile = fileEncrypt;
        }

        // The sync time is the current time. The mime type comes from the path, not the possibly
        // encrypted copy.
        String fileSyncTime = CommonUtil.getNowTime(null);
        String fileType = CommonUtil.getMimeType(path);

        // Stays 0 if the ls after the add fails.
        int blockCount = 0;

        // Stored as account_id in the metadata, tying the uploaded object to the current user.
        String accountStr = getSystemAccountId();

        // destFile is either the encrypted cache copy or the source file itself.
        NamedStreamable.FileWrapper fileWrapper = new NamedStreamable.FileWrapper(destFile);
        mDSNManagerHandle = new IPFS("/ip4/127.0.0.1/tcp/5001");

        // 4. add file to filescoin platform
        List<MerkleNode> addResult = null;
        // The add is blocking, so the whole upload finishes, with progress relayed to cb, before
        // the metadata POST is built.
        try {
            // 4. get function result
            addResult = mDSNManagerHandle.add(fileWrapper,
                                new Multipart.AddFileMultipartCallback() {
                @Override
                public void onUploadProcess(long fileSize, long uploadedSize) {
                    cb.onUploadProcess(fileSize, uploadedSize);
                }
            });
            // 5. get block cnt
            blockCount = getBlockCount(addResult.get(0), mDSNManagerHandle);
        } catch (IOException ex) {
            // A failed add reports failure with a null map. A failed ls is only logged, and
            // blockCount then stays 0.
            Log.e(TAG, "IPFS add file:" + ex);
            // addResult is still null only when the add itself threw. A non-null result means only
            // the later ls failed, and the upload goes on with blockCount 0.
            if (addResult == null) {
                cb.onCallbackComplete(false, null);
                return;
            }
        }

        // 6. get body
        Map<String, Object> body = getObjectMetaMap(addResult.get(0), accountStr, fileModifiedTime,
                fileSyncTime, fileType, blockCount, encryptMode);

        // The metadata map also goes back to cb as the result map in every later
        // onCallbackComplete.
        OkhttpWorker okhttpWorker = new OkhttpWorker();
        OkHttpClient okhttpClient = okhttpWorker.getOkhttpClient();
        try {
            ObjectMapper mapper = new ObjectMapper();

            // 7. convert the hash map to json
            final String json = mapper.writeValueAsString(body);

            // The map is serialized with Jackson into the JSON body of the POST.
            RequestBody requestBody = RequestBody.create(JSON, json);

            Request request = okhttpWorker.getPostRequest("metas",
                    "X-Client-Platform", "CaltaDex", requestBody);

            // enqueue returns at once, so addFile returns before the POST result is known, and cb
            // hears of it later from OkHttp's thread.
            okhttpClient.newCall(request).enqueue(new Callback() {
                // 8. report the post failure
                @Override
                public void onFailure(Request request, IOException e) {
                    // The stack trace is turned into text so it can go to cb.onError as a string.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    cb.onError(sw.toString());
                    // Even on failure cb gets the metadata map, so it can see what was uploaded to
                    // IPFS.
                    cb.onCallbackComplete(false, body);
                }

                // 6. get the post result
                @Override
                public void onResponse(Response response) throws IOException {
                    // The reply body is passed on whatever the status, so a 404 still calls
                    // onCompleted with its text and then onCallbackComplete(false, body).
                    cb.onCompleted(response.body().string());
                    // isSuccessful is true only for HTTP 200 to 299.
                    cb.onCallbackComplete(response.isSuccessful(), body);
                }
            });
        } catch (JsonProcessingException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            cb.onCompleted(sw.toString());
            cb.onCallbackComplete(true, body);
        }

        // delete the temporary encrypted file
        if (fileEncrypt != srcFile) {
            // cipherResult is always 0 here, since a failed encryption returned earlier.
            if (cipherResult == 0) {
                Log.d(TAG, "Encrypt file delete ");
                fileEncrypt.delete();
            }
        }

        return;
    }

    /*
     * listFile: list file from filescoin platform
     * params mUniqueCID: unique id
     * params page: page
     * params count: count of each page
     * params cb: callback handle
     */
    public void listFile(String mUniqueCID, int page, int count,
                             final ListFileCallbackListener cb) {
        // mUniqueCID is not used; the page is chosen by account, page number and page size.
        Log.d(TAG, "listFile:" + "page:" + page  + "count" + count);

        // 1. get account str
        String accountStr = getSystemAccountId();

        OkhttpWorker okhttpWorker = new OkhttpWorker();
        OkHttpClient okhttpClient = okhttpWorker.getOkhttpClient();

        // getGetRequest builds a GET on "metas" from the account id, page and count.
        Request request = okhttpWorker.getGetRequest("metas", accountStr, page, count);

        // As in addFile, the result comes back later on OkHttp's thread, after listFile has
        // returned.
        okhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                cb.onError(sw.toString());
                // On a network failure cb gets the stack trace text and then
                // onCallbackComplete(false), with no onNext.
                cb.onCallbackComplete(false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both the listener
                // and the parsing below.
                String responseString = response.body().string();
                // cb receives the raw JSON before parsing. The parsing below only logs each
                // record of a successful reply.
                cb.onNext(responseString);
                // The outcome is reported before parsing, so anything that goes wrong in the
                // logging below comes after the listener is told.
                cb.onCallbackComplete(response.isSuccessful());
                if (!response.isSuccessful()) {
                    return;
                }

                // Parsing here feeds only the debug log; the listener already has the raw JSON.
                Gson gson = new Gson();
                GetJson reply = gson.fromJson(responseString,
                    new TypeToken<GetJson>() {}.getType());

                // The objects entry is turned back into JSON and parsed again so Gson can bind the
                // generic value to typed ResponseObjectMeta records.
                String objectsJson = gson.toJson(reply.data.get("objects"));
                List<ResponseObjectMeta> objectMetas = gson.fromJson(objectsJson,
                    new TypeToken<List<ResponseObjectMeta>>() {}.getType());

                for (ResponseObjectMeta objectMeta : objectMetas) {
                    Log.d(TAG, objectMeta.toString());
                }
            }
        });

        return;
    }

    /*
     * getFile: get file from filescoin platform
     * params mUniqueCID: unique id
     * params decryptkey: password
     * params cb: callback handle
     */
    public void getFile(String mUniqueCID, String decryptkey,
                            GetFileCallbackListener cb) {
        int decryptResult = 0;

        // mUniqueCID is used both as the base58 IPFS hash and as the local file name.
        Log.d(TAG, "getFile input parameters:" + mUniqueCID);

        // 1. get cache infile dir id4
        StringBuffer fileNameBuffer = new StringBuffer();
        // The local path is the prefix, a slash and the hash, e.g. prefix + "/" + "abc".
        fileNameBuffer.append(PATH_HD_PREFIX);
        fileNameBuffer.append("/");
        fileNameBuffer.append(mUniqueCID);
        String fileNameBufferString = fileNameBuffer.toString();

        // 2. get cipher file stream */
        mDSNManagerHandle = new IPFS("/ip4/127.0.0.1/tcp/5001");
        InputStream in = null;
        // Content is copied in chunks of at most 4096 bytes.
        byte[] buffer = new byte[4096];

        // Opening the stream fails with an IOException on a node error, and the caller gets
        // onCallbackComplete(false).
        try {
            in = mDSNManagerHandle.catStream(Multihash.fromBase58(mUniqueCID));
        } catch (IOException e) {
            e.printStackTrace();
            cb.onCallbackComplete(false);
            return;
        }

        // 3. read data from filescoin
        long downloadedSize = 0;
        // try-with-resources closes both the IPFS stream, held as cipherIn, and the output file on
        // every path.
        try (InputStream cipherIn = in;
                FileOutputStream fileOutput = new FileOutputStream(fileNameBufferString)) {
            while (true) {
                int len;

                // read returns up to 4096 bytes, or -1 at the end of the stream, which ends the
                // loop.
                len = in.read(buffer);
                if (len < 0) {
                    break;
                }

                fileOutput.write(buffer, 0, len);

                downloadedSize += len;
                // The total is not known, so filesize is 0. After three full reads downloadsize is
                // 12288.
                cb.onGetFileProcess(0, downloadedSize);
            }
        } catch (IOException e) {
            // A read or write error deletes the partial file and reports failure.
            e.printStackTrace();
            // A read or write error deletes the partial file and reports failure.
            new File(fileNameBufferString).delete();
            cb.onCallbackComplete(false);
            return;
        }

        File fileCipher = new File(fileNameBufferString);

        // append changes fileNameBuffer itself, giving prefix + "/" + hash + "-systemdecrypt".
        String fileDestName = fileNameBuffer.append("-systemdecrypt").toString();
        File fileDest = new File(fileDestName);
        // With a null key the download stays under its plain hash name and counts as success.
        if (decryptkey != null) {
            // 3. 解密
            DataCryptoUtils dataCryptoUtils = new DataCryptoUtils();
            // The key goes with the default private key into the decryption, which writes
            // fileDest.
            decryptResult = dataCryptoUtils.decryptWithDefaultPrivateKey(mContext,
                    fileCipher, fileDest, decryptkey, 64);
            // A non-zero result means decryption failed; the downloaded cipher file is removed and
            // failure reported.
            if (decryptResult != 0) {
                // 4. 删除解密失败的文件
                fileCipher.delete();
                cb.onCallbackComplete(false);
                return;
            }
            // 5. 删除加密文件，保留解密文件 */
            fileCipher.delete();
        }

        // 6. finish decrypt file */
        cb.onCallbackComplete(true);

        return;
    }

    /**
     * Account of the user this process runs as, looked up through the user system service.
     */
    private String getSystemAccountId() {
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // The account belongs to the user this process runs as.
        int userId = UserHandle.myUserId();
        return um.getUserAccount(userId);
    }

    // get block count
    private int getBlockCount(MerkleNode node, IPFS ipfs) throws IOException {
        // ls on the root hash of the added file.
        List<MerkleNode> lsResult = ipfs.ls(node.hash);
        // The block count is the number of child links on the first entry ls returns.
        return lsResult.get(0).links.size();
    }

    // get object meta data map
    private Map<String, Object> getObjectMetaMap(MerkleNode node, String accountStr,
                        String createTime, String syncTime, String fileType, int blockCnt,
                        int encryptMode) {
        // The keys in this map are the JSON field names the metadata service receives.
        Map<String, Object> body = new HashMap<>();
        body.put("account_id", accountStr);
        // object_key is the IPFS hash of the uploaded root, which is what getFile later takes as
        // mUniqueCID.
        body.put("object_key", node.hash.toString());
        body.put("mime_type", fileType);
        body.put("object_name", node.name.get());
        // The size comes from size when the node has one, otherwise from largeSize.
        if (node.size.isPresent()) {
            body.put("object_size", node.size.get());
        } else {
            body.put("object_size", node.largeSize.get());
        }
        body.put("object_create_time", createTime);
        body.put("object_sync_time", syncTime);
        // 0 when the ls after the add failed.
        body.put("object_block_cnt", blockCnt);
        // The raw encrypt mode is stored, so 0 marks an unencrypted object.
        body.put("encrypt_flag", encryptMode);
        return body;
    }
}
