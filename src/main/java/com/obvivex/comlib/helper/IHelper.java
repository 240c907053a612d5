package com.obvivex.comlib.helper;

/**
 * What CommUtils hands results and GL-thread work to.
 */
public interface IHelper {
    void onExcuteResult(String result);

    void onExcuteHandlerResult(int code, String result);

    void runOnGlThread(Runnable runnable);
}
