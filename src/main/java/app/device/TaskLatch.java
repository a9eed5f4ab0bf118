package app.device;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

/**
 * Listener for all three ways a Task can end; releases its latch once the task is done.
 */
final class TaskLatch implements OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
    /**
     * The count is one, so whichever callback fires first releases the waiters. Later countDown
     * calls have no further effect.
     */
    final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void onSuccess(Object result) {
        latch.countDown();
    }

    @Override
    public void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public void onCanceled() {
        latch.countDown();
    }
}
