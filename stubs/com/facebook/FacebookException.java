/* Stand-in for the Facebook SDK's FacebookException, which no registry serves here. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
