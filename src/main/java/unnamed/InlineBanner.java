/*
 * Ad component that BannerHtmlWrapper renders through FullPageAssembler; it adds no members of its
 * own.
 */
package unnamed;

public final class InlineBanner extends BaseAdComponent {
    private static final long serialVersionUID = 1L;
}
