/*
 * Contract with a single no-argument update() callback.
 */
package com.pritedex.moviereviewtrailer;

public interface Updateable {
    public void update();
}
