/* Stand-in for the Facebook SDK's Response, which no registry serves here. */
package com.facebook;

public class Response {
}
