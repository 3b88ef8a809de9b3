/*
 * Six-parameter function type over FunctionBase; it declares no invoke method itself.
 */
package func;

import core.FunctionBase;

public interface Function6<P1, P2, P3, P4, P5, P6, R> extends FunctionBase<R> {

}
