/*
 * Serializable holder that pairs a space id and a refresh time with an ordered, mutable list of ad
 * components; the list starts empty and grows through addBanner. Index-based access guards the
 * range: for any index below 0 or at or past the size, removeBannerAt does nothing and getBannerAt
 * returns null.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds an ordered list of banners with their space id and refresh time.
 */
public final class BannerHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<AdComponent> banners = new ArrayList<>();
    private long spaceId;
    private long refreshTime;

    private long getSpaceId() {
        return spaceId;
    }

    public final void setSpaceId(long spaceId) {
        this.spaceId = spaceId;
    }

    public final long getRefreshTime() {
        return refreshTime;
    }

    public final void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this holder.
     */
    public final List<AdComponent> getBanners() {
        return banners;
    }

    private void setBanners(List<AdComponent> banners) {
        this.banners = banners;
    }

    public final void addBanner(AdComponent banner) {
        banners.add(banner);
    }

    private void removeBanner(AdComponent banner) {
        if (banners.contains(banner)) {
            banners.remove(banner);
        }
    }

    private void removeBannerAt(int index) {
        if (index < banners.size() && index >= 0) {
            banners.remove(index);
        }
    }

    private AdComponent getBannerAt(int index) {
        AdComponent result = null;

        if (index < banners.size() && index >= 0) {
            result = banners.get(index);
        }

        return result;
    }


}
