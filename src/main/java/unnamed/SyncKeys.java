/*
 * Shared names for a sync store and its version, update and cookie keys.
 */
package unnamed;

public interface SyncKeys
{
	String syncName = "mad_sync";
	
	String localVersionKey = "local_version";
	
	String lastUpdateKey = "last_update";
	
	String cookieKey = "mad_cookie";

}
