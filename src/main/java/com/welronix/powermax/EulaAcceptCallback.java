/*
 * Lets an activity react once the user accepts the licence dialog.
 */
package com.welronix.powermax;

interface EulaAcceptCallback {
    void onAccepted();
}
