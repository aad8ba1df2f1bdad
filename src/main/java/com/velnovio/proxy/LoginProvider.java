/*
 * Maps one resource id to another int and offers two clearing or logout calls.
 */
package com.velnovio.proxy;

public interface LoginProvider {
    int getLocalizedRes(int resId);

    void clearUserInfo();

    void logoutAndNavigate();
}
