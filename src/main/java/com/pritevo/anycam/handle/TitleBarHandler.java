package com.pritevo.anycam.handle;

/** Clicks on the left and right controls of a TitleBarView. */
public interface TitleBarHandler {
    void ClickLeft();

    void ClickRight();
}
