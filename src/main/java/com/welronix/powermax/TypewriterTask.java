package com.welronix.powermax;

import android.widget.TextView;

/**
 * Appends the next message each tick, or "... " after the last one. It skips the index equal to
 * skippedMessageIndex and reposts itself every 300 ms until removed.
 */
class TypewriterTask implements Runnable {
  final SelectorScreen screen;

  TypewriterTask(SelectorScreen selector) {
    super();
    this.screen = selector;
  }

  @Override
  public void run() {
    TextView current = (TextView) screen.textSwitcher.getCurrentView();
    current
        .append(screen.messageIndex < screen.messages.length ? screen.messages[screen.messageIndex]
            : "... ");
    SelectorScreen.scrollToEnd(current);
    screen.textSwitcher.postInvalidate();
    screen.messageIndex++;
    if (screen.messageIndex == screen.skippedMessageIndex) {
      screen.messageIndex++;
    }
    screen.handler.postDelayed(this, 300);
  }
}
