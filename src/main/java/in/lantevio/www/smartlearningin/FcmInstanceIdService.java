/*
 * Keeps the Firebase registration token current. On each refresh the new token is stored in
 * AppHelper's static field and handed to the database helper, and that helper is closed when the
 * service is destroyed.
 */
package in.lantevio.www.smartlearningin;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIdService extends FirebaseInstanceIdService {
    DatabaseHelper helper = new DatabaseHelper(this);

    @Override
    public void onTokenRefresh() {
        try {
            // The refreshed token is kept in AppHelper.selectedFile and also saved through the
            // helper with mode 2.
            AppHelper.selectedFile = FirebaseInstanceId.getInstance().getToken().toString();
            helper.gcmToken(2, AppHelper.selectedFile);
        } catch (Exception ignored) {
            // If getToken returns null, the toString call throws and execution lands here.
            AppHelper.showAlertDialog(this, getString(R.string.error_general), getString(R.string.error_h_general), getString(R.string.alert_button_text_ok));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            helper.close();
        } catch (Exception ignored) {
        }
    }

}
