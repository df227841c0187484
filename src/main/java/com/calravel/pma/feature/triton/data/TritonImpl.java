/*
 * Talks to the Triton streaming service. It rewrites live stream URLs, requests provisioning data
 * for a mount, opens the sideband metadata event stream, and fetches and renders VAST companion
 * ads. When full screen companions are enabled, prepareLiveStreamUrl parses and provisions the
 * stream, creates a session through the session manager, and builds the URL from the provisioned
 * server data. Otherwise, or when parsing or provisioning yields nothing, it only appends the
 * listener id to the given URL. The session uuid links the stream URL to the metadata connection
 * through the sbmid parameter.
 */
package com.calravel.pma.feature.triton.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Supplier;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samskivert.mustache.Mustache;
import com.calravel.R;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.commons.stream.annimon.Sx;
import com.calravel.commons.xml.dom.Dom;
import com.calravel.pma.feature.triton.data.sse.Sse;
import com.calravel.pma.feature.triton.entity.Triton;

import io.reactivex.rxjava3.core.Maybe;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TritonImpl implements Triton {

    private static final String TAG = "TritonImpl";

    private static final String QP_BANNERS = "banners";
    private static final String QP_SBMID = "sbmid";
    private static final String QP_LSID = "lsid";

    private final Configuration cfg;
    /**
     * Present only when displayFullScreenCompanion is set; its absence sends every URL down the
     * plain lsid-only path.
     */
    private final Optional<SessionManager> sessionManager;
    private final Supplier<String> listenerId;
    private final OkHttpClient httpClient;

    public TritonImpl(Context context, Configuration cfg) {
        this.cfg = cfg;
        this.sessionManager = cfg.displayFullScreenCompanion
                ? Optional.of(new SessionManagerImpl(this))
                : Optional.empty();
        listenerId = Suppliers.memoize(this::generateLsid);

        // This one client serves both the metadata event stream and the VAST requests.
        httpClient = newHttpClient();
    }



    @Override
    public Uri prepareLiveStreamUrl(Uri url) {
        // With ads enabled and successful provisioning, the result is the composed server URL
        // carrying sbmid, banners and lsid. If any step yields empty, the result is the input URL
        // with only lsid appended.
        return sessionManager()
                .flatMap(sm -> prepareUriForAds(sm, url))
                .orElse(appendLsid(url, listenerId.get())
                );
    }



    @Override
    public Optional<LiveStreamUrl> parse(String liveStreamUrl) {
        return new TritonLiveStreamUrlCheker().parse(liveStreamUrl);
    }



    private Optional<Uri> prepareUriForAds(SessionManager sm, Uri liveStreamUri) {
        // Clearing first means a failed parse or provisioning leaves no earlier session for
        // startSession to pick up.
        sm.clearSession();
        // The parsed URL and its provisioning response travel on as a pair, which createSession
        // receives as first and second.
        return parse(liveStreamUri.toString())
                .custom(Sx.zipFlatMap(this::doProvisioningRequest))
                .map(urlAndResponse -> sm.createSession(urlAndResponse.first, urlAndResponse.second, cfg.bannerFormats))
                .map(this::composeStreamUrl);
    }



    @Override
    public Optional<ProvisioningResponse> doProvisioningRequest(
            TritonImpl.LiveStreamUrl liveStreamUrl) {
        final String requestUrl = buildUrl(liveStreamUrl.mountPoint);
        // try-with-resources closes the response and its body. An IOException is printed and turns
        // into empty, and a null parse result also gives empty.
        try (Response response = Httpx.request(requestUrl).execute()){
            try (ResponseBody body = response.body()
             ) {
                 return Optional.ofNullable(ProvisioningResponseImpl.parse(body.byteStream()));
            }
        }catch (IOException e) {
              e.printStackTrace();
         }
        return Optional.empty();
    }

    private static String buildUrl(String mountPoint) {
        // For mount "ABC" this yields the base URL followed by
        // "api/livestream?mount=ABC&version=1.9&transports=http". Because the path is appended
        // directly, the base string resource must end with a slash.
        return Res.str(R.string.triton_base_url) + "api/livestream?mount=" + mountPoint + "&version=1.9&transports=http";
    }

    @Override
    public Uri composeStreamUrl(TritonSession session) {
          ProvisioningResponse pr = session.provisioningResponse;

           return appendLsid(new Uri.Builder()
                    .scheme(pr.serverProtocol)
                    .encodedAuthority(pr.serverIp +":"+ pr.serverPort)
                    .appendEncodedPath(pr.mount + pr.streamSuffix)
                    .encodedQuery(session.liveStreamUrl.urlQuery)
                    .appendQueryParameter(QP_SBMID, session.uuid)
                    .appendQueryParameter(QP_BANNERS, cfg.bannerFormats)
                    .build(), listenerId.get());
    }

    // sideband metadata arrives as server-sent events; the first parsable one is taken
    @Override
    public Maybe<SidebandMetadata> getSidebandMetadata(TritonSession session) {
            ProvisioningResponse pr = session.provisioningResponse;

            // Unlike the stream URL, appendPath here percent-encodes mount plus metadataSuffix as
            // a single path segment.
            String sbmUri = new Uri.Builder()
                   .scheme(pr.serverProtocol)
                    .encodedAuthority(pr.serverIp +":"+ pr.serverPort)
                     .appendPath(pr.mount + pr.metadataSuffix)
                     .appendQueryParameter(QP_SBMID, session.uuid)
                     .appendQueryParameter(QP_BANNERS, cfg.bannerFormats)
                     .build()
                     .toString();

            Log.d(TAG, "getSidebandMetadata() sbmUri = " + sbmUri);

        // Nothing connects until someone subscribes. firstElement completes empty if the event
        // stream ends before any parsable event arrives.
        return new Sse.RxSse(httpClient).connectTo( sbmUri )
                .map(this::parseSidebandMetadata)
                .filter(Optional::isPresent)
                .map(Optional::orElseThrow)
                .firstElement()
       ;
    }

    private OkHttpClient newHttpClient() {
        // A read timeout of 0 disables it in OkHttp, so the long-lived event stream is not cut off
        // between events. VAST requests share this client and so also have no read timeout.
        return Httpx.getClient().newBuilder()
                .readTimeout(0, TimeUnit.SECONDS)
                .build()
       ;
    }
    @Override
    public Optional<SessionManager> sessionManager() {
        return sessionManager;
    }

    private String generateLsid() {
        return "app:" + UUID.randomUUID().toString().toLowerCase(Locale.US);
       // listener ID in the form "app:[UUID]"; memoized, so it stays the same for the app instance
    }

    private Uri appendLsid(Uri url, String lsid) {
        // For a query of "a=1" the result is "a=1&lsid=app:...", and a URL with no query gets just
        // "lsid=app:...". The encoded form keeps existing escapes intact.
        String query = url.getEncodedQuery();
        String qlsid = QP_LSID + "=" + lsid;
        if (!LangUtils.isEmpty(query)) {
            query = query + "&" + qlsid;
        } else {
            query = qlsid;
        }
        return url.buildUpon().encodedQuery(query).build();
    }

    private Optional<SidebandMetadata> parseSidebandMetadata(Sse.MessageEvent serverSentEvent) {
        Log.d(TAG, "parseSidebandMetadata:" + serverSentEvent);
        try {
            // A null result from Gson also becomes empty, so the stream filter drops it.
            return Optional.ofNullable(new Gson().fromJson(serverSentEvent.data, SidebandMetadata.class));
        } catch (JsonSyntaxException e) { // not metadata, e.g. a keep-alive
            return Optional.empty();
        }
    }

    public Configuration getCfg() {
        return cfg;
    }

    /**
     * Requires metadata.parameters to be non-null and to hold ad_vast_url. The call goes through
     * FirebasePerfOkHttpClient so it is recorded as a network trace, and the whole body is read
     * into a string.
     */
    String requestVastData(SidebandMetadata metadata) throws IOException {
        Request  request = new Request.Builder()
                .url(metadata.parameters.ad_vast_url)
                .build();

        Call call = httpClient.newCall(request);
        try (Response response = FirebasePerfOkHttpClient.execute(call);
             ResponseBody body = response.body();
        ) {
            return body.string();
        }
    }

    String extractHtmlSnippet(String vastData) throws XPathException, SAXException, ParserConfigurationException, IOException {
        return Dom.with().input(vastData)
                .parseWithXpath(TritonImpl::parseVastResponse);
    }

    String assembleAdHtmlPage(String html) throws IOException {
        // The configured template is compiled on every call, and the snippet string is passed as
        // its whole context.
        String tmpl = getCfg().adHtmlPage.get();
        return Mustache.compiler().compile(tmpl).execute(html);
    }

    private static String parseVastResponse(Document document, XPath xpath) throws XPathExpressionException {
        // evaluate with a string result gives the text content of the first HTMLResource under any
        // Companion of any CompanionAds element in document order.
        return xpath.evaluate("//CompanionAds/Companion/HTMLResource", document);
    }
}
