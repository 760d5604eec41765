/*
 * Downloads a script in the background and stores it, with its version, through a ContentResolver
 * update. execute takes the script URL and then the version, and doInBackground passes both to
 * downloadAndUpdate. That method fetches the text with DeviceUtil.readStream and, if any text was
 * read, calls writeVersion on the URI given to the constructor. Failures are swallowed and the
 * task returns nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UpdateVersionTask  extends AsyncTask<String, Integer, Void>
{
	
	private final static String tag = "UpdateVersionTask";
	private Uri uri;
	private Context context;
	
    @Override
    protected final Void doInBackground(String... params)
    {
		return downloadAndUpdate(params);
    }
    
    /**
     * constructor
     * @param context, the application context for resolving database
     * @param uri the uri where we need to update the version
     */
    
    public UpdateVersionTask(Context context, Uri uri){
    	this.uri = uri;
    	this.context = context;
    }

    

	/**
	 * Needs at least two params, or the indexing throws. Spaces become %20 and only http or https
	 * URLs are fetched; any other scheme leaves script null, so nothing is written.
	 */
	private Void downloadAndUpdate(String... params)
    {
    	
		String script = null;
		/**
		 * format of params
		 * 0: the url to load the script from
		 * 1: the version to update to
		 */
		String scriptUrl = params[0];
		String newVersion = params[1];
        try
        {
        	String   url = scriptUrl.replaceAll(" ", "%20");
            if (url.startsWith("http://") || url.startsWith("https://"))
            {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                script = DeviceUtil.readStream(connection.getInputStream());
            }

            if(script != null){
     		   writeVersion(script, newVersion, this.uri);
            }
        }
        catch (IOException e)
        {
        }
        catch (RemoteException e)
        {
        }
        catch (OperationApplicationException e)
        {
        }
    	
        return null;
    }

	/**
	 * Same fetch as downloadAndUpdate: returns the body text, or null for non-http(s) URLs, and
	 * lets I/O errors propagate.
	 */
	private static String downloadText(String urlString) throws IOException
	{
		String result = null;
		String url = urlString.replaceAll(" ", "%20");
		if (url.startsWith("http://") || url.startsWith("https://"))
		{
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			result = DeviceUtil.readStream(connection.getInputStream());
		}

		return result;
	}
	
	/**
	 * Sets version and blob on every row the provider matches at uri, since no selection is
	 * passed.
	 */
	private void writeVersion(String blob, String version, Uri uri) throws RemoteException, OperationApplicationException 
    {
		ContentValues cValues = new ContentValues();
        
        cValues.put("version", version);
        cValues.put("blob", blob);
        context.getContentResolver().update(uri, cValues, null, null);
    }
}
