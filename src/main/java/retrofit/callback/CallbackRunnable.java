package retrofit.callback;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands one call outcome to its callback. The stored result is either a Throwable or a Response,
 * depending on the constructor.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Call call;
    public final Callback callback;
    public final Object result;

    public CallbackRunnable(final Call call, final Callback callback, final Throwable t) {
        this.kind = 0;
        this.call = call;
        this.callback = callback;
        this.result = t;
    }

    public CallbackRunnable(final Call call, final Callback callback, final Response response) {
        this.kind = 1;
        this.call = call;
        this.callback = callback;
        this.result = response;
    }

    // Delivers either the failure or the response, depending on which constructor was used.
    @Override
    public final void run() {
        // Kind fixes the result's type. 0 sends a Throwable to onFailure, and 1 sends a Response
        // to onResponse, unless the call was canceled meanwhile. Only the two constructors set kind.
        switch(kind) {
            case 0:
                this.callback.onFailure(this.call, (Throwable)this.result);
                break;
            default:
                if (this.call.isCanceled()) {
                    this.callback.onFailure(this.call, new IOException("Canceled"));
                } else {
                    this.callback.onResponse(this.call, (Response)this.result);
                }
        }
    }
}
