package core;

/**
 * The screen hosting a call's details, told once they are loaded.
 */
public interface CallDetailsListener {
    void onCallDetailsLoaded(CallDetails callDetails);
}
