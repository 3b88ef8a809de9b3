package core;

/**
 * The common type of the func.FunctionN types, each returning R.
 */
public interface FunctionBase<R> {
}
