/*
 * Stand-in for the ad service's ad manager script, which cannot be had. The app runs it in a hidden
 * web view (flipboard.service.AdManager): it asks the app to fetch its ad list (ads.json beside it,
 * one plain ad), and hands back the ads whose page falls in the range the app asks for, through
 * the flipmag: URLs that AdWebClient takes.
 */
var FLDefaultAdManager = {
    ads: [],
    setAdsMetaDataInScript: function (metadata) {
        this.ads = JSON.parse(metadata).ads;
    },
    willEnterSection: function (sectionId, service, deviceType, meta) {
    },
    chooseSectionAdSlots: function (sectionId, service, deviceType, firstPage, lastPage, userId, dimensions) {
        var slots = [];
        for (var i = 0; i < this.ads.length; i++) {
            if (this.ads[i].page >= firstPage && this.ads[i].page <= lastPage) {
                slots.push(this.ads[i]);
            }
        }
        window.location.href = "flipmag://ad-section-slots-chosen?adSlots=" + encodeURIComponent(JSON.stringify(slots));
    },
    markSectionAdViewed: function (ad) {
    },
    didInteractWithAd: function (ad, interactionType) {
    },
    didFlipPastPageIndex: function (pageIndex) {
    },
    didFlipToPageIndex: function (pageIndex) {
    },
    getLocalStorageDataOverBridge: function () {
    }
};
window.location.href = "flipmag://request-jsonp?url=" + encodeURIComponent("{base}/ads/ads.json");
