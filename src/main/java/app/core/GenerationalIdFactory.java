package app.core;

public final class GenerationalIdFactory {
    /**
     * Rejects a null id and copies the id and generation as they are. numEntities is passed
     * through unchecked.
     */
    public static final GenerationalIdEntry create(GenerationalId generationalId, int numEntities) {
        Intrinsics.checkNotNullParameter(generationalId, "generationalId");
        return new GenerationalIdEntry(generationalId.getId(), generationalId.getGeneration(), numEntities);
    }
}
