package com.martiansoftware.chatkeeper.lib;

/**
 * Licences that the program knows without a licence file.
 */
public final class Licenses {

    /** No licence: not valid, not expired, no expiration. */
    public static final License DEFAULT = new License(false, null);

    /**
     * Holds only constants and is never instantiated.
     */
    private Licenses() {}
}
