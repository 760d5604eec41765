package unnamed;

/**
 * Exception that indicates 204 Http response code.
 */
public final class NoContentException extends Throwable {
}
