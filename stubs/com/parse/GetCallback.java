// Stand-in for the Parse SDK's get callback.
package com.parse;

public abstract class GetCallback<T extends ParseObject> {

    public abstract void done(T object, ParseException e);
}
