/* Stand-in for okhttputils' RequestCall (see com.zhy.http.okhttp.OkHttpUtils). */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private static int nextId;
    private final Request request;
    /**
     * Each call gets the next number here, unlike the library, where the id comes from the
     * builder's id(), 0 when unset.
     */
    private final int id = nextId++;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        Request sent = request.body() == null ? request
                : request.newBuilder().method(request.method(), counting(request.body(), callback)).build();
        call = OkHttpUtils.client().newCall(sent);
        // No onBefore or onAfter is called around the request here, unlike the library's callback.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                OkHttpUtils.mainHandler().post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        throw new IOException("Canceled!");
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.mainHandler().post(() -> callback.onResponse(result, id));
                } catch (final Exception e) {
                    OkHttpUtils.mainHandler().post(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** As the library's CountingRequestBody: each write of the body reports the share sent to inProgress, on the main thread. */
    private <T> RequestBody counting(final RequestBody body, final Callback<T> callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final float progress = written * 1.0f / total;
                        OkHttpUtils.mainHandler().post(() -> callback.inProgress(progress, total, id));
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
