package com.velradex.visiting.card.maker.exitpage_new.listeners;

/**
 * Told whether the exit page's app list could be fetched.
 */
public interface ExitAdListener {

    void onFailure();

    /**
     * Called once the list has been fetched and can be shown.
     */
    void onSuccess();
}
