/*
 * Callback that takes two arguments and returns an R through invoke.
 */
package func;

import core.FunctionBase;

public interface Function2<P1, P2, R> extends FunctionBase<R> {

    R invoke(P1 p1, P2 p2);
}
