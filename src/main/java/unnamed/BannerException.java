/*
 * Throwable carrying a banner error text in a private field, not in the Throwable message.
 */
package unnamed;

public final class BannerException extends Throwable {
    private String message;

    public BannerException(String message) {
        this.message = message;
    }

    private String getMessageText() {
        return message;
    }
}
