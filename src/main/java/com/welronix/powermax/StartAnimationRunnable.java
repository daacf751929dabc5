/*
 * Starts the owner's status animation if one is set, then clears the field so later runs do
 * nothing.
 */
package com.welronix.powermax;

class StartAnimationRunnable implements Runnable {
    final SelectorScreen owner;

    StartAnimationRunnable(SelectorScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (null != owner.statusAnim) {
            owner.statusAnim.start();
        }
        owner.statusAnim = null;
    }
}
