/*
 * Checked exception that carries only a message describing the failure.
 */
package privatia.instadownloader.data.model;

public class InstaException extends Exception {

    public InstaException(String detailMessage) {
        super(detailMessage);
    }
}
