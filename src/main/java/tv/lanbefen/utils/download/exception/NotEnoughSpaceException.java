package tv.lanbefen.utils.download.exception;

/**
 * Thrown when the storage has less room than the download needs.
 */
public class NotEnoughSpaceException extends Exception {

    public NotEnoughSpaceException(String message) {
        super(message);
    }
}
