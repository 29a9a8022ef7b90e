/*
 * Parses a VAST XML ad response into a VastCreative. parseRaw turns the bytes into a string and
 * keeps it only if it contains "<VAST". validation uses a pull parser to check that the root is
 * VAST and that its first child tag is Ad. makeCreative builds a DOM, walks Ad to InLine and
 * Creatives, picks child creatives by their AdID attribute, and fills the creative with title,
 * timing, clicks, media-file parameters, tracking URLs and the optional end card and content bar
 * companions. Keys holds the element and attribute names these steps share.
 */
package com.airpush.injector.internal.banners.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.banners.vast.models.CompanionAd;
import com.airpush.injector.internal.banners.vast.models.VastAdParams;
import com.airpush.injector.internal.banners.vast.models.VastStatisticsEvents;
import com.airpush.injector.internal.banners.vast.models.VastVideoParams;
import com.airpush.injector.internal.common.TimeUtils;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.parser.ICreativeParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no instance fields, so every result depends only on the arguments passed in.
 */
public class VastParser implements ICreativeParser<String> {
  
  /*
   * These keys are constants used to find the nodes and
   * attributes while reading the xml data.
   */
  private static class Keys {
    static final String ERROR = "Error";
    static final String VAST = "VAST";
    static final String INLINE = "InLine";
    
    static final String AD = "Ad";
    static final String CDATA = "CDATA";
    static final String ID = "id";
    static final String SEQUENCE = "sequence";
    static final String VAST_VERSION = "version";
    static final String IMPRESSION = "Impression";
    static final String CREATIVE = "Creative";
    static final String CREATIVES = "Creatives";
    
    // Ad element
    static final String AD_TITLE = "AdTitle";
    static final String DESCRIPTION = "Description";
    static final String ADVERTISER = "Advertiser";
    
    // Creative element
    static final String AD_ID = "AdID";
    /**
     * These three AdID values pick, among the direct children of Creatives, the required video
     * creative and the optional end card and content bar companions.
     */
    static final String CREATIVE_ID_VIDEO = "video";
    static final String CREATIVE_ID_ENDCARD = "endcard";
    static final String CREATIVE_ID_CONTENT_BAR = "contentbar";
    static final String LINEAR = "Linear";
    static final String SKIP_OFFSET = "skipoffset";
    static final String DURATION = "Duration";
    static final String AD_PARAMETERS = "AdParameters";
    
    // Video clicks element
    static final String VIDEO_CLICKS = "VideoClicks";
    static final String CLICK_THROUGH = "ClickThrough";
    static final String CLICK_TRACKING = "ClickTracking";
    static final String CUSTOM_CLICK = "CustomClick";
    
    // Media File element
    static final String MEDIA_FILES = "MediaFiles";
    static final String MEDIA_FILE = "MediaFile";
    static final String MEDIA_FILE_TYPE = "type";
    static final String HEIGHT = "height";
    static final String WIDTH = "width";
    static final String MEDIA_FILE_BIT_RATE = "bitrate";
    static final String MEDIA_FILE_MIN_BITRATE = "minBitrate";
    static final String MEDIA_FILE_MAX_BITRATE = "maxBitrate";
    static final String MEDIA_FILE_SCALABLE = "scalable";
    static final String MEDIA_FILE_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio";
    static final String MEDIA_FILE_DELIVERY = "delivery";
    static final String MEDIA_FILE_API_FRAMEWORK = "apiFramework";
    static final String MEDIA_FILE_CODEC = "codec";
    
    // Tracking events
    static final String TRACKING_EVENTS = "TrackingEvents";
    static final String EVENT = "event";
    static final String TRACKING = "Tracking";
    static final String PROGRAM = "program";
    static final String OFFSET = "offset";
    static final String EVENT_CREATIVE_VIEW = "creativeView";
    String EVENT_START = "start";
    String EVENT_FIRST_QUARTILE = "firstQuartile";
    String EVENT_MID_POINT = "midpoint";
    String EVENT_THIRD_QUARTILE = "thirdQuartile";
    String EVENT_COMPLETE = "complete";
    String EVENT_MUTE = "mute";
    String EVENT_UNMUTE = "unmute";
    String EVENT_PAUSE = "pause";
    String EVENT_REWIND = "rewind";
    String EVENT_RESUME = "resume";
    String EVENT_FULL_SCREEN = "fullscreen";
    String EVENT_EXPAND = "expand";
    String EVENT_COLLAPSE = "collapse";
    String EVENT_ACCEPT_INVITATION = "acceptInvitaion";
    String EVENT_CLOSE = "close";
    String EVENT_SKIP = "skip";
    
    // Companion
    static final String COMPANION_ADS = "CompanionAds";
    static final String COMPANION = "Companion";
    static final String HTML_RESOURCE = "HTMLResource";
    static final String IFRAME_RESOURCE = "IFrameResource";
    static final String STATIC_RESOURCE = "StaticResource";
    static final String COMPANION_CLICK_THROUGH = "CompanionClickThrough";
    static final String COMPANION_CLICK_TRACKING = "CompanionClickTracking";
    static final String Y_POSITION = "yPosition";
    static final String X_POSITION = "xPosition";
    static final String CREATIVE_TYPE = "creativeType";
    static final String ALT_TEXT = "AltText";
    
    // Ad system, extensions, pricing and icons
    static final String AD_SYSTEM = "AdSystem";
    static final String EXTENSIONS = "Extensions";
    static final String SURVEY = "Survey";
    static final String VERSION = "version";
    static final String PRICING = "Pricing";
    static final String PRICING_MODEL = "model";
    static final String PRICING_CURRENCY = "currency";
    static final String ICONS = "Icons";
    static final String ICON = "VastIcon";
    static final String API_FRAMEWORK = "apiFramework";
    static final String ICON_CLICKS = "IconClicks";
    static final String ICON_CLICK_THROUGH = "IconClickThrough";
    static final String ICON_CLICK_TRACKING = "IconClickTracking";
    static final String ICON_VIEW_TRACKING = "IconViewTracking";
  }

  /*
   * Advances the parser by one token and reads the following text, if any.
   */
  private static void skipToStartTag(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
    // nextText requires the parser to sit on a START_TAG. Otherwise it throws and the exception is
    // dropped, so only the one-token advance remains.
    xmlPullParser.nextToken();
    try {
      xmlPullParser.nextText();
    } catch (Exception e) {
    }
  }

  @Override
  @Nullable
  public String parseRaw(@NonNull final byte[] raw) {
    // Decodes with the platform default charset. The check is a plain substring test, so "<VAST"
    // anywhere, even inside text or a comment, passes and the whole string is returned unchanged.
    String string = new String(raw);

    if (string.contains("<VAST")) {
      return string;
    } else {
      return null;
    }
  }

  @Override
  public boolean validation(@NonNull final Object preparedData) {
    // Stays false for non-String input and for any exception thrown while reading, which is
    // printed and swallowed.
    boolean valid = false;
    if (preparedData instanceof String) {

      StringReader reader = new StringReader((String) preparedData);

      try {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();
        // Namespace processing is switched off on the parser itself. getName therefore returns the
        // raw qualified name, and a prefixed root such as v:VAST fails the require below.
        xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        xmlPullParser.setInput(reader);
        // nextTag skips whitespace-only text and throws on any other content, which lands in the
        // catch and leaves the result false.
        xmlPullParser.nextTag();

        // require throws unless the current event is a START_TAG named VAST, in any namespace,
        // since null is passed.
        xmlPullParser.require(XmlPullParser.START_TAG, null, Keys.VAST);

        xmlPullParser.nextTag();

        // Only a VAST document whose first child is an <Ad> is valid
        final String tagName = xmlPullParser.getName();
        if (tagName != null) {
          if (tagName.equals(Keys.ERROR)) {

          } else if (tagName.equals(Keys.AD)) {

            valid = true;
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return valid;
  }
  
  /**
   * @param companionNode - element that contains all the companion nodes
   * @param attribute - attribute to match in the companion elements with
   * @param matchValue - value the attribute should be in order to satisfy the match
   * @return the element with the specific attribute name and attribute value
   */
  private Element getElementWithSelectedAttribute(Element companionNode, String attribute, String matchValue){
    Element toReturn = null;
    // Only direct children are checked; text and comment nodes give a null attribute map and are
    // skipped. The first match wins. Example: with attribute AdID and value endcard, a child
    // Creative with AdID="endcard" is returned and one with AdID="video" is passed over. No match
    // gives null.
    NodeList companionNodeList = companionNode.getChildNodes();
    for (int i = 0; i < companionNodeList.getLength(); i++) {
      Node nNode = companionNodeList.item(i);
      NamedNodeMap map = nNode.getAttributes();
      if(map != null){
        Node id = map.getNamedItem(attribute);
        if(id != null){
          String creativeId = id.getNodeValue();
          if(matchValue.equals(creativeId)){
            toReturn = (Element) companionNodeList.item(i);
            break;
          }
        }
      }
    }
    return toReturn;
  }

  @Override
  @Nullable
  public ICreative makeCreative(@NonNull final String preparedData) {
    VastCreative creative = null;
    String vastTitle = "";
    String vastDescription = "";
    String advertiserName = "";
    String vastClickThrough = "";
    String videoWebUrl = "";
    int width = 0;
    int height = 0;
    String skipOffset = "0";
    String duration = "";
    Element linear = null;
    String type = "";
    // The creative is filled step by step. If a parse, I/O or configuration exception is caught
    // below, the partly filled object is dropped and null returned. Other runtime exceptions, such
    // as a NullPointerException from a missing required element or a NumberFormatException from a
    // non-numeric width, are not caught and reach the caller.
    creative = new VastCreative();
    
    try {

      VastAdParams adParams = null;
      VastVideoParams videoParams = null;
      VastStatisticsEvents events = new VastStatisticsEvents();

      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities where the parser supports turning them off
      try {
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException ignored) {
      }
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      // getBytes encodes the string again with the platform default charset before parsing.
      Document doc = dBuilder.parse(new ByteArrayInputStream(preparedData.getBytes()));

      // normalize merges adjacent text nodes, so reading item(0) of an element's children later
      // gives its whole plain text rather than a fragment.
      doc.getDocumentElement().normalize();

      //Find the vast tag
      Element vastElement = doc.getDocumentElement();

      //Find the Ad tag
      Element adElement = (Element) vastElement.getElementsByTagName(Keys.AD).item(0);

      //Find the <InLine> tag
      Element inLineElement = (Element) adElement.getElementsByTagName(Keys.INLINE).item(0);

      //The <Error> tag is optional; its value is the error event
      Node errorNode = inLineElement.getElementsByTagName(Keys.ERROR).item(0);
      if (errorNode != null) creative.setErrorApEvent(errorNode.getTextContent());

      //Classify adTitle tag data
      Node entityTitleNodes = inLineElement.getElementsByTagName(Keys.AD_TITLE).item(0);
      // AdTitle is required here. A missing or empty element makes this chain throw, unlike the
      // optional tags that follow.
      vastTitle = entityTitleNodes.getChildNodes().item(0).getNodeValue();

      //Classify description tag data, optional
      Node entityDescriptionNodes = inLineElement.getElementsByTagName(Keys.DESCRIPTION).item(0);
      if (entityDescriptionNodes != null) vastDescription = entityDescriptionNodes.getChildNodes().item(0).getNodeValue();

      //Classify advertiserName tag data, optional
      Node advertiserNameNode = inLineElement.getElementsByTagName(Keys.ADVERTISER).item(0);
      if (advertiserNameNode != null) advertiserName = advertiserNameNode.getChildNodes().item(0).getNodeValue();

      // getElementsByTagName searches all descendants, so Impression tags anywhere under InLine
      // are collected, each URL added in document order.
      NodeList listImpressionUrls = inLineElement.getElementsByTagName(Keys.IMPRESSION);
      for (int temp = 0; temp < listImpressionUrls.getLength(); temp++) {
        events.addImpressionUrl(listImpressionUrls.item(temp).getTextContent());
      }

      // define elements from Creatives
      Element creativesElement = (Element) adElement.getElementsByTagName(Keys.CREATIVES).item(0);
      // The video creative must exist. A null result here makes the Linear lookup on the next step
      // throw.
      Element videoCreative = getElementWithSelectedAttribute(creativesElement, Keys.AD_ID, Keys.CREATIVE_ID_VIDEO);

      //linear - skipoffset, optional: "" when absent, which gives no skip below
      linear = (Element) videoCreative.getElementsByTagName(Keys.LINEAR).item(0);
      skipOffset = linear.getAttribute(Keys.SKIP_OFFSET);
      
      //duration
      Element durationEl = (Element) videoCreative.getElementsByTagName(Keys.DURATION).item(0);
      // The Duration text is kept as read and converted to milliseconds near the end.
      duration = durationEl.getChildNodes().item(0).getNodeValue();

      //adParameters, optional: the JSON is its text, plain, CDATA or in a child element
      Element adParamsEl = (Element) videoCreative.getElementsByTagName(Keys.AD_PARAMETERS).item(0);
      // setAdParams runs with null when the element is absent. If the text is not valid JSON the
      // constructor throws, the setter is skipped and parsing continues.
      try{
        if (adParamsEl != null) adParams = new VastAdParams(adParamsEl.getTextContent());
        creative.setAdParams(adParams);
      }catch (JSONException e){
        //no json data
      }
      
      //VideoClicks
      Element videoClick = (Element) videoCreative.getElementsByTagName(Keys.VIDEO_CLICKS).item(0);
      
      //ClickThrough
      vastClickThrough = videoClick.getElementsByTagName(Keys.CLICK_THROUGH).item(0).getTextContent();
      creative.setVideoClickThrough(vastClickThrough);
      
      //ClickTracking
      NodeList clickEventsList = videoClick.getElementsByTagName(Keys.CLICK_TRACKING);
      for (int temp = 0; temp < clickEventsList.getLength(); temp++) {
        // Each URL is the value of the first child node, which covers a single text or CDATA
        // child. An empty element has no child and throws.
        events.addClickEvent(clickEventsList.item(temp).getChildNodes().item(0).getNodeValue());
      }
      
      //CustomClick
      NodeList customClickEventsList = videoClick.getElementsByTagName(Keys.CUSTOM_CLICK);
      for (int temp = 0; temp < customClickEventsList.getLength(); temp++) {
        events.addCustomClickEvent(customClickEventsList.item(temp).getChildNodes().item(0).getNodeValue());
      }
      
      //MediaFiles -> MediaFile
      Element mediaFiles =  (Element) videoCreative.getElementsByTagName(Keys.MEDIA_FILES).item(0);
      // Only the first MediaFile is used. Its text is the video URL, and its delivery, type, width
      // and height attributes are all required, with width and height as decimal integers.
      Node mediaFile = mediaFiles.getElementsByTagName(Keys.MEDIA_FILE).item(0);
      videoWebUrl = mediaFile.getChildNodes().item(0).getNodeValue();
      // Vast media params
      NamedNodeMap mediaFilesAttribs = mediaFile.getAttributes();
      String delivery = mediaFilesAttribs.getNamedItem(Keys.MEDIA_FILE_DELIVERY).getNodeValue();
      type = mediaFilesAttribs.getNamedItem(Keys.MEDIA_FILE_TYPE).getNodeValue();
      width = Integer.parseInt(mediaFilesAttribs.getNamedItem(Keys.WIDTH).getNodeValue());
      height = Integer.parseInt(mediaFilesAttribs.getNamedItem(Keys.HEIGHT).getNodeValue());

      //Get the end card
      Element endCard = getElementWithSelectedAttribute(creativesElement, Keys.AD_ID, Keys.CREATIVE_ID_ENDCARD);
      // End card and content bar are optional. Each is looked up the same way as the video
      // creative and parsed only when present.
      if(endCard != null){
        CompanionAd endCardCreative = parseCompanionAd(endCard);
        creative.setEndCard(endCardCreative);
      }
      
      //Get the content bar
      Element contentBar = getElementWithSelectedAttribute(creativesElement, Keys.AD_ID, Keys.CREATIVE_ID_CONTENT_BAR);
      if(contentBar != null){
        CompanionAd contentBarCreative = parseCompanionAd(contentBar);
        creative.setContentBar(contentBarCreative);
      }

      // vast skip logic
      long skipOffSetInMilli = TimeUtils.convertTime(skipOffset, 0L);
      // Skipping is enabled only when the converted offset is strictly positive; zero or below
      // leaves the creative not skippable.
      if (skipOffSetInMilli > 0) {
        creative.setSkipable(true);
        creative.setSkipableOffset(skipOffSetInMilli);
      }
      
      // Title, description, advertiser, URL and params are set only here, after every required
      // element above has been found.
      creative.setDuration(TimeUtils.convertTime(duration, 0L));
      creative.setTitle(vastTitle);
      creative.setDescription(vastDescription);
      creative.setAdvertiserName(advertiserName);

      creative.setVideoWebUrl(videoWebUrl);
      // Built from the delivery, type, width and height read from the first MediaFile.
      videoParams = new VastVideoParams(delivery, type, width, height);
      creative.setVideoParams(videoParams);
      creative.setEvents(events);
 
    } catch (SAXException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      return null;
    }

    return creative;
  }
  
  private CompanionAd parseCompanionAd(Element element){

    CompanionAd compationCreative = new CompanionAd();
    // CompanionAds and its first Companion are required inside the matched creative; if either is
    // missing, the following lookups throw.
    Element companionAds = (Element) element.getElementsByTagName(Keys.COMPANION_ADS).item(0);
    Element companion = (Element) companionAds.getElementsByTagName(Keys.COMPANION).item(0);
    // width and height must be numeric
    Integer.parseInt(companion.getAttribute(Keys.WIDTH));
    Integer.parseInt(companion.getAttribute(Keys.HEIGHT));
    
    
    // load Html Resource
    Element htmlEl = (Element) companion.getElementsByTagName(Keys.HTML_RESOURCE).item(0);
    // Each resource is optional and stored on its own, so one companion can carry HTML, iframe and
    // static URLs at once. The value is the first child node, text or CDATA.
    if (htmlEl != null) {
      String htmlUrl = htmlEl.getChildNodes().item(0).getNodeValue();
      compationCreative.setHtmlUrl(htmlUrl);
    }
    
    // load iframe Resource
    Element iframeEl = (Element) companion.getElementsByTagName(Keys.IFRAME_RESOURCE).item(0);
    if (iframeEl != null) {   
      String iFrameUrl = iframeEl.getChildNodes().item(0).getNodeValue();
      compationCreative.setIframeUrl(iFrameUrl);
    }
    
    // load static Resource
    Element staticEl = (Element) companion.getElementsByTagName(Keys.STATIC_RESOURCE).item(0);
    if (staticEl != null){
      String staticUrl = staticEl.getChildNodes().item(0).getNodeValue();
      compationCreative.setStaticUrl(staticUrl);
    }
    
    // companionClickThrough
    Element companionClickThrougEl = (Element) companion.getElementsByTagName(Keys.COMPANION_CLICK_THROUGH).item(0);
    if (companionClickThrougEl != null) {
      String companionClickThrough = companionClickThrougEl.getChildNodes().item(0).getNodeValue();
      compationCreative.setCompanionClickThrough(companionClickThrough);
    }
    
    // alt text
    Element altTextEl = (Element) companion.getElementsByTagName(Keys.ALT_TEXT).item(0);
    if (altTextEl != null) {
      String altText = companion.getElementsByTagName(Keys.ALT_TEXT).item(0).getChildNodes().item(0).getNodeValue();
      compationCreative.setAltText(altText);
    }
    
    // TRACKING EVENTS
    Element trackingEvents = (Element) companion.getElementsByTagName(Keys.TRACKING_EVENTS).item(0);
    if (trackingEvents != null) {
      // Every Tracking URL is added as an impression event, whatever its event attribute says.
      NodeList events = trackingEvents.getElementsByTagName(Keys.TRACKING);
      for (int i = 0; i < events.getLength(); i++) {
        compationCreative.addImpressionEvent(events.item(i).getTextContent());
      }
    }
    
    // COMPANION CLICK TRACKING
    NodeList clickEvents = companion.getElementsByTagName(Keys.COMPANION_CLICK_TRACKING);
    // CompanionClickTracking is searched anywhere under the companion, and the full text of each
    // match becomes a click event; no matches give no events.
    for (int i = 0; i < clickEvents.getLength(); i++) {
      compationCreative.addClickEvent(clickEvents.item(i).getTextContent());
    }
    return compationCreative;
  }

 
  private String unescapeXMLChars(String html) {
    // &amp; is replaced first, so double-escaped input is fully unescaped: "&amp;lt;" becomes
    // "&lt;" and then "<". The patterns hold no regex metacharacters, so replaceAll matches them
    // literally.
    html = html.replaceAll("&amp;",  "&");
    html = html.replaceAll("&apos;", "'");
    html = html.replaceAll("&quot;", "\"");
    html = html.replaceAll("&lt;",   "<");
    html = html.replaceAll("&gt;",   ">");
    return html;
  }

}
