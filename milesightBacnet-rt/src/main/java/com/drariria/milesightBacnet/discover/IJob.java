/*
 * Declares a single run step that takes a context and may throw.
 */
package com.drariria.milesightBacnet.discover;

import javax.baja.sys.Context;

public interface IJob
{
    void run(Context context) throws Exception;
}
