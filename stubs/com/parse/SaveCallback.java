// Stand-in for the Parse SDK's save callback.
package com.parse;

public abstract class SaveCallback {

    public abstract void done(ParseException e);
}
