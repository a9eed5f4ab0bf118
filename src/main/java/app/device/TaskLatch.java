package app.device;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

/**
 * Listener for all three ways a Task can end; releases its latch once the task is done.
 */
final class TaskLatch implements OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
    final CountDownLatch a = new CountDownLatch(1);

    @Override
    public void onSuccess(Object result) {
        a.countDown();
    }

    @Override
    public void onFailure(Exception exception) {
        a.countDown();
    }

    @Override
    public void onCanceled() {
        a.countDown();
    }
}
