package com.valredor.rider;

import java.util.HashMap;

/**
 * Service responses keyed by the request id of the intent that asked for them
 * (ValredorIntent.getRequestId). A null response is kept as a key with a null value.
 */
public class ResponseCache extends HashMap<Long, Object> {
}
