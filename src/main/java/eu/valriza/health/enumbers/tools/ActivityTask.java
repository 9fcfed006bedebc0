package eu.valriza.health.enumbers.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * AsyncTask base that lets a running task be re-attached to a newer Activity through hooks that
 * subclasses override.
 */
public abstract class ActivityTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult> {
    /**
     * The activity this task is attached to; each task holds its own.
     */
    protected Activity activity;
    protected Handler handler;

    /**
     * Called only by attachWithHandler when the activity passed in is null.
     */
    protected void onNoActivity() {
    }

    /**
     * <p>Attach the task to a context.</p>
     * <p>In case you need a Handler to send messages back to the UI from, for example, a background
     * thread, please use {@link #attachWithHandler(Activity, Handler)} instead.</p>
     *
     * @param activity The context to attach the Task to
     */
    public void attach(Activity activity) {
        // A null activity is stored but calls no hook, unlike attachWithHandler, which calls
        // onNoActivity.
        this.activity = activity;

        if (this.activity != null) {
            onAttached(activity);
        }
    }

    /**
     * <p>Attach the task to a context and a Handler.</p>
     *
     * @param activity The context to attach the Task to
     * @param handler  The userHandler from the activity
     */
    public void attachWithHandler(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        if (this.activity == null) {
            onNoActivity();
        } else {
            onAttachedWithHandler(activity, handler);
        }
    }

    /**
     * <p>Hook for attaching a context.</p>
     * <p>In case you need a Handler to send messages back to the UI from, for example, a background
     * thread, please use {@link #onAttachedWithHandler(Activity, Handler)}.</p>
     *
     * @param activity The context to attach the Task to
     */
    protected void onAttached(Activity activity) {

    }

    /**
     * <p>Hook for attaching a context and a Handler.</p>
     *
     * @param activity The context to attach the Task to
     * @param handler  The userHandler from the activity
     */
    protected void onAttachedWithHandler(Activity activity, Handler handler) {

    }
}
