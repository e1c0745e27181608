/*
 * Builds WorkManager's SystemIdInfo from a generational work id by copying its work-spec id and
 * generation and adding the given entity count.
 */
package app.core;

import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.WorkGenerationalId;
import kotlin.jvm.internal.Intrinsics;

public final class GenerationalIdFactory {
    public static final SystemIdInfo create(WorkGenerationalId generationalId, int numEntities) {
        Intrinsics.checkNotNullParameter(generationalId, "generationalId");
        return new SystemIdInfo(generationalId.getWorkSpecId(), generationalId.getGeneration(), numEntities);
    }
}
