package unnamed;

/**
 * Helper handed to a {@link VersionStore}.
 */
public class StoreHelper {
}
