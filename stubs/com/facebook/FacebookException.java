/* Stand-in for Facebook's FacebookException (not served here). */
package com.facebook;

public class FacebookException extends RuntimeException {
}
