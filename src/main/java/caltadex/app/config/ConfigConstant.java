/*
 * Holds the three encryption-mode codes 0, 1 and 2, and two string keys named isEncryptEnable and
 * isEncryptMode.
 */
package caltadex.app.config;

public class ConfigConstant {
    public final static int WITHOUT_ENCRYPTION = 0;
    public final static int SYSTEM_ENCRYPTION = 1;
    public final static int CUSTOM_ENCRYPTION = 2;
    public final static String IS_ENCRYPTENABLE = "isEncryptEnable";
    public final static String IS_ENCRYPTMODE = "isEncryptMode";

}
