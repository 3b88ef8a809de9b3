/*
 * Callback that takes one argument and returns an R through invoke.
 */
package func;

import core.FunctionBase;

public interface Function1<P1, R> extends FunctionBase<R> {
    R invoke(P1 p1);
}
