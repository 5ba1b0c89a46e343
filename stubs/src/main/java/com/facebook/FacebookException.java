// Stand-in for the Facebook SDK's FacebookException: the error type of FacebookCallback.onError
// (the stand-in login and share never fail).
package com.facebook;

public class FacebookException extends RuntimeException {
}
