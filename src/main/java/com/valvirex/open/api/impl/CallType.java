package com.valvirex.open.api.impl;

/**
 * Which kind of call the pending make-call request is, so its results reach the right callback.
 */
enum CallType {
    MEETING, NEMO
}
