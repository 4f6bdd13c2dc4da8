// Plain stand-in for the video cache library (no registry serves it): there is no local proxy
// and no cache, so getProxyUrl hands back the source URL and the player streams it directly.
package com.selroren.videocache;

import android.content.Context;

import com.selroren.videocache.headers.HeaderInjector;

public class HttpProxyCacheServer {

    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder singleFileBandwidth(int bandwidth) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
