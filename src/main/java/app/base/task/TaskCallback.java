/*
 * Interface through which a background task hands back its result, typed only as Object.
 */
package app.base.task;

/** Receives the result of a background task on the main thread. */
public interface TaskCallback {
    void onPostExecute(Object result);
}
