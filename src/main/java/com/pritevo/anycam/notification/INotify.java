/*
 * Notification contract with setup, trigger and stop hooks; implementations define the behaviour.
 */
package com.pritevo.anycam.notification;

public interface INotify {
    public void init();

    public void notifyUser();

    public void stopNotify();
}
