/*
 * Table names for the five versioned script stores; MraidVersionStore and OrmmaBridgeVersionStore
 * hard-code matching literals.
 */
package unnamed;

public interface VersionTableNames {
    String ORMMA_VERSIONS = "ormma_versions";
    String ORMMA_BRIDGE_VERSIONS = "ormma_bridge_versions";
    String MRAID_VERSIONS = "mraid_versions";
    String EVENT_REPORTER_VERSIONS = "event_reporter_versions";
    String BUILDER_VERSIONS = "builder_versions";
}
