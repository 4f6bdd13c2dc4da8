// Stand-in for the video cache library's HeaderInjector (no registry serves that library).
package com.selroren.videocache.headers;

import java.util.Map;

public interface HeaderInjector {

    Map<String, String> addHeaders(String url);
}
