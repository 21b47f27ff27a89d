/*
 * Stand-in for the billing service's purchase screen (started by GlobalData.openBilling for result
 * 9999). The purchase flow is not rebuilt: this screen answers unpaid (RESULT_CANCELED) at once and
 * never touches the licence.
 */
package billing.activities;

import android.app.Activity;
import android.os.Bundle;

public class ActivityBilling extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(RESULT_CANCELED);
        finish();
    }
}
