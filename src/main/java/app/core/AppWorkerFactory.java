package app.core;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * WorkManager's worker factory. Each area binds a Creator for its worker into the map under the
 * worker's class name (one @Provides @IntoMap @StringKey in a module beside the worker), so every
 * worker gets its dependencies from the application's component. A class name with no creator
 * returns null, and WorkManager then falls back to its default factory.
 */
@Singleton
public final class AppWorkerFactory extends WorkerFactory {
    public interface Creator {
        ListenableWorker create(Context context, WorkerParameters parameters);
    }

    public final Map<String, Creator> creators;

    @Inject
    public AppWorkerFactory(Map<String, Creator> creators) {
        this.creators = creators;
    }

    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        Creator creator = creators.get(workerClassName);
        return creator != null ? creator.create(appContext, workerParameters) : null;
    }
}
