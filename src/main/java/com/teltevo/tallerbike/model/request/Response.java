package com.teltevo.tallerbike.model.request;

/** Wrapper read from local preference JSON: {"result": T}. */
public class Response<T> {

    private T result;

    public T getResult() {
        return result;
    }
}
