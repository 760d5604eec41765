/*
 * Keeps downloaded script versions in one SQLite table reached through a MadDatabase helper.
 * Writers open the writable database, work inside a transaction that commits only after
 * setTransactionSuccessful, and then close it; queryVersion reads the first column of the first
 * row. The data methods are synchronized on the instance and need database and tableName. The
 * MadDatabase constructor fills these in, and the other constructors leave them null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mad.provider.MadDatabase;

public class VersionStore
{
	/**
	 * Event names, assigned once in the static initializer below.
	 */
	private static String orientationEvent;
    private StoreHelper helper;
	private static String sizeEvent;
	private static String networkEvent;
	private static String headingEvent;
	private static String keyboardEvent;
	private static String locationEvent;
	private static String screenEvent; 
	private static String stateEvent;
	private static String tiltEvent;
	private static String shakeEvent;
	private static boolean enabled;
	public MadDatabase database;
	public String tableName;

	static
	{
		orientationEvent = "orientationChange";
		sizeEvent = "sizeChange";
		networkEvent = "networkChange";
		headingEvent = "headingChange";
		keyboardEvent = "keyboardChange";
		locationEvent = "locationChange";
		screenEvent = "screenChange";
		stateEvent = "stateChange"; 
		tiltEvent = "tiltChange";
		shakeEvent = "shake";
		enabled = true;
	}

	
    private VersionStore(StoreHelper storeHelper){

    }
    
    public VersionStore(){
    }

	/**
	 * Points the store at the "mraid_versions" table of the given helper.
	 */
	private VersionStore(MadDatabase db){
    	this.tableName = "mraid_versions";
    	this.database = db;
    }
    
	/**
	 * Inserts one row in a transaction. An insert failure is printed and rethrown, and since
	 * success was never marked, endTransaction rolls it back. The database is closed in every
	 * case.
	 */
	protected synchronized void insertVersion(String blob, String version){
        ContentValues cValues = new ContentValues();

        cValues.put("version", version);
        cValues.put("blob", blob);
        
        SQLiteDatabase db = this.database.getWritableDatabase();
        db.beginTransaction();
        try{
        db.insertOrThrow(this.tableName, null, cValues);
        db.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        	throw e;
        }finally {
        	db.endTransaction();
        	db.close();
        }
	}
	
	/**
	 * Deletes every row and commits.
	 */
	protected synchronized void clearVersions(){
		SQLiteDatabase db = this.database.getWritableDatabase();
		db.beginTransaction();
		try{
			db.delete(this.tableName, null, null);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Deletes all rows and then inserts the new one in a single transaction, so on success the
	 * table holds just this row. If the insert throws, the rollback keeps the old rows.
	 */
	protected synchronized void replaceVersion(String blob, String version){
		ContentValues cValues = new ContentValues();
		cValues.put("version", version);
		cValues.put("blob", blob);
		SQLiteDatabase db = this.database.getWritableDatabase();
		db.beginTransaction();
		try{
			// delete all, so we don't have multiple entries
			db.delete(this.tableName, null, null);
			db.insertOrThrow(this.tableName, null, cValues);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
	     	db.close();
		}
	}
	
	/**
	 * Returns the first requested column of the first row as a string, or null for an empty table,
	 * so put the wanted column first, e.g. {"version"}. Closes the cursor and then the helper.
	 */
	protected synchronized String queryVersion(String[] columns){
		SQLiteDatabase tempDatabase = this.database.getReadableDatabase();
		Cursor cursor = tempDatabase.query(this.tableName, columns, null, null, null, null, null);
		String version = null;
		if(cursor != null && cursor.getCount() != 0 ){
			cursor.moveToFirst();
			version = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		this.database.close();
		return version;
	}
	
	
}
