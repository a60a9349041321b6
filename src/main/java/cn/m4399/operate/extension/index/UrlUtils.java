/*
 * Appends a query to a URL with the right separator: "a" gives "a?b=1", "a?x=1" gives "a?x=1&b=1",
 * and "a?" or "a?x=1&" get no extra separator.
 */
package cn.m4399.operate.extension.index;

public class UrlUtils {
    public static String appendQuery(String url, String query) {
        StringBuilder builder = new StringBuilder(url);
        int indexOfQuestionMark = url.indexOf('?');
        if (indexOfQuestionMark == -1) {
            builder.append("?");
        } else {
            if (!url.endsWith("&") && !url.endsWith("?")) {
                builder.append("&");
            }
        }
        builder.append(query);
        return builder.toString();
    }
}
