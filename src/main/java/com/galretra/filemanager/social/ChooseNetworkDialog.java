/*
 * Shows a fixed list of four networks and reports the tapped row's position to the listener as the
 * network id. A reset button clears all WebView cookies. RESOURCES and STRINGS are parallel arrays
 * read at the same position, so entries must stay in the same order in both. prepare must set the
 * listener before a row is tapped.
 */
package com.galretra.filemanager.social;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

public class ChooseNetworkDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener
{

	/**
	 * Row icons by position; the order must match STRINGS and the network ids the listener
	 * expects.
	 */
	private static final int[] RESOURCES =
	{ R.drawable.facebook, R.drawable.vkontakt, R.drawable.dropbox, R.drawable.flick, };

	private static final int[] STRINGS =
	{ R.string.networkFacebook, R.string.networkVkontakte, R.string.networkDropbox, R.string.networkFlckr, };

	private ListView mList;
	private TextView mTitle;
	private Button mReset;
	private DialogListener mListener;

	public ChooseNetworkDialog(Context context)
	{
		super(context, R.style.CustomDialogTheme);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.network_chooser);
	}

	public void prepare(DialogListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mTitle = (TextView) findViewById(R.id.title);
		mList = (ListView) findViewById(R.id.networkList);
		mList.setAdapter(new NetworksAdapter(getContext()));
		mList.setOnItemClickListener(this);

		mTitle.setTypeface(FileManager.getFileManager().getGeneralFont());
		
		mReset = (Button) findViewById(R.id.networkChooserBtnReset);
		mReset.setTypeface(FileManager.getFileManager().getGeneralFont());
		mReset.setOnClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Managed dialog 1 is removed before the listener runs, so the next step opens without
		// this dialog left in place.
		FileManager.getFileManager().removeDialog(1);
		mListener.onSocialNetworkSelected(position);

	}

	public void onClick(View v)
	{
		if (v.getId() == mReset.getId())
		{
			// A CookieSyncManager instance is created before CookieManager is used. Removing all
			// cookies clears every stored web login, so the next auth page asks for credentials
			// again.
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			// The confirmation toast is posted to the UI thread via the main FileManager object.
			FileManager.getFileManager().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(FileManager.getFileManager(),
							getContext().getResources().getString(R.string.networkChooserCleanupComplete),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public class NetworksAdapter extends ArrayAdapter
	{

		public NetworksAdapter(Context context)
		{
			super(context, R.layout.network_element);
		}

		@Override
		public int getCount()
		{
			// The row count is fixed at 4; it must equal the lengths of RESOURCES and STRINGS, or
			// getView indexes past their end.
			return 4;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each row is inflated anew; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.network_element, null);

			ImageView image = (ImageView) v.findViewById(R.id.ne_icon);
			image.setImageDrawable(getContext().getResources().getDrawable(RESOURCES[position]));
			image.setImageResource(RESOURCES[position]);

			TextView text = (TextView) v.findViewById(R.id.ne_text);
			text.setTypeface(FileManager.getFileManager().getGeneralFont());
			text.setText(getContext().getResources().getString(STRINGS[position]));

			return v;
		}
	}

}
