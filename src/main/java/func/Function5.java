/*
 * Five-parameter function type over FunctionBase; it declares no invoke method itself.
 */
package func;

import core.FunctionBase;

public interface Function5<P1, P2, P3, P4, P5, R> extends FunctionBase<R> {

}
