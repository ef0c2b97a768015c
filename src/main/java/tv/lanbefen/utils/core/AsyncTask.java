/*
 * Declares an abstract subclass of the platform AsyncTask that adds no members.
 */
package tv.lanbefen.utils.core;

public abstract class AsyncTask extends android.os.AsyncTask {}
