/*
 * Robolectric tests of the click-event reporter, checked through the requests the server records,
 * and of the report builder's JSON.
 */
package cn.m4399.operate;

import cn.m4399.operate.common.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends SdkTest {

    /**
     * POST and GET are counted apart: the first call sends both, and a repeat on the same day
     * sends only the GET.
     */
    private long posts() {
        return server.requests().stream().filter(r -> r.startsWith("POST /openapiv2/collect-clickevent.html")).count();
    }

    private long gets() {
        return server.requests().stream().filter(r -> r.startsWith("GET /openapiv2/collect-clickevent.html")).count();
    }

    @Test
    public void aClickEventIsCollectedOnceADayAndSentEachTime() {
        ClickEventReporter.reportEvent(7, "{\"page\":{\"name\":\"center\"}}");
        await(() -> posts() == 1 && gets() == 1);
        String post = server.requests().stream().filter(r -> r.startsWith("POST")).findFirst().get();
        // The POST carries the event id, a sign and a time.
        assertTrue(post.contains("event_id=7") && post.contains("sign=") && post.contains("time="));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET") && r.contains("name=center") && r.contains("event_id=7")));
        // The daily record's key is the event prefix and id followed by the event JSON with vip
        // and uid added; once the record is saved, its value holds a '#'.
        await(() -> Prefs.getString("sdk_click_event_7" + "{\"page\":{\"name\":\"center\"},\"vip\":{\"level\":0},\"uid\":\"\"}", "").contains("#"));

        ClickEventReporter.reportEvent(7, "{\"page\":{\"name\":\"center\"}}");
        await(() -> gets() == 2);
        assertEquals(1, posts());

        // a record of another day is sent again
        Prefs.putString("sdk_click_event_8{\"vip\":{\"level\":0},\"uid\":\"\"}", "2000-01-01#1");
        // A record dated long ago counts as another day's, so report(8) posts again.
        ClickEventReporter.report(8);
        await(() -> posts() == 2);
    }

    @Test
    public void aReportCarriesItsValuesTheSdkTheAppAndTheDevice() throws Exception {
        // Every value lands under an empty-named key: JSON text becomes an object, other text
        // stays a string, the number 3 becomes "3", and the Result becomes code and message.
        JSONObject report = new ReportBuilder()
                .putSubject("login.web.validate_main")
                .putString("url", "https://example/login")
                .putString("", "dropped")
                .putValue("params", "{\"a\":1}")
                .putValue("text", "not json")
                .putValue("count", 3)
                .putResult(new Result<Void>(23, false, "bad url"))
                .build();
        JSONObject body = report.getJSONObject("");
        assertEquals("login.web.validate_main", body.getString("subject"));
        assertEquals("https://example/login", body.getString("url"));
        assertEquals(1, body.getJSONObject("params").getInt("a"));
        assertEquals("not json", body.getString("text"));
        assertEquals("3", body.getString("count"));
        assertEquals(23, body.getJSONObject("result").getInt("code"));
        assertEquals("bad url", body.getJSONObject("result").getString("message"));
        // build adds the sdk, app and device sections itself; the client id matches the one
        // SdkTest hands the SDK at start.
        assertEquals("2.5.0", body.getJSONObject("sdk").getString("versionName"));
        assertEquals("136132", body.getJSONObject("app").getString("clientId"));
        assertEquals(activity.getPackageName(), body.getJSONObject("app").getString("pkgName"));
        assertEquals("Android", body.getJSONObject("device").getString("platform"));
    }
}
