/*
 * Clears the adapter's filter so every suggestion is listed again, then opens the field's
 * drop-down.
 */
package app.dialog;

 class DropDownRunnable implements Runnable {
    final CharCounterWatcher watcher;

    DropDownRunnable(CharCounterWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.adapter.getFilter().filter(null);
        watcher.messageEditText.showDropDown();
    }
}
