package com.evrerel.monitorlibrary.util.handler;

/**
 * The work that a HandlerWorkingManager runs on its looper thread.
 */
public interface OnHandlerWorking {
    Object handlerWorking(Object[] args);
}
