/*
 * Ad component that BannerHtmlWrapper renders through CombinedPageAssembler; it declares only a
 * serial version.
 */
package unnamed;

public final class MarkupBanner extends BaseAdComponent {
    private static final long serialVersionUID = 1L;
}
