/*
 * Feeds ad payloads through one manager that holds the image, VAST and text parsers, and checks
 * which payloads yield a creative and which fields that creative carries. JSON ads start from an
 * envelope that parses, then have a single key changed, so each null result comes from that one
 * change. VAST ads come from an XML fixture whose {file}, {delivery} and {type} placeholders are
 * filled in for each case. A payload that no parser accepts comes back as null, not as an
 * exception.
 */
package com.airpush.injector.internal.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.airpush.injector.internal.banners.image.ImageBannerCreative;
import com.airpush.injector.internal.banners.image.ImageBannerParser;
import com.airpush.injector.internal.banners.text.TextBannerCreative;
import com.airpush.injector.internal.banners.text.TextBannerParser;
import com.airpush.injector.internal.banners.vast.VastCreative;
import com.airpush.injector.internal.banners.vast.VastParser;
import com.airpush.injector.internal.banners.vast.models.VastVideoParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The banner's parsers in the order the banner uses them: what each accepts and what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicParserManagerTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own manager.
     * The manager takes raw bytes, which is why the helpers below serialize JSON before parsing.
     */
    private final IParserManager manager = new BasicParserManager(
            new ICreativeParser[]{new ImageBannerParser(), new VastParser(), new TextBannerParser()});

    @Test
    public void imageBannerNeedsTheWholeEnvelopeAClickUrlAndAnImage() throws Exception {
        // Inside data only url and adimage are needed. api_url carries a %event% placeholder that
        // the creative fills with an event code.
        JSONObject ad = envelope("image", "{'url':'https://a.example/c','adimage':'https://a.example/i.png',"
                + "'api_url':'https://a.example/e?event=%event%','imp_beacon':['https://a.example/b']}");
        ImageBannerCreative creative = (ImageBannerCreative) parse(ad);
        // The placeholder becomes 14 in the impression URL and 13 in the click URL.
        assertEquals("https://a.example/e?event=14", creative.getApImpressionEvent());
        assertEquals("https://a.example/e?event=13", creative.getApClickEvent());
        // One imp_beacon entry yields two impression events, so the creative holds more events
        // than the beacons listed.
        assertEquals(2, creative.getImpressionEvents().length);
        // Neither banner_bg nor a refresh time is in data, so these are the defaults: black and
        // 30.
        assertEquals("#000000", creative.getBannerBackgroundColor());
        assertEquals(30, creative.getRefreshTime());

        // Each envelope key must keep its exact value. Status 204, adtype VAU, message Error and
        // banner_type Image, with its capital letter, are each rejected.
        assertNull(parse(with(ad, "status", 204)));
        assertNull(parse(with(ad, "adtype", "VAU")));
        assertNull(parse(with(ad, "message", "Error")));
        assertNull(parse(with(ad, "banner_type", "Image")));
        assertNull(parse(with(ad, "data", new JSONObject())));
        // Dropping either adimage or url rejects the ad. So does a banner_bg that is present but
        // empty.
        assertNull(parse(with(ad, "data", new JSONObject("{'url':'https://a.example/c'}"))));
        assertNull(parse(with(ad, "data", new JSONObject("{'adimage':'https://a.example/i.png'}"))));
        assertNull(parse(with(ad, "data", new JSONObject("{'url':'https://a.example/c','adimage':'https://a.example/i.png','banner_bg':''}"))));
        // Bytes that are not JSON also give null.
        assertNull(manager.parse("not an ad".getBytes()));
    }

    @Test
    public void textBannerNeedsOnlyAClickUrlAndDefaultsTheRest() throws Exception {
        JSONObject ad = envelope("text", "{'url':'https://a.example/c'}");
        TextBannerCreative creative = (TextBannerCreative) parse(ad);
        // A missing title and image fall back to empty strings, and the text colour falls back to
        // white.
        assertEquals("", creative.getTitle());
        assertEquals("#FFFFFF", creative.getTextColor());
        assertEquals("", creative.getAdImageUrl());
        assertEquals(0, creative.getImpressionEvents().length);

        assertNull(parse(with(ad, "data", new JSONObject("{'title':'t'}"))));
        // A three-digit colour rejects the ad instead of being defaulted.
        assertNull(parse(with(ad, "data", new JSONObject("{'url':'https://a.example/c','text_color':'#FFF'}"))));
        assertNull(parse(with(ad, "adtype", "VAU")));
    }

    @Test
    public void vastNeedsAnAdAndGivesItsSkipOffsetDurationDeliveryAndPlayer() throws Exception {
        // The fixture's skipoffset of 00:00:05 is read as 5000 milliseconds, and the duration is
        // in milliseconds too.
        String vast = new String(Files.readAllBytes(Paths.get("stubs/servers/data/ads/video.xml")), StandardCharsets.UTF_8)
                .replace("{file}", "ad.mp4");
        // Delivery and type choose the player. Progressive with video/mp4 gives DOWNLOAD and
        // NATIVE, while streaming with application/javascript gives STREAMING and WEB.
        VastCreative video = (VastCreative) manager.parse(vast.replace("{delivery}", "progressive")
                .replace("{type}", "video/mp4").getBytes());
        assertTrue(video.isSkipable());
        assertEquals(5000, video.getSkipableOffset());
        assertEquals(20000, video.getDuration());
        assertEquals(VastVideoParams.DOWNLOAD, video.getVideoParams().getVideoDeliveryType());
        assertEquals(VastVideoParams.NATIVE, video.getVideoParams().getPlayerType());
        assertEquals(1, video.getAdParams().getContentBar());
        assertEquals(1, video.getEndCard().getImpressionEvents().length);
        assertEquals("https://api.airpush.com/beacons/video-error?code=[ERRORCODE]", video.getErrorApEvent());

        VastCreative vpaid = (VastCreative) manager.parse(vast.replace("{delivery}", "streaming")
                .replace("{type}", "application/javascript").getBytes());
        assertEquals(VastVideoParams.STREAMING, vpaid.getVideoParams().getVideoDeliveryType());
        assertEquals(VastVideoParams.WEB, vpaid.getVideoParams().getPlayerType());

        // A VAST document that holds only an Error and no ad gives null.
        assertNull(manager.parse("<VAST version=\"3.0\"><Error>https://a.example/e</Error></VAST>".getBytes()));
    }

    @Test
    public void vastWithoutItsOptionalPartsIsReadWithEveryImpression() throws Exception {
        String vast = new String(Files.readAllBytes(Paths.get("stubs/servers/data/ads/video.xml")), StandardCharsets.UTF_8)
                .replace("{delivery}", "progressive").replace("{type}", "video/mp4").replace("{file}", "ad.mp4")
                .replaceAll("<(Error|Description|Advertiser)>.*", "").replace(" skipoffset=\"00:00:05\"", "")
                .replace("</Impression>", "</Impression><Impression>https://a.example/second</Impression>");
        // The content bar is still read when the contents of the video element are wrapped in
        // CDATA.
        VastCreative video = (VastCreative) manager.parse(vast.replaceAll("<video>(.*)</video>", "<![CDATA[$1]]>").getBytes());
        assertFalse(video.isSkipable());
        assertEquals(2, video.getEvents().getImpressionEvents().length);
        assertEquals(1, video.getAdParams().getContentBar());
        // Without its AdParameters lines the ad still parses, with null ad parameters. This case
        // uses the text without the CDATA change.
        assertNull(((VastCreative) manager.parse(vast.replaceAll("<AdParameters>.*", "").getBytes())).getAdParams());
    }

    private ICreative parse(JSONObject ad) {
        return manager.parse(ad.toString().getBytes());
    }

    private static JSONObject envelope(String bannerType, String data) throws Exception {
        // org.json accepts single-quoted strings, so payloads need no escapes. data is spliced in
        // as raw JSON text.
        return new JSONObject("{'status':200,'adtype':'bau','message':'success','banner_type':'" + bannerType
                + "','data':" + data + "}");
    }

    private static JSONObject with(JSONObject ad, String key, Object value) throws Exception {
        // Copies the ad through text before put, so the shared ad stays unchanged between the
        // rejected cases. put overwrites the existing key.
        return new JSONObject(ad.toString()).put(key, value);
    }
}
