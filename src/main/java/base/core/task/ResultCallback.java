/*
 * Base callback whose onPostExecute does nothing; subclasses override it to receive the result.
 */
package base.core.task;

/** Receives the result of a background task on the main thread. */
public class ResultCallback {
    public void onPostExecute(Object result) {
    }
}
