/*
 * Lets an in-call service act as a lifecycle owner. Each framework callback first notifies a
 * ServiceLifecycleDispatcher and then runs the platform handler. Observers of lifecycle therefore
 * get events in step with the service's own create, bind, start and destroy calls.
 */
package androidx.core.telecom

import android.content.Intent
import android.os.IBinder
import android.telecom.InCallService
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher

public open class InCallServiceCompat() : InCallService(), LifecycleOwner {
    public companion object {
        public val TAG: String? = InCallService::class.simpleName
    }

    /**
     * Created during construction with this service as owner, so lifecycle can be read before
     * onCreate runs.
     */
    private val lifecycleRegistry: ServiceLifecycleDispatcher = ServiceLifecycleDispatcher(this)

    public override val lifecycle: Lifecycle
        get() = lifecycleRegistry.lifecycle

    public override fun onBind(intent: Intent?): IBinder? {
        // The dispatcher is told before super runs, so lifecycle events keep the same order as the
        // callbacks.
        lifecycleRegistry.onServicePreSuperOnBind();
        return super.onBind(intent);
    }

    public override fun onCreate() {
        lifecycleRegistry.onServicePreSuperOnCreate();
        super.onCreate();
    }

    public override fun onDestroy() {
        lifecycleRegistry.onServicePreSuperOnDestroy();
        super.onDestroy();
    }

    @Deprecated("Deprecated in Java")
    public override fun onStart(intent: Intent?, startId: Int) {
        lifecycleRegistry.onServicePreSuperOnStart();
        super.onStart(intent, startId);
    }

    public override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId);
    }
}
