package retrofit.callback;

import retrofit2.Callback;
import retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1;
import retrofit2.Response;

/**
 * Hands one call outcome to its callback. The stored result is either a Throwable or a Response,
 * depending on the constructor.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    public final Callback callback;
    public final Object result;

    public CallbackRunnable(final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, final Callback callback, final Throwable t) {
        super();
        this.kind = 0;
        this.call = call;
        this.callback = callback;
        this.result = t;
    }

    public CallbackRunnable(final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, final Callback callback, final Response response) {
        super();
        this.kind = 1;
        this.call = call;
        this.callback = callback;
        this.result = response;
    }

    // Delivers either the failure or the response, depending on which constructor was used.
    @Override
    public final void run() {
        // Kind fixes the result's type. 0 sends a Throwable to a, and 1 sends a Response to b.
        // Only the two constructors set kind.
        switch(kind) {
            case 0:
                DefaultCallAdapterFactory$ExecutorCallbackCall$1.a(this.call, this.callback, (Throwable)this.result);
                break;
            default:
                DefaultCallAdapterFactory$ExecutorCallbackCall$1.b(this.call, this.callback, (Response)this.result);
        }
    }
}
