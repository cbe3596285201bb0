package flipboard.gui.item;

import android.util.FloatMath;
import android.webkit.JavascriptInterface;

import flipboard.service.FlipboardManager;
import flipboard.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class FlipmagDetailView$FLBridge {
    final FlipmagDetailView owner;

    FlipmagDetailView$FLBridge(FlipmagDetailView magDetailView) {
        owner =  magDetailView;

    }

    /**
     * Handles log calls from Javascript; the messages are discarded.
     */
    @JavascriptInterface
    public void log(String str) {
    }

    /**
     * Receives the content height of the page in CSS pixels.
     */
    @JavascriptInterface
    public void setContentHeight(String str) {
        owner.preparePage((int) FloatMath.ceil(((float) Integer.parseInt(str)) * owner.scale));
    }

    @JavascriptInterface
    public void setContentWidth(String str) {
        owner.setTotalWidth((int) Math.ceil((double) (((float) Integer.parseInt(str)) * owner.scale)));
        if (owner.horizontal && owner.contentLoaded) {
            owner.updatePageOrientation();
        }
    }

    @JavascriptInterface
    public void dumpHTML(String str) {
    }

    @JavascriptInterface
    public void parseHTML(String str) {
        parseHTMLForLinks(str);
    }

    @JavascriptInterface
    public void parseHTMLForLinks(String str) {
        int i = 0;
        while (true) {
            int indexOf = str.indexOf("<a href=\"", i);
            if (indexOf < 0) {
                break;
            }
            int length = indexOf + "<a href=\"".length();
            i = str.indexOf("\"", length);
            String substring = str.substring(length, i);
            if (owner.links == null) {
                owner.links = new ArrayList();
            }
            if (!owner.links.contains(substring)) {
                owner.links.add(substring);
            }
        }
        if (owner.links != null && !owner.links.isEmpty()) {
            Iterator<String> it = owner.links.iterator();
            while (it.hasNext()) {
                String str_link = (String) it.next();
                if (owner.pendingRequests == null) {
                    owner.pendingRequests = new HashMap();
                }
                MagazineInfoCallback magazineInfoCallback = new MagazineInfoCallback(owner, str_link);
                FlipboardManager.instance.fetchSourceMagazine(FlipboardManager.instance.getUser(), DateFormatter.encode(str_link), magazineInfoCallback);
            }
        }
    }
}
