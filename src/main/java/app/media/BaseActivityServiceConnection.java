/*
 * Links the billing service to a BaseActivity. On connect it wraps the binder with
 * BillingService.Stub.asInterface, stores it on the activity and then calls onBillingReady. On
 * disconnect it sets the stored service back to null.
 */
package app.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lordevan.hyperlapse.BaseActivity;

import common.BillingService;

public final class BaseActivityServiceConnection implements
    ServiceConnection {

  public BaseActivityServiceConnection(BaseActivity activity) {
    this.activity = activity;
  }

  private BaseActivity activity;

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    BaseActivity.setBillingService(activity, null);
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    BaseActivity.setBillingService(activity, BillingService.Stub.asInterface(service));
    // Must follow the store above, because the callback gets the value read back from the activity
    // through getBillingService.
    activity.onBillingReady(BaseActivity.getBillingService(activity));
  }
}
