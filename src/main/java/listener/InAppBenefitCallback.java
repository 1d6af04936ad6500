/*
 * Reports either the loaded record count or a failure.
 */
package listener;

/**
 * Told on the main thread the number of records the app holds.
 */
public interface InAppBenefitCallback {
    void onCountLoaded(int record);

    void onFailure();
}
