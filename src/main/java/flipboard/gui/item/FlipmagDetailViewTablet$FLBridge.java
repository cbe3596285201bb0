package flipboard.gui.item;

import android.util.FloatMath;
import android.webkit.JavascriptInterface;

import flipboard.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class FlipmagDetailViewTablet$FLBridge {
    final FlipmagDetailViewTablet tablet;
    FlipmagDetailViewTablet$FLBridge(FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }

    @JavascriptInterface
    public void log(String message) {
    }

    @JavascriptInterface
    public void setContentHeight(String totalScrollHeight) {
        FlipmagDetailViewTablet tablet = this.tablet;
        float scrollHeight = Integer.parseInt(totalScrollHeight);
        int newScrollHeight = (int) (FloatMath.ceil(scrollHeight * tablet.density));
        tablet.setContentHeight(newScrollHeight);
    }

    @JavascriptInterface
    public void setContentWidth(String totalScrollWidth) {
        FlipmagDetailViewTablet tablet = this.tablet;
        float scrollWidth = (float)Integer.parseInt(totalScrollWidth);
        int newScrollWidth = (int) (Math.ceil(scrollWidth * tablet.density));
        tablet.setContentWidth(newScrollWidth);
    }

    @JavascriptInterface
    public void dumpHTML(String htmlContent) {
    }

    @JavascriptInterface
    public void parseHTML(String htmlContent) {
        this.parseHTMLForLinks(htmlContent);
    }

    @JavascriptInterface
    public void parseHTMLForLinks(String htmlContent) {
        int linkTagIndex;
        for (int pos = 0; pos >= 0; pos = htmlContent.indexOf("\"", linkTagIndex)) {
            String linkUrl = "<a href=\"";

            linkTagIndex = htmlContent.indexOf(linkUrl, pos);
            if (linkTagIndex < 0) {
                break;
            }

            linkTagIndex += linkUrl.length();
            FlipmagDetailViewTablet tablet = this.tablet;

            int anchorEnd = htmlContent.indexOf("\"", linkTagIndex);
            String link = htmlContent.substring(linkTagIndex, anchorEnd);

            if (tablet.links == null) {
                tablet.links = new ArrayList();
            }

            if (!tablet.links.contains(link)) {

                tablet.links.add(link);

            }
        }

        FlipmagDetailViewTablet tablet = this.tablet;

        if (tablet.links != null && !tablet.links.isEmpty()) {

            Iterator linkIterator = tablet.links.iterator();

            while (linkIterator.hasNext()) {
                String link = (String) linkIterator.next();

                if (tablet.pageStates == null) {
                    tablet.pageStates = new HashMap();
                }

                FlipmagMagazineCallback callback = new FlipmagMagazineCallback(tablet, link);
                tablet.appService.fetchSourceMagazine(tablet.appService.getUser(), DateFormatter.normalizeUrl(link), callback);
            }
        }
    }
}
