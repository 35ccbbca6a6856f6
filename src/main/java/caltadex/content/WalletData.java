/*
 * Holds one wallet's record: timestamps, display name and avatar, a default flag, and key material
 * such as key path, address, keystore, private key and mnemonic strings, plus a kit file name. An
 * instance can be copied field by field or sent across a Parcel. writeToParcel and the private
 * Parcel constructor must handle all eleven fields in the same order. The public no-argument
 * constructor leaves every field at its default.
 */
package caltadex.content;

import android.os.Parcel;
import android.os.Parcelable;

public class WalletData implements Parcelable {
    public long        createTime;
    public long        lastUpdateTime;
    public String      name;
    public String      avatar;
    public boolean     isDefault; // is current default wallet.

    public String keyPath;
    public String address;
    public String keyStore;
    public String privateKeyStr;
    public String mnemonicStr;
    public String kitFileName;

    public WalletData() {
    }

    /**
     * Copies all eleven fields as they are; the strings are the same immutable objects, not new
     * ones.
     */
    public WalletData(WalletData orig) {
        createTime = orig.createTime;
        lastUpdateTime = orig.lastUpdateTime;
        name = orig.name;
        avatar = orig.avatar;
        isDefault = orig.isDefault;

        keyPath = orig.keyPath;
        address = orig.address;
        keyStore = orig.keyStore;
        privateKeyStr = orig.privateKeyStr;
        mnemonicStr = orig.mnemonicStr;
        kitFileName = orig.kitFileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeLong(lastUpdateTime);

        dest.writeString(name);
        dest.writeString(avatar);
        // Parcel.writeBoolean and readBoolean need API level 29 or later.
        dest.writeBoolean(isDefault);

        dest.writeString(keyPath);
        dest.writeString(address);
        dest.writeString(keyStore);
        dest.writeString(privateKeyStr);
        dest.writeString(mnemonicStr);
        dest.writeString(kitFileName);
    }

    public static final Creator<WalletData> CREATOR = new Creator<WalletData>() {
        @Override
        public WalletData createFromParcel(Parcel source) {
            return new WalletData(source);
        }

        @Override
        public WalletData[] newArray(int size) {
            return new WalletData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any mismatch shifts every
     * later value.
     */
    private WalletData(Parcel source) {
        createTime = source.readLong();
        lastUpdateTime = source.readLong();

        name = source.readString();
        avatar = source.readString();
        isDefault = source.readBoolean();

        keyPath = source.readString();
        address = source.readString();
        keyStore = source.readString();
        privateKeyStr = source.readString();
        mnemonicStr = source.readString();
        kitFileName = source.readString();
    }
}
