/*
 * Collects a failed request's details through chained setters, in any order. report builds one
 * JSON report with ReportBuilder and posts it as the report parameter to the error-collection
 * endpoint. A field never set goes in as null, or as code 0.
 */
package cn.m4399.operate;

import cn.m4399.operate.common.Result;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.VoidResponse;

import org.json.JSONObject;

import java.util.Map;

/** Reports a failed request to the server: its tag, URL, code, message and parameters. */
public class ErrorReporter {

    private String tag;
    private String url;
    private int code;
    private String message;
    private Map<String, String> params;

    public ErrorReporter tag(String tag) {
        this.tag = tag;
        return this;
    }

    public ErrorReporter url(String url) {
        this.url = url;
        return this;
    }

    public ErrorReporter code(int code) {
        this.code = code;
        return this;
    }

    public ErrorReporter message(String message) {
        this.message = message;
        return this;
    }

    public ErrorReporter params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public void report() {
        // The code and message are wrapped as a failed Result so the report carries them the way
        // results are reported. A null params map puts a null value, not an empty object.
        JSONObject report = new ReportBuilder()
                .putSubject(tag)
                .putString("url", url)
                .putResult(new Result<Void>(code, false, message))
                .putValue("params", params == null ? null : new JSONObject(params))
                .build();
        // Sent with a null callback, so nothing here waits for or reads the outcome of the report
        // itself.
        HttpRequest.post()
                .url("https://api.example/openapiv2/collect-error.html")
                .param("report", report.toString())
                .send(VoidResponse.class, null);
    }
}
