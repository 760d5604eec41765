/*
 * Holds one album's id and name, read from a JSON object whose keys depend on the network code
 * passed to the constructor. Any other code leaves both fields null.
 */
package com.galretra.filemanager.social;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumModel
{
	private String mId;
	private String mName;

	// socialNetwork: 0 = Facebook, 1 = VKontakte
	public AlbumModel(JSONObject obj, int socialNetwork) throws JSONException
	{
		// A missing key makes getString throw JSONException out of the constructor.
		if (socialNetwork == 0)
		{
			parseJsonFacebook(obj);
		} else if (socialNetwork == 1)
		{
			parseJsonVkontakte(obj);
		}
	}

	private void parseJsonVkontakte(JSONObject object) throws JSONException
	{
		mId = object.getString("aid");
		mName = object.getString("title");
	}

	private void parseJsonFacebook(JSONObject object) throws JSONException
	{
		mId = object.getString("id");
		mName = object.getString("name");
	}

	public String getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	/**
	 * Only the name is serialized, so the id is not kept.
	 */
	public String serializeString()
	{
		return mName;
	}
}
