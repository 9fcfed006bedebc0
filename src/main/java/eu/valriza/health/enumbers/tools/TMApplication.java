/*
 * Application subclass that holds the shared repository and a map from activity class name to that
 * activity's ActivityTask list. dispatchCreate attaches an activity and a Handler to every task
 * stored under its class name, dispatchResume attaches the activity alone, and dispatchDestroy
 * attaches nulls for both. getRepository returns null until initRepository has run.
 */
package eu.valriza.health.enumbers.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import eu.valriza.health.enumbers.db.DataAccess;
import eu.valriza.health.enumbers.db.SqliteDataAccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TMApplication extends Application {

    /**
     * Keyed by getCanonicalName, so all instances of one activity class share one task list; a
     * class without a canonical name, such as an anonymous one, maps to the null key.
     */
    private Map<String, List<ActivityTask<?, ?, ?>>> listeners = new HashMap<>();
    private DataAccess repository;


    public DataAccess getRepository() {
        return this.repository;
    }

    public void dispatchDestroy(Activity activity) {
        // A class with no registered tasks gets null here and is skipped.
        List<ActivityTask<?, ?, ?>> tasks = this.listeners.get(activity.getClass().getCanonicalName());
        if(tasks != null) {
            Iterator<ActivityTask<?, ?, ?>> iterator = tasks.iterator();

            while(iterator.hasNext()) {
                ActivityTask<?, ?, ?> t = iterator.next();
                t.attachWithHandler(null, null);
            }
        }

    }

    /**
     * Unlike dispatchResume, this also hands each task the Handler.
     */
    public void dispatchCreate(Activity activity, Handler handler) {
        List<ActivityTask<?, ?, ?>> tasks = this.listeners.get(activity.getClass().getCanonicalName());
        if(tasks != null) {
            Iterator<ActivityTask<?, ?, ?>> iterator = tasks.iterator();

            while(iterator.hasNext()) {
                ActivityTask<?, ?, ?> t = iterator.next();
                t.attachWithHandler(activity, handler);
            }
        }

    }

    public void initRepository(Context context, Handler handler) {
        // Replaces any earlier repository each time it is called.
        this.repository = new SqliteDataAccess(context, handler);
    }

    public void dispatchResume(Activity activity) {
        List<ActivityTask<?, ?, ?>> tasks = this.listeners.get(activity.getClass().getCanonicalName());
        if(tasks != null) {
            Iterator<ActivityTask<?, ?, ?>> iterator = tasks.iterator();
            while(iterator.hasNext()) {
                ActivityTask<?, ?, ?> t = iterator.next();
                t.attach(activity);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
