/*
 * Declares no members; DirProvider extends it and adds the path getters.
 */
package com.velnovio.proxy;

public interface ShareDirProvider {
}
