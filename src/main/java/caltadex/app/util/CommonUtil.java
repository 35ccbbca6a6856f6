package caltadex.app.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times and types of the files that DSNManagerController adds.
 */
public class CommonUtil {
    /**
     * Pattern used when the caller passes a null format.
     */
    private static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getFileModifiedTime(File file, String format) {
        // lastModified is 0 for a missing file, which formats as the epoch in the device's time
        // zone.
        return formatTime(new Date(file.lastModified()), format);
    }

    public static String getNowTime(String format) {
        return formatTime(new Date(), format);
    }

    /**
     * MIME type from the path's extension, e.g. "text/plain" for ".txt"; null when unknown.
     */
    public static String getMimeType(String path) {
        // This takes the text after the last dot, lower-cased. With no dot, lastIndexOf gives -1
        // and the whole path is used, e.g. "README" gives "readme".
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private static String formatTime(Date date, String format) {
        String pattern = format != null ? format : DEFAULT_TIME_FORMAT;
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
