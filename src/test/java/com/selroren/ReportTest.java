package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;
import com.selroren.util.AdManager;
import com.selroren.util.AdMonitorReport;
import com.selroren.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ReportTest extends HostTestBase {

    /**
     * Fetches the stub ad JSON directly and takes the first ad.
     */
    private JSONObject ad(String query) throws Exception {
        return new JSONObject(HttpUtil.httpGet(activity, server.url() + "/adx?" + query))
                .getJSONArray("ads").getJSONObject(0);
    }

    @Test
    public void preloadStoresValuesAndFindsDirectedApps() throws Exception {
        // Of the three packages, only the non-system one the server lists is expected back.
        UtilTest.install(activity, "com.example.listed", false);
        UtilTest.install(activity, "com.example.system", true);
        UtilTest.install(activity, "com.example.unlisted", false);
        AdView.onPreLoad(activity, new JSONObject("{\"shellV\":1.2,\"appSid\":\"app-1\",\"cid\":\"cid-1\",\"loadTimes\":0}"));
        assertEquals(1.2, AdManager.getShellV(activity), 0);
        assertEquals("app-1", AdManager.getAppId(activity));
        assertEquals("cid-1", AdManager.getChannelId(activity));
        // The direction list is filled in the background.
        waitFor(() -> AppUtil.getAdDirectionAppInfo().length() > 0);
        assertEquals("[\"com.example.listed\"]", AppUtil.getAdDirectionAppInfo().toString());
        assertEquals(1, requests("GET /ad/adDirectionApp.txt?"));
    }

    @Test
    public void downloadInstallAndActiveReportsFillPlaceholders() throws Exception {
        JSONObject ad = ad("adSize=0");
        AdMonitorReport.reportDownloadEvent(ad, 0);
        AdMonitorReport.reportDownloadEvent(ad, 1);
        AdMonitorReport.reportDownloadEvent(ad, 2);
        AdMonitorReport.reportInstallEvent(ad);
        AdMonitorReport.reportActiveEvent(ad);
        // "$" is special in regex replacement strings; this checks that values are inserted as
        // they are.
        AdMonitorReport.reportDownloadEvent(new JSONObject(ad.toString()).put("clickId", "c$1").put("pkg", "p$1"), 0);
        // Six requests in all: the ad fetch plus the five reports checked below.
        waitFor(() -> server.requests.size() == 6);
        assertEquals(1, requests("GET /download?ad=banner&action=102003&click=c$1&pkg=p$1"));
        // The click and package placeholders are filled from the ad's own values.
        assertEquals(1, requests("GET /download?ad=banner&action=102003&click=click-banner&pkg=com.example.advertised"));
        assertEquals(1, requests("GET /downloaded?ad=banner&action=102000"));
        assertEquals(1, requests("GET /installed?ad=banner&action=102001"));
        assertEquals(1, requests("GET /active?ad=banner&action=102002"));
    }

    @Test
    public void clickReportPostsFirstThenPingsFilledUrls() throws Exception {
        ClickModel click = new ClickModel();
        // A fractional coordinate is truncated: 12.9 is sent as 12.
        click.down_x = 12.9f;
        click.down_y = 34;
        click.up_x = 15;
        click.up_y = 36;
        click.viewWidth = 320;
        click.viewHeight = 50;
        AdMonitorReport.reportClickEvent(activity, ad("adSize=0"), click);
        waitFor(() -> requests("GET /click") == 1);
        // Request 0 is the ad fetch, so the POST comes before the click ping. Ten digits make ts a
        // count of seconds.
        assertTrue(server.requests.get(1), server.requests.get(1).matches(
                "POST /postclick\\?ad=banner \\{\"ad\":\"banner\",\"ts\":\\d{10}\\}"));
        assertEquals("GET /click?ad=banner&down=12,34&up=15,36&size=320x50",
                server.requests.get(2));
        JSONObject noType = ad("adSize=0");
        // With empty headers the click is still posted and pinged.
        noType.getJSONArray("postCurl").getJSONObject(0).put("headers", new JSONObject());
        AdMonitorReport.reportClickEvent(activity, noType, click);
        waitFor(() -> requests("GET /click") == 2 && requests("POST /postclick") == 2);
    }

    @Test
    public void videoMonitorFillsDuration() throws Exception {
        AdMonitorReport.handleVideoMonitor(ad("adSize=3"), activity, "full");
        // The duration placeholder is filled with the reward video's 15000 ms.
        waitFor(() -> requests("GET /video?ad=reward&ev=full&t=15000") == 1);
    }

    @Test
    public void emptyOrMissingListsSendNothing() throws Exception {
        // Empty or missing URL lists, and a null ad for the video monitor, send nothing: only the
        // ad fetch is recorded.
        JSONObject ad = ad("adSize=0").put("durl", new JSONArray()).put("curl", new JSONArray());
        ad.remove("aurl");
        ad.remove("postCurl");
        AdMonitorReport.reportDownloadEvent(ad, 0);
        AdMonitorReport.reportActiveEvent(ad);
        AdMonitorReport.reportClickEvent(activity, ad, new ClickModel());
        AdMonitorReport.handleVideoMonitor(activity, null, 0);
        Thread.sleep(500);
        assertEquals(1, server.requests.size());
    }
}
