package flipboard.gui;

import flipboard.service.AdSlotImages;

/** A phone page holding one ad (an AdItemView over the whole page under the header). */
public final class AdPage extends SectionPage {
    private AdSlotImages ad;

    public AdPage(SectionView sectionView) {
        super(sectionView);
        viewed = true;
    }

    public final void setAd(AdSlotImages ad) {
        this.ad = ad;
    }

    public final AdSlotImages getAd() {
        return ad;
    }
}
