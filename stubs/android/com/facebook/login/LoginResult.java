/* Stand-in for the Facebook SDK's LoginResult (a plain stand-in; the service is not rebuilt). */
package com.facebook.login;

public class LoginResult {
}
