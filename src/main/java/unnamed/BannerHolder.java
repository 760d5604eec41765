package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds an ordered list of banners with a start and end time.
 */
public final class BannerHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<AdComponent> banners = new ArrayList<>();
    private long startTime;
    private long endTime;

    private long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final List<AdComponent> getBanners() {
        return banners;
    }

    private void setBanners(List<AdComponent> banners) {
        this.banners = banners;
    }

    /**
     * Duplicates and null are accepted; the list does not check them.
     */
    public final void addBanner(AdComponent banner) {
        banners.add(banner);
    }

    /**
     * Removes only the first equal entry.
     */
    private void removeBanner(AdComponent banner) {
        if (banners.contains(banner)) {
            banners.remove(banner);
        }
    }

    /**
     * An index out of range is ignored, with no exception.
     */
    private void removeBannerAt(int index) {
        if (index < banners.size() && index >= 0) {
            banners.remove(index);
        }
    }

    /**
     * Returns null for an out-of-range index, so null can also mean a stored null entry.
     */
    private AdComponent getBannerAt(int index) {
        AdComponent result = null;

        if (index < banners.size() && index >= 0) {
            result = banners.get(index);
        }

        return result;
    }


}
