/*
 * Defines four BIP-44 style derivation path strings and checks whether a path is in the supported
 * mnemonic list.
 */
package caltadex.content;

import java.util.Arrays;

public class BrahmaConstants {
    public static final String BIP_BTC_PATH = "M/44H/0H/0H/0/0";
    public static final String BIP_ETH_PATH = "M/44H/60H/0H/0/0";
    public static final String BIP_BRM_PATH = "M/44H/60H/0H/0/1";
    public static final String BIP_BRM_OS_PATH = "M/44H/2048H/0H/0/0";

    /**
     * Only the BTC and ETH paths are listed, so both BRM paths return false. Matching is exact and
     * case-sensitive.
     */
    private static String[] mMnemonicPaths = {BIP_BTC_PATH, BIP_ETH_PATH};

    public static boolean isMnemonicPathSupported(String path) {
        if(Arrays.asList(mMnemonicPaths).contains(path)) {
            return true;
        }
        return false;
    }
}
