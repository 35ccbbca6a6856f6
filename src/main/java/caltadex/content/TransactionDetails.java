/*
 * Carries one transaction's hash, amount, timing, confirmation depth, fee, size, and input and
 * output maps, and moves them across Android Parcels. writeToParcel and the CREATOR handle the
 * same nine fields in the same order, so adding or reordering a field means changing both sides
 * together. The constructor creates both lists, and the read side then fills them.
 */
package caltadex.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransactionDetails implements Parcelable {
    public String hash;
    public long amount;
    public long updateTime;
    public int depthInBlocks;
    public int confirmBlockHeight;
    public long fee;
    public int bytesLength;
    public List<Map<String, Long>> inputs;
    public List<Map<String, Long>> outputs ;

    /**
     * Both lists start empty and non-null because Parcel.readList appends into the list it is
     * given and does not create one.
     */
    public TransactionDetails() {
        inputs = new ArrayList<>();
        outputs = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeLong(amount);
        dest.writeLong(updateTime);
        dest.writeInt(depthInBlocks);
        dest.writeInt(confirmBlockHeight);
        dest.writeLong(fee);
        dest.writeInt(bytesLength);
        // writeList writes each map through writeValue, so the String keys and Long values come
        // back as a map on the read side.
        dest.writeList(inputs);
        dest.writeList(outputs);
    }

    @Override
    public String toString() {
        // Labels differ from field names: bytesLength prints as transactionBytes, and inputs and
        // outputs print as inputMaps and outputMaps.
        return "TransactionDetails{" +
                "hash=" + hash +
                ", amount=" + amount +
                ", updateTime=" + updateTime +
                ", depthInBlocks=" + depthInBlocks +
                ", confirmBlockHeight=" + confirmBlockHeight +
                ", fee=" + fee +
                ", transactionBytes=" + bytesLength +
                ", inputMaps=" + inputs +
                ", outputMaps=" + outputs +
                '}';
    }

    public static final ClassLoaderCreator<TransactionDetails> CREATOR =
        new ClassLoaderCreator<TransactionDetails>() {

        @Override
        public TransactionDetails createFromParcel(Parcel source) {
            // Delegates to the two-argument form with no class loader. The String and Long
            // contents need none to be read.
            return createFromParcel(source, null);
        }

        @Override
        public TransactionDetails createFromParcel(Parcel source, ClassLoader loader) {
            TransactionDetails details = new TransactionDetails();

            details.hash = source.readString();
            details.amount = source.readLong();
            details.updateTime = source.readLong();
            details.depthInBlocks = source.readInt();
            details.confirmBlockHeight = source.readInt();
            details.fee = source.readLong();
            details.bytesLength = source.readInt();

            source.readList(details.inputs, loader);
            source.readList(details.outputs, loader);

            return details;
        }

        @Override
        public TransactionDetails[] newArray(int size) {
            return new TransactionDetails[size];
        }
    };
}
