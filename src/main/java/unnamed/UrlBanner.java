package unnamed;

/**
 * A URL that serves the banner content.
 */
public final class UrlBanner extends BaseAdComponent {
    private static final long serialVersionUID = 1L;
}
