/*
 * Runs the dialog's search with the field's text as it is when this executes.
 */
package co.welmevia.app;

class SearchRunnable implements Runnable{
    final SearchDebounceTask debounceTask;

    SearchRunnable(SearchDebounceTask task){
        this.debounceTask = task;
    }
    public void run(){
        debounceTask.watcher.dialog.searchLocations(debounceTask.text.toString());
    }

}
