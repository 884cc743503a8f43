package com.minofen.liveness.util;

/**
 * File helper of the liveness screen; a session keeps no files, so it holds nothing.
 */
public class IFile {
}
