/*
 * Signature record pairing an id with the path string of a signature, both read-only here.
 */
package com.teltevo.tallerbike.model.company;

import java.io.Serializable;

public class UserSignature implements Serializable {

    private int id;
    private String path_signature;

    public int getId() {
        return id;
    }

    public String getPath_signature() {
        return path_signature;
    }
}
