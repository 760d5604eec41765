/*
 * Displays an image downloaded from a URL passed in the launching intent, with a bottom bar
 * holding an ok button that saves the image and a close button that finishes the activity.
 * onCreate builds the views in code, then onStart skins the buttons from theme bitmaps, wires
 * their clicks and starts a BitmapDownloader, which decodes the image off the main thread and
 * passes it through a BitmapTarget to the ZoomableImageView. The save dialog reads the bitmap back
 * from that view, so saving does nothing until a download has succeeded. SaveDialogListener writes
 * the bitmap as a PNG into the public Pictures directory and reports the outcome in a second
 * dialog.
 */
package com.mad.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BannerHtmlWrapper;
import unnamed.DeviceUtil;
import unnamed.AdComponent;

public final class ImageActivity extends Activity {
	private static final String TAG = "ImageActivity";
	private static final String URL_KEY = "url_to_load";
	private ImageButton closeButton;
	private ImageButton okButton;
	/**
	 * Created in buildLayout; onStart hands it to the download target, and showSaveDialog reads
	 * the decoded bitmap back from it.
	 */
	ZoomableImageView imageView;

	/* ===== Activity overrides ============================================= */

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before onStart, which styles the buttons and passes imageView to
		// the download target.
		buildLayout();
	}

	@Override
	protected final void onStart() {
		super.onStart();
		
		// The launching intent must carry extras with the image address under URL_KEY.
		String url = getIntent().getExtras().getString(URL_KEY);

		// Each onStart creates a new target and downloader, because an AsyncTask runs only once,
		// so returning to the activity starts a fresh download.
		BitmapTarget target = new BitmapTarget(imageView);
		BitmapDownloader downloader = new BitmapDownloader(target);
		
		StateListDrawable drawable = null;

		// Only the unpressed state has an image, so the icon shows while the button is up and no
		// state matches while it is held down.
		drawable = new StateListDrawable();
		drawable.addState(	new int[] {-android.R.attr.state_pressed},
							new BitmapDrawable(loadThemeBitmap(this, "close.png", true)));
		closeButton.setImageDrawable(drawable);

		drawable = new StateListDrawable();
		drawable.addState(	new int[] {-android.R.attr.state_pressed},
							new BitmapDrawable(loadThemeBitmap(this, "ok.png", true)));
		okButton.setImageDrawable(drawable);
		
		closeButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		okButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSaveDialog();
					}
				});

		executeLoad(downloader, url);
	}

	/* ===== implementation -------------------------------------------- */

	private void buildLayout() {
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = null;
		
		LinearLayout buttonsContainer = new LinearLayout(this);
		// The image view's ABOVE rule refers to this same id, so both must change together.
		buttonsContainer.setId(37453);
		// The bar height is 40 times DeviceUtil.getDensity(this), truncated by the int cast; a
		// value of 1.5 gives 60 pixels.
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(40.0f * DeviceUtil.getDensity(this)));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonsContainer.setLayoutParams(params);
		buttonsContainer.setBackgroundColor(0x00000000);

		// Both buttons share these params, and a weight of 1 each splits the bar width in half.
		// The ok button is added first, so it sits on the left.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonParams.weight = 1.0f;
		closeButton = new ImageButton(this);
		// With no background, only the state image and the bar's own background bitmap are
		// visible.
		closeButton.setBackgroundDrawable(null);
		closeButton.setLayoutParams(buttonParams);

		okButton = new ImageButton(this);
		okButton.setBackgroundDrawable(null);
		okButton.setLayoutParams(buttonParams);

		buttonsContainer.addView(okButton);
		buttonsContainer.addView(closeButton);
		BitmapDrawable buttonBG = new BitmapDrawable(loadThemeBitmap(this, "bkgrnd.png", true));
		buttonsContainer.setBackgroundDrawable(buttonBG);

		imageView = new ZoomableImageView(this);
		// The image view is anchored above the bar, so it never covers the buttons.
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, 37453);
		imageView.setLayoutParams(params);

		layout.addView(buttonsContainer);
		layout.addView(imageView);

		this.setContentView(layout);
	}

	/**
	 * From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared serial executor,
	 * so the download goes to a new cached thread pool instead. Older releases call execute
	 * directly.
	 */
	private static void executeLoad(BitmapDownloader downloader, String url) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ExecutorService es = Executors.newCachedThreadPool();
			downloader.executeOnExecutor(es, url);
		} else {
			downloader.execute(url);
		}
	}

	/**
	 * Repeats the button styling and click wiring that onStart does inline.
	 */
	private void setupButtons() {
		StateListDrawable drawable = null;

		drawable = new StateListDrawable();
		drawable.addState(	new int[] {-android.R.attr.state_pressed},
							new BitmapDrawable(loadThemeBitmap(this, "close.png", true)));
		closeButton.setImageDrawable(drawable);

		drawable = new StateListDrawable();
		drawable.addState(	new int[] {-android.R.attr.state_pressed},
							new BitmapDrawable(loadThemeBitmap(this, "ok.png", true)));
		okButton.setImageDrawable(drawable);

		closeButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		okButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSaveDialog();
					}
				});
	}

	/**
	 * Joins DeviceUtil.getDensityBucket, AdStyleManager.getCurrentTheme and the asset name with
	 * slashes, so bucket b and theme t give b/t/close.png, and passes that path to
	 * DeviceUtil.loadJarBitmap.
	 */
	private static Bitmap loadThemeBitmap(Context context,
			String assetName, boolean hires) {

		String path = DeviceUtil.getDensityBucket(context) + "/" +
				AdStyleManager.getCurrentTheme() + "/" + assetName;

		return DeviceUtil.loadJarBitmap(path);
	}

	private void showSaveDialog() {
		Bitmap bitmap = imageView.getBitmap();
		// Nothing is shown while the view has no bitmap, that is, before a download finishes or
		// after one fails.
		if (bitmap != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The same EditText serves as the dialog's content view and as the listener's source
			// for the file name. Cancel has a null listener, so it only closes the dialog.
			EditText input = new EditText(this);

			SaveDialogListener listener = new SaveDialogListener(input, bitmap);
			builder	.setTitle("Save image")
					.setMessage("Enter name of file")
					.setPositiveButton("Ok", listener)
					.setNegativeButton("Cancel", null)
					.setView(input)
					.create().show();
		}
	}

	/* ===== implementation - classes -------------------------------------- */

	final class SaveDialogListener implements DialogInterface.OnClickListener {

		/**
		 * Result codes for status; any value other than STATUS_SAVED is reported as a failure.
		 */
		private static final int STATUS_UNSET = -1;
		private static final int STATUS_SAVED = 0;
		private static final int STATUS_SAVING = 1;
		private static final int STATUS_FAILED = 2;

		/**
		 * Starts as STATUS_UNSET, and each save attempt overwrites it.
		 */
		int status = -1;

		private EditText nameInput;
		private Bitmap bitmap;

		public SaveDialogListener(EditText input, Bitmap bitmap) {
			this.nameInput = input;
			this.bitmap = bitmap;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// An entered name n becomes n.png in the public Pictures directory; an empty name
			// yields a file named .png.
			String filename = nameInput.getText().toString();
			File destination = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			File filepath = new File(destination, filename + ".png");

			// a missing storage or an uncreatable file skips the result dialog
			save: {
				try {
					if (!isStorageMounted()) {
						status = STATUS_FAILED;
						break save;
					}
					// The return value of mkdirs is ignored because it is also false when the
					// directory already exists; createNewFile decides the outcome next.
					destination.mkdirs();
					// An existing file is kept and overwritten by the stream below; only a new
					// file that cannot be created fails here.
					if (!filepath.exists() && !filepath.createNewFile()) {
						status = STATUS_FAILED;
						break save;
					}

					FileOutputStream output = new FileOutputStream(filepath);
					// PNG is lossless and Android ignores the quality argument for it, so 90 does
					// not change the output.
					bitmap.compress(CompressFormat.PNG, 90, output);
					output.close();

					status = STATUS_SAVED;
				} catch (IOException e) {
					status = STATUS_FAILED;
				}

				// Reached after a completed write or an IOException; anything but STATUS_SAVED is
				// shown as a failure.
				String message = "";
				if (status == STATUS_SAVED) {
					message = "File sucessfully stored!";
				} else {
					message = "Failed to save file...";
				}

				new AlertDialog.Builder(ImageActivity.this)
					.setMessage(message)
					.setPositiveButton(	"Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
					.show();
			}

			// Sent on every click, even when nothing was saved, so media scanners scan the file.
			ImageActivity.this.sendBroadcast(
					new Intent(	Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.fromFile(filepath)));
		}


		/**
		 * Runs the same checks and write as onClick but returns early instead of breaking out, so
		 * those two early failures also skip showResult.
		 */
		private void saveBitmap(String filename) {
			File destination = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			File filepath = new File(destination, filename + ".png");

			try {
				if (!isStorageMounted()) {
					status = STATUS_FAILED;
					return;
				}
				destination.mkdirs();
				if (!filepath.exists() && !filepath.createNewFile()) {
					status = STATUS_FAILED;
					return;
				}

				FileOutputStream output = new FileOutputStream(filepath);
				bitmap.compress(CompressFormat.PNG, 90, output);
				output.close();

				status = STATUS_SAVED;
			} catch (IOException e) {
				status = STATUS_FAILED;
			}

			showResult();
		}

		/**
		 * The dialog is tied to the activity, and its Ok button only dismisses it.
		 */
		private void showResult() {
			String message = "";
			if (status == STATUS_SAVED) {
				message = "File sucessfully stored!";
			} else {
				message = "Failed to save file...";
			}

			new AlertDialog.Builder(ImageActivity.this)
					.setMessage(message)
					.setPositiveButton(	"Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
					.show();
		}

		/**
		 * True only for MEDIA_MOUNTED, so storage mounted read-only counts as unavailable.
		 */
		private boolean isStorageMounted() {
			String state = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(state);
		}
	};


	/**
	 * Hands a decoded bitmap to the image view; the downloader calls setBitmap on the main thread,
	 * possibly with null.
	 */
	public class BitmapTarget {
		ZoomableImageView imageView;
		private ImageActivity activity;
		BitmapTarget() {
		}
		public BitmapTarget(ZoomableImageView imageView) {
			this.imageView = imageView;
		}
		public final void setBitmap(Bitmap bitmap) {
			imageView.setBitmap(bitmap);
		}



		/**
		 * The head starts as HEAD_OPEN plus HEAD_CLOSE, and both inserts use offset 6, so
		 * VIEWPORT_META ends up before TITLE. The four inserts at 0 run in reverse order, giving
		 * HTML_OPEN, head, BODY_OPEN, DIV_OPEN, the source, then DIV_CLOSE, BODY_CLOSE and
		 * HTML_CLOSE.
		 */
		public static String buildHtml(AdComponent banner, Context context) {
	        StringBuilder html = new StringBuilder(banner.getSource());
	        StringBuffer head = new StringBuffer(BannerHtmlWrapper.HEAD_OPEN + BannerHtmlWrapper.HEAD_CLOSE);
	        head.insert(6, BannerHtmlWrapper.TITLE);
	        head.insert(6, BannerHtmlWrapper.VIEWPORT_META);


	        // The banner's markup goes into the head as a script.
	        head = BannerHtmlWrapper.injectScript(head,html);

	        // Each injector returns the buffer that the next one extends, so the call order is the
	        // order in which content is added.
	        head = BannerHtmlWrapper.injectMraid(head,context);
	        head = BannerHtmlWrapper.injectOrmma(head,context);
	        head = BannerHtmlWrapper.injectOrmmaBridge(head,context);
	        head = BannerHtmlWrapper.injectStyle(head);

	        html.insert(0, BannerHtmlWrapper.DIV_OPEN).insert(0, BannerHtmlWrapper.BODY_OPEN).insert(0, head.toString()).insert(0, BannerHtmlWrapper.HTML_OPEN);

	        html.append(BannerHtmlWrapper.DIV_CLOSE).append(BannerHtmlWrapper.BODY_CLOSE).append(BannerHtmlWrapper.HTML_CLOSE);

	        return html.toString();
		}
		/**
		 * Builds the same head as buildHtml around the given content but returns only the head,
		 * without the page wrapper.
		 */
		public static StringBuffer buildHead(StringBuilder content, Context context) {
			StringBuilder html = content;
	        StringBuffer head = new StringBuffer(BannerHtmlWrapper.HEAD_OPEN + BannerHtmlWrapper.HEAD_CLOSE);
	        head.insert(6, BannerHtmlWrapper.TITLE);
	        head.insert(6, BannerHtmlWrapper.VIEWPORT_META);


	        head = BannerHtmlWrapper.injectScript(head,html);

	        head = BannerHtmlWrapper.injectMraid(head,context);
	        head = BannerHtmlWrapper.injectOrmma(head,context);
	        head = BannerHtmlWrapper.injectOrmmaBridge(head,context);
	        head = BannerHtmlWrapper.injectStyle(head);

	        return head;

		}
	}

	/**
	 * Runs fetchBitmap on a worker thread and delivers the result to the BitmapTarget on the main
	 * thread; the result is null on any handled failure.
	 */
	final class BitmapDownloader extends AsyncTask<String, Void, Bitmap> {
		private BitmapTarget callback;
		private ImageActivity activity;

		public BitmapDownloader(BitmapTarget callback) {
			this.callback = callback;
		}

		@Override
		protected final Bitmap doInBackground(String... params) {
			return fetchBitmap(params);
		}

		@Override
		protected final void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		private Bitmap fetchBitmap(String... params) {
			// Only the first argument is used, and executeLoad passes exactly one URL.
			return downloadBitmap(params[0]);
		}

		private void showBitmap(Bitmap bitmap) {
			callback.setBitmap(bitmap);
		}

		/* ===== util methods =================================================== */
		private static Bitmap downloadBitmap(String url) {
			Bitmap bitmap = null;
			HttpURLConnection conn = null;

			BufferedInputStream inStream = null;
			try {
				URL u = new URL(url);

				conn = (HttpURLConnection) u.openConnection();
				conn.setDoInput(true);
				// Keep-Alive asks the server to hold the connection open, but the stream is still
				// closed and the connection disconnected after decoding.
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.connect();

				// An 8192-byte buffer feeds decodeStream, which returns null for data it cannot
				// decode, so a non-image response also yields null.
				inStream = new BufferedInputStream(conn.getInputStream(), 8192);
				bitmap = BitmapFactory.decodeStream(inStream);

				inStream.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				if (inStream != null) { try { inStream.close(); } catch (IOException ignored) { } }
				if (conn != null) { conn.disconnect(); }
			} catch (IOException e) {
				if (inStream != null) { try { inStream.close(); } catch (IOException ignored) { } }
				if (conn != null) { conn.disconnect(); }
			} catch (OutOfMemoryError e) {
				if (inStream != null) { try { inStream.close(); } catch (IOException ignored) { } }
				if (conn != null) { conn.disconnect(); }
				bitmap = null;
			} catch (Throwable e) {
				if (inStream != null) { try { inStream.close(); } catch (IOException ignored) { } }
				if (conn != null) { conn.disconnect(); }
				throw e;
			}

			return bitmap;
		}
	}

}
