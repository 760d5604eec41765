/*
 * Asset file names for scripts and the native SDK folder, shared as interface constants.
 */
package unnamed;

interface ScriptAssets
{
    String ormmaScript = "ormma.js";
    String ormmaBridgeScript = "ormma_bridge.js";
    String mraidScript = "mraid.js";
    String builderScript = "builder.js";
    String eventReporterScript = "event_reporter.js";
    String nativeSdkDir = "native_sdk";
}
