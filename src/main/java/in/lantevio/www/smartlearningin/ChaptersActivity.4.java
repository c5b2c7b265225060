package in.lantevio.www.smartlearningin;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.Html;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;

public class ChaptersActivity
	extends android.support.v7.app.AppCompatActivity
	implements AdapterView.OnItemSelectedListener
{

	private DownloadManager downloadManager;

	private int errorType = 0;
	private int retryCount = 0;
	private String storagePath="";
	private String classLevel="";
	private String chapterKey = "";
	private String fileExtension = ".app";
	boolean dataLoaded = false;
	int caScrollPosition = 0;
	ImageView activitiesIcon;

	public static class ProgressMessage {
		private Integer progress;
		private String message;

		public ProgressMessage(Integer progress) {
			this.progress = progress;
			this.message = "";
		}

		/**
		 * A message-only instance always carries progress 0.
		 */
		public ProgressMessage(String message) {
			this.progress = 0;
			this.message = message;
		}

		public Integer getProgress() {
			return progress;
		}

		@Override
		public String toString() {
			return "Message{" +
							"progress=" + progress +
							", message='" + message + '\'' +
							'}';
		}
	}

	private void applyTextColorStates(TextView v){
		try {
			// ColorStateList picks the first state set that matches, so the empty (default) set
			// must stay last; if it came first, pressed and focused colors would never apply.
			int[][] colorStates = new int[][]
							{
									new int[]{android.R.attr.state_pressed}, // pressed
									new int[]{android.R.attr.state_focused}, // focused
									new int[]{}                      // default
							};

			int[] colors = new int[]
							{
									getResources().getColor(R.color.white),
									getResources().getColor(R.color.grey),
									getResources().getColor(R.color.linkcolor)
							};

			ColorStateList myList = new ColorStateList(colorStates,colors);

			// Pressed and focused states are only entered by a view that is clickable and
			// focusable, so these flags are what make the color list change.
			v.setFocusable(true);
			v.setClickable(true);
			v.setTextColor(myList);
		} catch (Exception e) {
			AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
		}

	}

	private void confirmDeleteFile(String pKey, String pContentType){
		String file_name="";
		File file = null;
		boolean itemFile = false;
		try {
			if (!storagePath.equals("")) {
				String fileSubType = "";
				// Any content type not listed here gets no suffix, so its file name is pKey +
				// fileExtension.
				if (pContentType.equals("WorkSheet")) {
					fileSubType = "_WS";
				} else if (pContentType.equals("NCERT")) {
					fileSubType = "_NCERT";
				} else if (pContentType.equals("Notes")) {
					fileSubType = "_PQ";
				}
				// Skills files are named by the product code rather than pKey and carry no subtype
				// suffix. LiveVideos files sit directly under the storage folder key. All other
				// content types are nested under classLevel and chapterKey.
				if (pContentType.equals("Skills")) {
					file_name = storagePath + "/" + AppHelper.storageFolderKey + "/" + AppHelper.getFolderKey(pContentType) + "/" + AppHelper.productCodeC + fileExtension;
					file = new File(file_name);
					itemFile = file.exists();
				}
				else if (pContentType.equals("LiveVideos")) {
					file_name = storagePath + "/" + AppHelper.storageFolderKey + "/" + AppHelper.getFolderKey(pContentType) + "/" + pKey + fileSubType + fileExtension;
					file = new File(file_name);
					itemFile = file.exists();
				}
				else {
					file_name = storagePath + "/" + AppHelper.storageFolderKey + "/" + classLevel + "/" + chapterKey + "/" + AppHelper.getFolderKey(pContentType) + "/" + pKey + fileSubType + fileExtension;
					file = new File(file_name);
					itemFile = file.exists();
				}
			}
			// file stays null when storagePath is empty, so this line throws and the catch shows
			// the general error dialog instead of navigating back.
			final File target = new File(file.toString());
			if (itemFile==true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(Html.fromHtml(this.getString(R.string.RevertChanges)));
				builder.setTitle(Html.fromHtml("<font color=#f44336>" + this.getString(R.string.DeleteContent_H) + "</font>"));
				builder.setPositiveButton(this.getString(R.string.alert_button_text_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The result of delete() is not checked; returnToChapters runs whether or
						// not the file was removed.
						target.delete();
						returnToChapters();
					}
				});
				builder.setNegativeButton(this.getString(R.string.alert_button_text_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The dialog can't be cancelled, so the only ways out are Yes (delete, then go
				// back) or No (stay on this screen).
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
			else {
				returnToChapters();
			}
		} catch (Exception e) {
			AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
		}
	}
	/**
	 * Looks up the download manager entry for the given file in the given content folder.
	 *
	 * @return 1 paused, 2 pending, 3 running, 4 successful, 0 not found, -1 otherwise
	 */
	private int getDownloadStatus(String pFileName, String pDirectoryType ) {
		try {
			int result = 0;
			DownloadManager.Query query = new DownloadManager.Query();
			// The status constants are single bits, so OR-ing them makes the query return rows in
			// any of these four states.
			query.setFilterByStatus(DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_SUCCESSFUL);
			Cursor c = this.downloadManager.query(query);
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				final String str = c.getString(columnIndex);

				if (str != null) {
					String[] temp = c.getString(columnIndex).split("/");
					String downLFileName = str.substring(c.getString(columnIndex).lastIndexOf('/') + 1);
					String[] downLDirectoryType = c.getString(columnIndex).split("/");
					String folderKey = AppHelper.getFolderKey(pDirectoryType);
					// The match needs both the file name after the last '/' and the parent folder
					// name (the second-last path segment) to match. For example,
					// ".../X/Y/a_WS.app" matches file "a_WS.app" only when the folder key is "Y".
					if (pFileName.equals(downLFileName) && folderKey.equals(downLDirectoryType[temp.length - 2])) {
						// Only the first status check that matches decides the result; the bits
						// tested are the four the query filter allows, so a matched row always
						// gets a value from 1 to 4.
						if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED) {
							result = 1;
							break;
						}
						if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PENDING) {
							result = 2;
							break;
						}
						if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
							result = 3;
							break;
						}
						if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
							result = 4;
							break;
						}
					}
					else {
						c.moveToNext();
						continue;
					}
				}
				// The loop advances only past non-matching rows. A row with a null local URI, or a
				// match with some other status, ends the scan here with -1. On an empty cursor the
				// loop body never runs and the result stays 0.
				result=-1;
				break;
			}
			c.close();
			return result;
		}
		catch (Exception e)
		{
			AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
			return -1;
		}
	}

	private void showErrorMessage(int pErrorCode) {
		String title, msg;
		try {
			// The dialog chosen depends on the errorType field. pErrorCode is read only when
			// errorType is 5, and only code 10 shows anything there; any other code, or any
			// unlisted errorType, shows nothing.
			if (errorType == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(Html.fromHtml(ChaptersActivity.this.getString(R.string.SomethingWrong)));
				builder.setTitle(Html.fromHtml("<font color=#f44336>" + ChaptersActivity.this.getString(R.string.SomethingWrong_H) + "</font>"));
				builder.setPositiveButton(ChaptersActivity.this.getString(R.string.alert_button_text_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						returnToChapters();
					}
				});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
			else if (errorType == 2) {
				title = getString(R.string.DeleteFileTryAgain);
				msg = getString(R.string.SomethingWrong2);
				AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
			}
			else if (errorType == 3) {
				title = getString(R.string.NotPurchased);
				msg = getString(R.string.NotPurchased_H);
				AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
			}
			else if (errorType == 4) {
				title = getString(R.string.ContentNotFound);
				msg = getString(R.string.ContentNotFound_H);
				AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
			}
			else if (errorType == 6) {
				title = getString(R.string.NoInternet);
				msg = getString(R.string.NoInternet_H);
				AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
			}
			else if (errorType == 5) {
				switch (pErrorCode) {
					case (10):
						title = getString(R.string.DownloadConstSteps);
						msg = getString(R.string.DownloadConstSteps_H);
						AppHelper.showAlertDialog(this, title, msg, getString(R.string.alert_button_text_ok));
						break;
				}

			}
		} catch (Exception e) {
			AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
		}
	}

}
