/*
 * Sends one ad request over HTTP and packages the reply. requestAd builds the connection from the
 * request's URL, copies its headers and method, and writes a body that req.compress produced. It
 * then reads the status code, the response headers and the whole body, runs the body through
 * req.decompress, and wraps all three in a CommunicatorResponse. The private read helper drains a
 * stream into memory. When isDebuggable is true, getMockedAnswer can swap the decoded body for a
 * canned payload picked by the static mockedAnswer key, while the status code and headers still
 * come from the real exchange.
 */
package com.airpush.injector.internal.api;

import android.support.annotation.NonNull;

import com.airpush.injector.internal.fabric.IAdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances keep only the debug flag as their own state. The mock key is static, so every instance
 * and any outside code that writes it share one value.
 */
public final class AdsCommunicator implements ICommunicator {

    /**
     * Controls the body swap at the end of requestAd. It starts false, so by default the decoded
     * server body is returned unchanged.
     */
    private boolean isDebuggable = false;

    /**
     * Selects which canned payload getMockedAnswer returns. The comparisons are exact and
     * case-sensitive, and a key that matches no branch yields null.
     */
    public static String mockedAnswer = "image2";

    @Override
    public CommunicatorResponse requestAd(@NonNull IAdRequest req) throws IOException {
        // openConnection does not connect yet. Every setting below must come before the first
        // getOutputStream call, because URLConnection rejects request properties and method
        // changes once it is connected.
        final URLConnection conn = req.getUrl().openConnection();
        // addRequestProperty adds to any existing value rather than replacing it. Because the
        // source is a Map, each header name arrives here only once.
        for (Map.Entry<String, String> entry : req.getHeaders().entrySet()) {
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }
        ((HttpURLConnection) conn).setRequestMethod(req.getMethod());
        // Turning off caches makes every call reach the server, so no stored reply is served in
        // place of a fresh ad.
        conn.setUseCaches(false);
        // Output must be enabled before getOutputStream is allowed, and a body is always sent
        // here, even if it is empty.
        conn.setDoOutput(true);
        // Both timeouts are 10000 ms, which is 10 seconds. The read timeout applies to each
        // blocking read, not to the whole transfer, so a slow but steady reply can take longer
        // than 10 seconds in total.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        byte[] requestBody = req.compress(req.getRequestBody());
        // The first getOutputStream call opens the connection implicitly, which is why all
        // configuration must happen above this line. The whole compressed array is written in one
        // call.
        conn.getOutputStream().write(requestBody);
        // Closing the stream finishes the request body. Only after that can getResponseCode below
        // wait for the server's status line.
        conn.getOutputStream().close();

        // getResponseCode blocks until the status line arrives. For a reply such as 200 it returns
        // 200 without reading the body.
        int responseCode = ((HttpURLConnection) conn).getResponseCode();
        // A plain HashMap keeps one string per header name. For HttpURLConnection, getHeaderFields
        // can include a null key for the status line, and HashMap accepts null keys.
        HashMap<String, String> headers = new HashMap<>();
        for (String s : conn.getHeaderFields().keySet()) {
            // getHeaderField(name) returns only the last value when a header repeats. For example,
            // two Set-Cookie lines leave only the second one in the map.
            headers.put(s, conn.getHeaderField(s));
        }
        byte[] body;
        // For HTTP statuses of 400 and above, getInputStream throws an IOException. Error replies
        // therefore surface as exceptions rather than as a CommunicatorResponse that carries the
        // error code.
        InputStream is = conn.getInputStream();
        // The finally block closes the stream even if read or decompress throws, so a failed
        // decode still releases the connection's input.
        try {
            // The whole raw body is buffered first and then decompressed in one pass. Memory use
            // therefore grows with both the compressed and the decoded size.
            body = req.decompress(read(is));
        } finally {
            if (is != null) is.close();
        }
        // The swap happens only after the real exchange has finished. Network traffic, status code
        // and headers stay real, and only the body bytes change.
        if (isDebuggable) {
            byte[] res = getMockedAnswer();
            // If getMockedAnswer returns null because the key matches no branch, the decoded
            // server body is kept.
            if (res != null) {
                body = res;
            }
        }
        return new CommunicatorResponse(body, responseCode, headers);
    }

    /**
     * Reads until read returns -1 and returns every byte seen. An empty stream gives a zero-length
     * array, not null. There is no size cap, so the whole body stays in memory.
     */
    private byte[] read(InputStream in) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int size;
        // Data is copied in 4096-byte chunks. For example, a 10000-byte body arrives as reads of
        // at most 4096, 4096 and 1808 bytes, after which -1 ends the loop, though a read may
        // return fewer bytes.
        byte[] chunk = new byte[4096];
        // The test is >= 0 rather than > 0 so that only end of stream (-1) stops the loop; a
        // zero-byte read just continues.
        while ((size = in.read(chunk)) >= 0) {
            buffer.write(chunk, 0, size);
        }
        // toByteArray returns a new array of exactly the bytes written, with no unused space left
        // over from the chunk buffer.
        return buffer.toByteArray();
    }

    // Canned server responses substituted for the real answer in debug mode
    private byte[] getMockedAnswer() {

        // The shared static key is assigned here, before any comparison, so the branch below is
        // chosen by this value.
        mockedAnswer = "image2";

        // Compares against the static key, which has just been assigned and so is non-null here.
        if (mockedAnswer.equals("image")) {
            String res = "{\"adtype\":\"BAU\",\"is_sdk_redirect\":false,\"cdd\":5,\"data\":{\"cdd\":5,\"adimage\":\"http:\\/\\/images.adnetwork.example\\/4220602-320.jpeg\",\"api_url\":\"http:\\/\\/api.adnetwork.example\\/bannerads\\/handle_events.php?apcd=eyJ3aWZpIjoxLCJzZGt2ZXJzaW9uIjoiOS4wMyIsImxwIjoxMjE2ODQ4LCJhcHB1aWQiOjR9&guid=C8D5F4D0BD5E11E7BD9B0025904A3B7D&event=%event%&uber=null&ncs=1&adtype=BANNER&sd=CQ7b8cT86DhgSV%2F68VuEgyVta7bB2lfRYFHp0Jjo8%2BUr6q3UNnEKNgAYQdIEeG7PkT1T%2B4pTbH3De7MuN9Evskrzy%2FJvt31wUrdCqvSbla6bG8opyEm15L25Zv8ZQiZFhNkIbMopm2PhyNEU5GcwwsiK8lQELTvYRX16fPM8axtaUHI9KhVkHXVTy%2FQtCciQ7hMBuWTQgka2rbkR%2BLvII68WV13Tx8sY75UrRWcDJ0zhHQKJp7WJ81vdGnEpZiUfvmN714g6RA7SfmNmElX%2BsXjol24VoCbY7hCPZDiFvfBSC7DUwFCBSg5KXeZ9BTcAkcM6HgbrcbxrvPbWK4uL%2BBbfoCpFJMfHHyBoZ1VaddsjFF6%2BGa8WZkFNgoTK8%2BU4GLOrmQ9HDuCt8PWGNeYIhLiMx9hersw3%2BHIOwSHmQCjtckPDCbLvGiTLpG5dXjBkjjWkPIfzQCf7PnbohcygNqiwLbanz9iVUJxPMIB3KhX0GQca1JOoelJ1kXOFiBqVy%2BcHZDD8Wuwe54hyXcKSPox%2BPPY9mzs%2FaeUKv%2BiF1HRTFKUKD9lFHPAO0crdET%2F9x6iPbc3R9rhaEI6DFPkJKA%3D%3D&hmac=6733b5a7557bef07b9d5d9bd150ffdf66f1f67d3420134efd4aa5b2db0284fbc\",\"campaignid\":2112679,\"title\":\"New Message\",\"url\":\"http:\\/\\/promo.example\\/\",\"creativeid\":4220602,\"error_url\":\"http:\\/\\/api.adnetwork.example\\/bannerads\\/handle_error.php\",\"bannerBackgroundColor\":\"#FFFFFF\",\"width\":320,\"guid\":\"C8D5F4D0BD5E11E7BD9B0025904A3B7D\",\"text\":\"Click here for details!\",\"text_color\":\"#000000\",\"height\":50,\"addClose\":\"false\"},\"crt\":45,\"cldc\":0,\"message\":\"Success\",\"error\":false,\"banner_type\":\"image\",\"refreshtime\":45,\"cld\":500,\"clkt\":45,\"status\":200,\"addClose\":\"false\"}";
            // getBytes uses the platform default charset. The JSON literal contains only ASCII
            // characters, so the bytes come out the same in any ASCII-compatible charset.
            return res.getBytes();
        } else if (mockedAnswer.equals("image2")) {
            // The JSON is split across several concatenated literals. Because they are all
            // compile-time constants, Java joins them into a single string at compile time, with
            // no runtime concatenation. The backslash-u sequences are literal text inside the
            // JSON, so the string itself stays ASCII.
            String res = "{\"adtype\":\"BAU\",\"is_sdk_redirect\":false,\"cdd\":5,\"data\":{\"cdd\":5,\"adimage\":\"http://images.adnetwork.example/4230136-72.png\",\"api_url\":\"http://api" +
                    ".adnetwork.example/bannerads/handle_events.php?apcd=eyJ3aWZpIjoxLCJzZGt2ZXJzaW9uIjoiOS4wMyIsImxwIjoxMjI1NDYyLCJhcHB1aWQiOjR9&guid=4FAA3AC0CDF411E7A3A1003048CAB30D&event=%event%&uber=null&ncs=1&uber_type=push&adtype=R&sd=Vk8mpl2%2B%2FQFxNQ57ZHVo59sjCluYvUgVw02qa%2FnN%2FA76SAPJFCQ7ulVjBANmQa%2BO5yrSte5WO38ObTKSUxp0LYpB0dSR%2BLYP45Y6%2BkSupIg%2FPzpRnHskqik94KNNgVTGy2gzWqnYL3RdlVH1n1%2Fv%2F%2Bt2jicETUoM5y1B3KxhKTIMCgkOhRprQfdAEQxrTFlZadcDJA506bVHPHw4yTV%2BKSn6qgH9bqE%2F9vkqnVZmCgyGcYfrZ%2BQ5soQOMRVhOELH%2Fh8FXWcrsWG4GqWqgDQdQhIPby82d91a%2B6pJM7Q%2Bc8LSW2tcOnH89UECNAB7Mvxe33qFba4mnkaeaCFLMn1GEUXCNPJKN6ng5YhSfCVj5W6wSsu%2F4J8C7AQThKzxUQ7%2B8OAoNtjdQCaJYgq1lVT4oE3Z6S56Easad4Fa%2FISWAfqgwJPOgXcT3YwxEt3jRO3cjcEZ5HM5eXntDOCRZUcztROGyNwnBgL8D6A5BsuaS%2FkSd7xI3NRVD5da8GZTHJnPd3MYQHgONju7RkrnyhWiAJ8ARJOV2FKJl4oFzUZeh0OeO0B6fmI2pK9W%2B8hzEslRtQlJ0X3CmOcoU89Vbvzg7Q%3D%3D&hmac=05e4ff64cc0bb9e5da42fe596c14a472db4ad2b4c62ef050f05f897b2d4b9c80\",\"campaignid\":2117270,\"title\":\"\\u041B\\u044E\\u0431\\u0438\\u0448\\u044C \\u043F\\u0443\\u0442\\u0435\\u0448\\u0435\\u0441\\u0442\\u0432\\u043E\\u0432\\u0430\\u0442\\u044C?\",\"url\":\"http://tracker.example/c/652cab05cd373dff?guid=4FAA3A" +
                    "C0CDF411E7A3A1003048CAB30D&carrier=Others&device=Google+Nexus+6+-+6.0.0+-+API+23+-+1440x2560&brand=Genymotion&campaignid=2117270&creativeid=4230136&sdkversion=9.03" +
                    "&pubid=4&appid=APP_ID&city=Krasnodar\",\"creativeid\":4230136,\"error_url\":\"http://api.adnetwork.example/bannerads/handle_error.php\",\"banner_bg\":\"#FFFFFF\",\"width\":320,\"guid" +
                    "\":\"4FAA3AC0CDF411E7A3A1003048CAB30D\",\"text\":\"SampleApp -\\u043F\\u0435\\u0440\\u0435\\u0432\\u043E\\u0434 \\u043F\\u043E \\u0442\\u0435\\u043B\\u0435\\u0444\\u043E\\u043D\\u0443. \\u0421\\u043A\\u0430\\u0447\\u0430\\u0439!\",\"text_color\":\"#000000\",\"height\":50,\"addClose\":\"false\"},\"crt\":45,\"cldc\":0,\"message\":\"Success\",\"error\":false,\"banner_type\":\"text\",\"refreshtime\":45,\"cld\":500," +
                    "\"clkt\":45,\"status\":200,\"addClose\":\"false\"}\n";
            // Returns the JSON bytes, which replace the decoded body in requestAd.
            return res.getBytes();
        } else if (mockedAnswer.equals("videoDl")) {
            // This payload is a VAST 3.0 XML document rather than JSON, so the kind of body
            // requestAd returns depends on the key.
            String res = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                    "<VAST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"3.0\" xsi:noNamespaceSchemaLocation=\"vast.xsd\">\n" +
                    "    <Ad id=\"200\">\n" +
                    "        <InLine>\n" +
                    "            <AdSystem version=\"1\">AdNetwork</AdSystem>\n" +
                    "            <AdTitle><![CDATA[.]]></AdTitle>\n" +
                    "            <Description>.</Description>\n" +
                    "            <Advertiser>PSA APS</Advertiser>\n" +
                    "            <Error><![CDATA[http://api.adnetwork.example/Vast/errorcodes.php?errorcode=[ERRORCODE]]]></Error>\n" +
                    "            <Impression><![CDATA[https://api.adnetwork.example/Vast/handle_events.php?duration=30&&sd=gLOewVQBQgFIikbNKDH9siHX5qHGnopxtN8E24GySHUqzSaXhGT5NnsbcgQAcZtknfQVIc8QZRpJrSnVzhecIJUFEQsGAz3xyFPlPTIjSp3WksjFDOJrJZsk5rEOoQi6jU36b%2BhdqvgIHcasMW93tWC%2FsiP7GwcvHfW%2BCg7BY6vRbzYjpg0iXIYwcMeVAL%2FHtKcOI5TWL0xFmOfKXj1XRuVZU%2Bc%2BfPMQn8nCsBOzQ%2BtwdwHBo06nH5Talt06SdbTshrJKTnmg5M8OdrMEudh%2BGxdApHc079OnqpiW1fHYY%2F1WWORsHtUC9IctW7ZCmaRgtZnMbGyyBLuvIAMhQxP3IIxsMRioVKE33uzcEEwSYYla%2BjoGQ9rHEtBd6EPM6N0VUG8qiYSUnW%2Fm7%2Br%2Bf1JCFiNklYCrjfXYCnuuNd%2BU8jqEFfxWtGIJtZ7CHzk1P1%2FaQ7wge6uq5Wn6NELAD3AFB7duYnd%2F5TXXmilgb5hndy3DhUAzw4H%2BD8XkvkLmnzE9GEZ0QTTLsnXGRvwCews09JYyVpxnrX4eih2a4bJBVOPd8se%2Be1nNWQaZQgu0gFL&hmac=b941f89e254b6571df42f74b5b0e5b5a71b7c3050201eb346f8ebe8fdbfdda9e&guid=2F1033A0C7D211E783180025906BDEB7&imprecord=pre&vastcamptype=VAU&impressionbeacon=1]]></Impression>\n" +
                    "            <Creatives>\n" +
                    "                <Creative AdID=\"video\" id=\"4229150\" sequence=\"1\">\n" +
                    "                                        <Linear skipoffset=\"00:00:15\">\n" +
                    "                                                                  <Duration>00:00:30</Duration>\n" +
                    "                        <TrackingEvents>\n" +
                    "                            \n" +
                    "                        </TrackingEvents>\n" +
                    "                        <AdParameters xmlEncoded=\"true\"><video><![CDATA[{&quot;is_sdk_redirect&quot;:true,&quot;istagEndcard&quot;:0,&quot;adparams&quot;:&quot;&amp;sd=gLOewVQBQgFIikbNKDH9siHX5qHGnopxtN8E24GySHUqzSaXhGT5NnsbcgQAcZtknfQVIc8QZRpJrSnVzhecIJUFEQsGAz3xyFPlPTIjSp3WksjFDOJrJZsk5rEOoQi6jU36b%2BhdqvgIHcasMW93tWC%2FsiP7GwcvHfW%2BCg7BY6vRbzYjpg0iXIYwcMeVAL%2FHtKcOI5TWL0xFmOfKXj1XRuVZU%2Bc%2BfPMQn8nCsBOzQ%2BtwdwHBo06nH5Talt06SdbTshrJKTnmg5M8OdrMEudh%2BGxdApHc079OnqpiW1fHYY%2F1WWORsHtUC9IctW7ZCmaRgtZnMbGyyBLuvIAMhQxP3IIxsMRioVKE33uzcEEwSYYla%2BjoGQ9rHEtBd6EPM6N0VUG8qiYSUnW%2Fm7%2Br%2Bf1JCFiNklYCrjfXYCnuuNd%2BU8jqEFfxWtGIJtZ7CHzk1P1%2FaQ7wge6uq5Wn6NELAD3AFB7duYnd%2F5TXXmilgb5hndy3DhUAzw4H%2BD8XkvkLmnzE9GEZ0QTTLsnXGRvwCews09JYyVpxnrX4eih2a4bJBVOPd8se%2Be1nNWQaZQgu0gFL&amp;hmac=b941f89e254b6571df42f74b5b0e5b5a71b7c3050201eb346f8ebe8fdbfdda9e&amp;guid=2F1033A0C7D211E783180025906BDEB7&amp;imprecord=pre&amp;vastcamptype=VAU&quot;,&quot;cldc&quot;:0,&quot;campaignid&quot;:2116796,&quot;error&quot;:false,&quot;error_url&quot;:&quot;http://api.adnetwork.example/bannerads/handle_error.php&quot;,&quot;contentBarHeight&quot;:50,&quot;cld&quot;:500,&quot;CLICK_OPEN_IN_BROWSER&quot;:1,&quot;enableIframe&quot;:0,&quot;contentBar&quot;:0,&quot;addClose&quot;:true,&quot;adtype&quot;:&quot;VAU&quot;,&quot;cdd&quot;:5,&quot;istagContentbar&quot;:0,&quot;crt&quot;:45,&quot;message&quot;:&quot;Success&quot;,&quot;creativeid&quot;:4229150,&quot;url&quot;:null,&quot;playerHeight&quot;:180,&quot;banner_type&quot;:&quot;VAU&quot;,&quot;refreshtime&quot;:45,&quot;cicon&quot;:&quot;http://portal.adnetwork.example/close-button.png&quot;,&quot;guid&quot;:&quot;2F1033A0C7D211E783180025906BDEB7&quot;,&quot;clkt&quot;:45,&quot;track_url&quot;:&quot;http://api.adnetwork.example/Vast/handle_events.php?&quot;,&quot;status&quot;:200}]]></video></AdParameters>\n" +
                    "                        <VideoClicks>\n" +
                    "                            <ClickThrough><![CDATA[]]></ClickThrough>\n" +
                    "                            <ClickTracking id=\"1\"><![CDATA[https://api.adnetwork.example/Vast/handle_events.php?duration=30&]]></ClickTracking>\n" +
                    "                                                    </VideoClicks>\n" +
                    "                        <MediaFiles>\n" +
                    "                            <MediaFile id=\"1\" delivery=\"progressive\" type=\"video/mp4\" bitrate=\"\" width=\"1920\" height=\"1080\" scalable=\"\" maintainAspectRatio=\"Yes\" apiFramework=\"VPAID\"><![CDATA[http://video.adnetwork.example/video/4221878.mp4?screen=411x683&bearer=WLAN&country=643]]></MediaFile>\n" +
                    "                        </MediaFiles>\n" +
                    "                    </Linear>\n" +
                    "                </Creative>\n" +
                    "                                                    <Creative AdID=\"endcard\" id=\"4229150\" sequence=\"3\">\n" +
                    "                        <CompanionAds>\n" +
                    "                            <Companion width=\"500\" height=\"300\">\n" +
                    "                                                                                                        <HTMLResource ><![CDATA[http://ab.adnetwork.example/360videoads/endcard/2113331-4221878-endcard.html]]></HTMLResource>\n" +
                    "                                                                                                    \n" +
                    "                                <TrackingEvents>\n" +
                    "                                    \n" +
                    "                                </TrackingEvents>\n" +
                    "                            </Companion>\n" +
                    "                        </CompanionAds>\n" +
                    "                    </Creative>\n" +
                    "                            </Creatives>\n" +
                    "        </InLine>\n" +
                    "    </Ad>\n" +
                    "</VAST>";
            // Returns the XML as default-charset bytes, which replace the decoded server body.
            return res.getBytes();
        } else if (mockedAnswer.equals("videolStream")) {
            // This XML matches the videoDl payload in structure but differs in the MediaFile
            // delivery attribute, which is streaming here and progressive there.
            String res = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                    "<VAST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"3.0\" xsi:noNamespaceSchemaLocation=\"vast.xsd\">\n" +
                    "    <Ad id=\"200\">\n" +
                    "        <InLine>\n" +
                    "            <AdSystem version=\"1\">AdNetwork</AdSystem>\n" +
                    "            <AdTitle><![CDATA[.]]></AdTitle>\n" +
                    "            <Description>.</Description>\n" +
                    "            <Advertiser>PSA APS</Advertiser>\n" +
                    "            <Error><![CDATA[http://api.adnetwork.example/Vast/errorcodes.php?errorcode=[ERRORCODE]]]></Error>\n" +
                    "            <Impression><![CDATA[https://api.adnetwork.example/Vast/handle_events.php?duration=30&&sd=gLOewVQBQgFIikbNKDH9siHX5qHGnopxtN8E24GySHUqzSaXhGT5NnsbcgQAcZtknfQVIc8QZRpJrSnVzhecIJUFEQsGAz3xyFPlPTIjSp3WksjFDOJrJZsk5rEOoQi6jU36b%2BhdqvgIHcasMW93tWC%2FsiP7GwcvHfW%2BCg7BY6vRbzYjpg0iXIYwcMeVAL%2FHtKcOI5TWL0xFmOfKXj1XRuVZU%2Bc%2BfPMQn8nCsBOzQ%2BtwdwHBo06nH5Talt06SdbTshrJKTnmg5M8OdrMEudh%2BGxdApHc079OnqpiW1fHYY%2F1WWORsHtUC9IctW7ZCmaRgtZnMbGyyBLuvIAMhQxP3IIxsMRioVKE33uzcEEwSYYla%2BjoGQ9rHEtBd6EPM6N0VUG8qiYSUnW%2Fm7%2Br%2Bf1JCFiNklYCrjfXYCnuuNd%2BU8jqEFfxWtGIJtZ7CHzk1P1%2FaQ7wge6uq5Wn6NELAD3AFB7duYnd%2F5TXXmilgb5hndy3DhUAzw4H%2BD8XkvkLmnzE9GEZ0QTTLsnXGRvwCews09JYyVpxnrX4eih2a4bJBVOPd8se%2Be1nNWQaZQgu0gFL&hmac=b941f89e254b6571df42f74b5b0e5b5a71b7c3050201eb346f8ebe8fdbfdda9e&guid=2F1033A0C7D211E783180025906BDEB7&imprecord=pre&vastcamptype=VAU&impressionbeacon=1]]></Impression>\n" +
                    "            <Creatives>\n" +
                    "                <Creative AdID=\"video\" id=\"4229150\" sequence=\"1\">\n" +
                    "                                        <Linear skipoffset=\"00:00:15\">\n" +
                    "                                                                  <Duration>00:00:30</Duration>\n" +
                    "                        <TrackingEvents>\n" +
                    "                            \n" +
                    "                        </TrackingEvents>\n" +
                    "                        <AdParameters xmlEncoded=\"true\"><video><![CDATA[{&quot;is_sdk_redirect&quot;:true,&quot;istagEndcard&quot;:0,&quot;adparams&quot;:&quot;&amp;sd=gLOewVQBQgFIikbNKDH9siHX5qHGnopxtN8E24GySHUqzSaXhGT5NnsbcgQAcZtknfQVIc8QZRpJrSnVzhecIJUFEQsGAz3xyFPlPTIjSp3WksjFDOJrJZsk5rEOoQi6jU36b%2BhdqvgIHcasMW93tWC%2FsiP7GwcvHfW%2BCg7BY6vRbzYjpg0iXIYwcMeVAL%2FHtKcOI5TWL0xFmOfKXj1XRuVZU%2Bc%2BfPMQn8nCsBOzQ%2BtwdwHBo06nH5Talt06SdbTshrJKTnmg5M8OdrMEudh%2BGxdApHc079OnqpiW1fHYY%2F1WWORsHtUC9IctW7ZCmaRgtZnMbGyyBLuvIAMhQxP3IIxsMRioVKE33uzcEEwSYYla%2BjoGQ9rHEtBd6EPM6N0VUG8qiYSUnW%2Fm7%2Br%2Bf1JCFiNklYCrjfXYCnuuNd%2BU8jqEFfxWtGIJtZ7CHzk1P1%2FaQ7wge6uq5Wn6NELAD3AFB7duYnd%2F5TXXmilgb5hndy3DhUAzw4H%2BD8XkvkLmnzE9GEZ0QTTLsnXGRvwCews09JYyVpxnrX4eih2a4bJBVOPd8se%2Be1nNWQaZQgu0gFL&amp;hmac=b941f89e254b6571df42f74b5b0e5b5a71b7c3050201eb346f8ebe8fdbfdda9e&amp;guid=2F1033A0C7D211E783180025906BDEB7&amp;imprecord=pre&amp;vastcamptype=VAU&quot;,&quot;cldc&quot;:0,&quot;campaignid&quot;:2116796,&quot;error&quot;:false,&quot;error_url&quot;:&quot;http://api.adnetwork.example/bannerads/handle_error.php&quot;,&quot;contentBarHeight&quot;:50,&quot;cld&quot;:500,&quot;CLICK_OPEN_IN_BROWSER&quot;:1,&quot;enableIframe&quot;:0,&quot;contentBar&quot;:0,&quot;addClose&quot;:true,&quot;adtype&quot;:&quot;VAU&quot;,&quot;cdd&quot;:5,&quot;istagContentbar&quot;:0,&quot;crt&quot;:45,&quot;message&quot;:&quot;Success&quot;,&quot;creativeid&quot;:4229150,&quot;url&quot;:null,&quot;playerHeight&quot;:180,&quot;banner_type&quot;:&quot;VAU&quot;,&quot;refreshtime&quot;:45,&quot;cicon&quot;:&quot;http://portal.adnetwork.example/close-button.png&quot;,&quot;guid&quot;:&quot;2F1033A0C7D211E783180025906BDEB7&quot;,&quot;clkt&quot;:45,&quot;track_url&quot;:&quot;http://api.adnetwork.example/Vast/handle_events.php?&quot;,&quot;status&quot;:200}]]></video></AdParameters>\n" +
                    "                        <VideoClicks>\n" +
                    "                            <ClickThrough><![CDATA[]]></ClickThrough>\n" +
                    "                            <ClickTracking id=\"1\"><![CDATA[https://api.adnetwork.example/Vast/handle_events.php?duration=30&]]></ClickTracking>\n" +
                    "                                                    </VideoClicks>\n" +
                    "                        <MediaFiles>\n" +
                    "                            <MediaFile id=\"1\" delivery=\"streaming\" type=\"video/mp4\" bitrate=\"\" width=\"1920\" height=\"1080\" scalable=\"\" maintainAspectRatio=\"Yes\" apiFramework=\"VPAID\"><![CDATA[http://video.adnetwork.example/video/4221878.mp4?screen=411x683&bearer=WLAN&country=643]]></MediaFile>\n" +
                    "                        </MediaFiles>\n" +
                    "                    </Linear>\n" +
                    "                </Creative>\n" +
                    "                                                    <Creative AdID=\"endcard\" id=\"4229150\" sequence=\"3\">\n" +
                    "                        <CompanionAds>\n" +
                    "                            <Companion width=\"500\" height=\"300\">\n" +
                    "                                                                                                        <HTMLResource ><![CDATA[http://ab.adnetwork.example/360videoads/endcard/2113331-4221878-endcard.html]]></HTMLResource>\n" +
                    "                                                                                                    \n" +
                    "                                <TrackingEvents>\n" +
                    "                                    \n" +
                    "                                </TrackingEvents>\n" +
                    "                            </Companion>\n" +
                    "                        </CompanionAds>\n" +
                    "                    </Creative>\n" +
                    "                            </Creatives>\n" +
                    "        </InLine>\n" +
                    "    </Ad>\n" +
                    "</VAST>";
            // Returns the streaming variant's bytes. Any key outside the four compared names falls
            // through to the final else and yields null, which leaves the real body in place.
            return res.getBytes();
        } else
            return null;
    }
}
