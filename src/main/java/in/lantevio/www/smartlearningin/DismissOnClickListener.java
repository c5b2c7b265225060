/*
 * A dialog button listener that dismisses the dialog on any click and keeps the ChaptersActivity
 * passed to its constructor.
 */
package in.lantevio.www.smartlearningin;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

    final ChaptersActivity activity;



    DismissOnClickListener(ChaptersActivity activity) {

        this.activity = activity;

    }



    public void onClick(DialogInterface dialog, int i) {

        dialog.dismiss();

    }

}
