package stubs.server;

/**
 * Stands in for the Rider service's refusals: an error code and a message for the user, sent in
 * the envelope {"responseCode":"ERROR","error":{"code","message","description"}}.
 */
final class ServiceError extends RuntimeException {
    final String code;

    ServiceError(String code, String message) {
        super(message);
        this.code = code;
    }
}
