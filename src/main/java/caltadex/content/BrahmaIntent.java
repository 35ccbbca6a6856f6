/*
 * Declares the action names and extra keys that intents in this code use for wallet setup, chain
 * download progress, and transaction broadcast and confidence changes. Senders and receivers must
 * use the same constants, because intent matching and extra lookups compare these strings exactly.
 * Action strings share the brahma.intent.action. prefix, and extra keys share the
 * brahma.intent.extra. prefix.
 */
package caltadex.content;

public class BrahmaIntent {

    public static final String ACTION_WALLETAPPKIT_SETUP_COMPLETE = "brahma.intent.action.WALLETAPPKIT_SETUP_COMPLETE";
    public static final String ACTION_CHAIN_DOWNLOAD_STARTED =
                    "brahma.intent.action.CHAIN_DOWNLOAD_STARTED";
    public static final String ACTION_CHAIN_DOWNLOAD_PROGRESS =
                    "brahma.intent.action.CHAIN_DOWNLOAD_PROGRESS";

    public static final String ACTION_START_DOWNLOAD =
                    "brahma.intent.action.START_DOWNLOAD";
    public static final String ACTION_DONE_DOWNLOAD =
                    "brahma.intent.action.DONE_DOWNLOAD";

    public static final String ACTION_TRANSACTION_CONFIDENCE_CHANGED =
                    "brahma.intent.action.TRANSACTION_CONFIDENCE_CHANGED";
    public static final String ACTION_TRANSACTION_BROADCAST_COMPLETE =
                    "brahma.intent.action.TRANSACTION_BROADCAST_COMPLETE";

    /**
     * These are extra keys. Whoever puts a value sets its type, so a reader must call the getter
     * that matches the sender's type.
     */
    public static final String EXTRA_WALLET_FILE_NAME =
            "brahma.intent.extra.WALLET_FILE_NAME";
    public static final String EXTRA_PEER = "brahma.intent.extra.PEER";
    public static final String EXTRA_BLOCKS_LEFT = "brahma.intent.extra.BLOCKS_LEFT";
    public static final String EXTRA_PCT = "brahma.intent.extra.PCT";
    public static final String EXTRA_BLOCKS_SO_FAR = "brahma.intent.extra.BLOCKS_SO_FAR";
    public static final String EXTRA_DATE_STRING = "brahma.intent.extra.DATE_STRING";
    public static final String EXTRA_BLOCKS = "brahma.intent.extra.BLOCKS";

    public static final String EXTRA_TRANSACTION_HASH =
            "brahma.intent.extra.TRANSACTION_HASH";
    public static final String EXTRA_DEPTH_IN_BLOCKS =
            "brahma.intent.extra.DEPTH_IN_BLOCKS";
}
