package com.belrazo.mepsdk.domain;

/**
 * One user action with its arguments held until execute runs; P is what execute gets, R the
 * request object given at construction.
 */
public abstract class UseCase<P, R> {
    /**
     * Fixed for the object's life; every execute uses this same request.
     */
    protected final R request;

    protected UseCase(R request) {
        this.request = request;
    }

    public abstract void execute(P param);
}
