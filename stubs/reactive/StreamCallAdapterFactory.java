package reactive;

import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;

/**
 * Lets Retrofit return a Stream: hands on to Retrofit's RxJava 1 adapter and wraps its Observable.
 */
public final class StreamCallAdapterFactory extends CallAdapter.Factory {
    private final RxJavaCallAdapterFactory rxJava = RxJavaCallAdapterFactory.create();

    public static StreamCallAdapterFactory create() {
        return new StreamCallAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Stream.class) {
            return null;
        }
        Type item = getParameterUpperBound(0, (ParameterizedType) returnType);
        final CallAdapter<Object, Observable<Object>> observable = (CallAdapter<Object, Observable<Object>>)
                rxJava.get(TypeToken.getParameterized(Observable.class, item).getType(), annotations, retrofit);
        return new CallAdapter<Object, Stream<Object>>() {
            @Override
            public Type responseType() {
                return observable.responseType();
            }

            @Override
            public Stream<Object> adapt(Call<Object> call) {
                return new Stream<>(observable.adapt(call));
            }
        };
    }
}
