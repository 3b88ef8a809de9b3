/*
 * Callback that takes no arguments and supplies an R through invoke.
 */
package func;

import core.FunctionBase;

public interface Provider<R> extends FunctionBase<R> {

    R invoke();

}
