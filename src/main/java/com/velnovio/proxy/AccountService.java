/*
 * Lets any module log the user out through an interface, without depending on the login code.
 */
package com.velnovio.proxy;

public interface AccountService {
    // Ends the login and returns to the login screen.
    void logout();
}
