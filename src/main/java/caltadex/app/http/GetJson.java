/*
 * Holds one response as an int ret code plus a map of named values.
 */
package caltadex.app.http;

import java.util.Map;

public class GetJson {
    public int ret;
    public Map<String, Object> data;
}
