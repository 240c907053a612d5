package com.renvanex.sgs.google;

/** Exception thrown when something went wrong with in-app billing. */
public class IabException extends Exception {
    IabResult mResult;
    
    /**
     * The exception message comes from the result, and getResult gives back its response code.
     */
    public IabException(IabResult r) {
        this(r, null);
    }
    
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    
    public IabException(IabResult r, Exception cause) {
        // r must not be null, since its message is read here.
        super(r.getMessage(), cause);
        mResult = r;
    }
    
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    
    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() {
        return mResult;
    }
}
