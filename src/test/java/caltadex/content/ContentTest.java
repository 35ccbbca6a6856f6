/*
 * Round-trips WalletData and TransactionDetails through a Parcel and checks
 * BrahmaConstants.isMnemonicPathSupported. Each parcel test writes the object, rewinds with
 * setDataPosition(0), reads it back through CREATOR and then recycles the parcel. Some fields are
 * left null so that null handling on both the write side and the read side is covered.
 */
package caltadex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Test
    public void walletDataSurvivesParcel() {
        WalletData wallet = new WalletData();
        wallet.createTime = 1000L;
        wallet.lastUpdateTime = 2000L;
        wallet.name = "main";
        // A null avatar and a null kitFileName must come back as null, not as empty strings.
        wallet.avatar = null;
        wallet.isDefault = true;
        wallet.keyPath = BrahmaConstants.BIP_ETH_PATH;
        wallet.address = "0xabc";
        wallet.keyStore = "{\"crypto\":{}}";
        wallet.privateKeyStr = "private";
        wallet.mnemonicStr = "word word word";
        wallet.kitFileName = null;

        Parcel parcel = Parcel.obtain();
        wallet.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without rewinding the read would
        // start past everything written.
        parcel.setDataPosition(0);
        WalletData copy = WalletData.CREATOR.createFromParcel(parcel);
        // The copy is fully built before recycle, so nothing read afterwards depends on the
        // parcel.
        parcel.recycle();

        assertEquals(1000L, copy.createTime);
        assertEquals(2000L, copy.lastUpdateTime);
        assertEquals("main", copy.name);
        assertNull(copy.avatar);
        assertTrue(copy.isDefault);
        assertEquals(BrahmaConstants.BIP_ETH_PATH, copy.keyPath);
        assertEquals("0xabc", copy.address);
        assertEquals("{\"crypto\":{}}", copy.keyStore);
        assertEquals("private", copy.privateKeyStr);
        assertEquals("word word word", copy.mnemonicStr);
        assertNull(copy.kitFileName);
    }

    @Test
    public void transactionDetailsSurviveParcel() {
        TransactionDetails details = new TransactionDetails();
        details.hash = null;
        details.amount = 5000L;
        details.updateTime = 1700000000L;
        details.depthInBlocks = 3;
        details.confirmBlockHeight = 812345;
        details.fee = 250L;
        details.bytesLength = 226;
        Map<String, Long> input = new HashMap<>();
        // The input of 5250 equals the outputs of 5000 and 0 plus the fee of 250.
        input.put("addr-in", 5250L);
        details.inputs.add(input);
        Map<String, Long> output = new HashMap<>();
        output.put("addr-out", 5000L);
        // A zero amount is included so that entries with 0 must survive as well.
        output.put("addr-change", 0L);
        details.outputs.add(output);

        Parcel parcel = Parcel.obtain();
        details.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TransactionDetails copy = TransactionDetails.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertNull(copy.hash);
        // The lists of maps are compared with equals, entry by entry.
        assertEquals(details.inputs, copy.inputs);
        assertEquals(details.outputs, copy.outputs);
        // toString names every field, so equal strings mean equal transactions.
        assertEquals(details.toString(), copy.toString());
        // toString ends with the outputs, printed under the name outputMaps.
        assertTrue(copy.toString().endsWith(", outputMaps=" + details.outputs + "}"));
    }

    @Test
    public void onlyBtcAndEthPathsAreSupported() {
        assertTrue(BrahmaConstants.isMnemonicPathSupported(BrahmaConstants.BIP_BTC_PATH));
        assertTrue(BrahmaConstants.isMnemonicPathSupported(BrahmaConstants.BIP_ETH_PATH));
        assertFalse(BrahmaConstants.isMnemonicPathSupported(BrahmaConstants.BIP_BRM_PATH));
        // A literal path that matches none of the supported constants is refused.
        assertFalse(BrahmaConstants.isMnemonicPathSupported("m/44h/60h/0h/0/0"));
        // null gives false rather than throwing.
        assertFalse(BrahmaConstants.isMnemonicPathSupported(null));
    }
}
