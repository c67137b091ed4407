package org.galvovo.libadblockplus.android.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The project's website, which serves the files that the loaders fetch.
 */
interface DreamlandApiService {

    /**
     * A conditional GET of a full URL: with the ETag of the copy at hand, an unchanged file
     * answers 304 Not Modified.
     */
    @Streaming
    @GET
    Call<ResponseBody> getFile(@Url String url, @Header("If-None-Match") String etag);
}
