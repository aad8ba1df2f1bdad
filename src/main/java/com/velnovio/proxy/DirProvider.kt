/*
 * Adds two read-only path strings to ShareDirProvider, which itself declares nothing.
 */
package com.velnovio.proxy

/**
 * Share and root directories; registered under ShareDirProvider.
 */
interface DirProvider : ShareDirProvider {
    val shareDirPath: String
    val rootPath: String
}
