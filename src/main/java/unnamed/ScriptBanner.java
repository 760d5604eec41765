package unnamed;

/**
 * Marker type that selects the script assembler, which edits the banner's own page.
 */
public final class ScriptBanner extends BaseAdComponent {
    private static final long serialVersionUID = 1L;
}
