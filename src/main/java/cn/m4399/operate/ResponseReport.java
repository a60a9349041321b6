/*
 * Gathers a page's body, user agent and URL into a report with the subject page.response. send
 * posts it as the report parameter to the same error-collection endpoint that ErrorReporter uses.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.VoidResponse;

/** Reports a checked page to the server: its body, the web view's user agent and its URL. */
public class ResponseReport {

    /**
     * One builder per instance. Each send builds a report from whatever the setters have added so
     * far.
     */
    private final ReportBuilder report = new ReportBuilder().putSubject("page.response");

    public ResponseReport html(String html) {
        report.putString("html", html);
        return this;
    }

    public ResponseReport userAgent(String userAgent) {
        report.putString("userAgent", userAgent);
        return this;
    }

    public ResponseReport url(String url) {
        report.putString("url", url);
        return this;
    }

    public void send() {
        // Passes a null callback; nothing here reads the answer.
        HttpRequest.post()
                .url("https://api.example/openapiv2/collect-error.html")
                .param("report", report.build().toString())
                .send(VoidResponse.class, null);
    }
}
