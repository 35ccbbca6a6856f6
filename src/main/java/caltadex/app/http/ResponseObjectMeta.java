/*
 * Holds the metadata of one stored object tied to an account: its key, name, MIME type, size,
 * create and sync times, block count and an encryption flag. Each field is private and has a plain
 * getter and setter, so no value is checked or derived. toString joins all nine fields for
 * logging.
 */
package caltadex.app.http;

public class ResponseObjectMeta {
    /**
     * Field names use snake_case while the accessors use camelCase, so code that maps by field
     * name sees account_id, object_key and so on.
     */
    private String account_id;
    private String object_key;
    private String mime_type;
    private String object_name;
    /**
     * This is an int, so it cannot hold a size above 2147483647.
     */
    private int object_size;
    private String object_create_time;
    private String object_sync_time;
    private int object_block_cnt;
    /**
     * Stored as given; no range is enforced.
     */
    private int encrypt_flag;

    public String getAccountId() {
        return account_id;
    }
    public void setAccountId(String id) {
        account_id = id;
    }

    public String getObjectKey() {
        return object_key;
    }
    public void setObjectKey(String objectKey) {
        object_key = objectKey;
    }

    public String getMimeType() {
        return mime_type;
    }
    public void setMimeType(String mimeType) {
        mime_type = mimeType;
    }

    public String getObjectName() {
        return object_name;
    }
    public void setObjectName(String name) {
        object_name = name;
    }

    public int getObjectSize() {
        return object_size;
    }
    public void setObjectSize(int size) {
        object_size = size;
    }

    public String getObjectCreateTime() {
        return object_create_time;
    }
    public void setObjectCreateTime(String createTime) {
        object_create_time = createTime;
    }

    public String getObjectSyncTime() {
        return object_sync_time;
    }
    public void setObjectSyncTime(String syncTime) {
        object_sync_time = syncTime;
    }

    public int getObjectBlockCnt() {
        return object_block_cnt;
    }
    public void setObjectBlockCnt(int blockCnt) {
        object_block_cnt = blockCnt;
    }

    public int getEncryptFlag() {
        return encrypt_flag;
    }
    public void setEncryptFlag(int encryptFlag) {
        encrypt_flag = encryptFlag;
    }


    /**
     * toString quotes only the first three string fields.
     */
    @Override
    public String toString() {
        // The output is labelled ObjectMetaPost rather than with the class name, and null strings
        // print as null.
        return "ObjectMetaPost{" +
                "account_id='" + account_id + '\'' +
                ", object_key='" + object_key + '\'' +
                ", mime_type='" + mime_type + '\'' +
                ", object_name=" + object_name +
                ", object_size=" + object_size +
                ", object_create_time=" + object_create_time +
                ", object_sync_time=" + object_sync_time +
                ", object_block_cnt=" + object_block_cnt +
                ", encrypt_flag=" + encrypt_flag +
                '}';
    }
}
