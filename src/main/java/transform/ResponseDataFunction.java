package transform;

import com.syvafen.filecleaner.mvp.model.BaseResponse;

import rx.functions.Func1;

/**
 * Maps a BaseResponse to its data (an RxJava 1 function).
 */
public class ResponseDataFunction<T> implements Func1<BaseResponse<T>, T> {
    @Override
    public T call(BaseResponse<T> response) {
        // The status is not checked. A failed reply maps to whatever data it carries, which can be
        // null.
        return response.getData();
    }
}
