/*
 * Keeps at most one Triton session and, once started, takes the first sideband metadata event from
 * that session's event stream. It builds ad HTML from that event and passes both to the registered
 * listener on the Android main thread. createSession stores the session that startSession reads,
 * so it must run first. setSessionListener must also be called before an event arrives, because
 * the listener field is used without a null check. stopSession disposes the running subscription,
 * while clearSession only drops the stored session.
 */
package com.calravel.pma.feature.triton.data;

import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.feature.triton.entity.Triton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathException;

import org.xml.sax.SAXException;

@SuppressWarnings("FieldCanBeLocal")
class SessionManagerImpl extends Triton.SessionManager {

    private final TritonImpl triton;

    private Triton.TritonSession session;

    private Triton.OnSidebandMetadataReceiveListner listener;
    private Disposable subscribe;

    public SessionManagerImpl(TritonImpl triton) {
        this.triton = triton;
    }

    @Override
    public void clearSession() {
        session = null;
    }

    @Override
    public void startSession() {
        // Without a created session there is nothing to connect to, so the call returns without
        // subscribing.
        if (session == null) return;

        // The metadata stream, the VAST request, XML parsing and template rendering all run on the
        // io scheduler. A failure in any of them reaches the error callback, which only prints the
        // stack trace.
        subscribe = getStreamSidebandAd(session)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sidebandMetadataStringTuple -> {
                    // run unpacks the pair into the metadata and the finished HTML page built from
                    // it.
                    sidebandMetadataStringTuple.run((sidebandMetadata, ads) -> {
                        listener.onSidebandMetadataReceive(sidebandMetadata, ads);
                    });
                }, Throwable::printStackTrace);
    }

    @Override
    public void stopSession() {
        // Does nothing if startSession never subscribed. The stored session is kept, so
        // startSession can connect again afterwards.
        if (subscribe != null) {
            if (!subscribe.isDisposed()) {
                subscribe.dispose();
            }
        }
    }

    @Override public void setSessionListener(Triton.OnSidebandMetadataReceiveListner listener) {
        this.listener = listener;
    }

    @Override
    public Triton.TritonSession createSession(TritonImpl.LiveStreamUrl liveStreamUrl, TritonImpl.ProvisioningResponse provisioningResponse,
                                       String bannerFormats) {
        // The new session also replaces the stored one, so startSession always uses the most
        // recently created session. bannerFormats is not kept on the session.
        Triton.TritonSession session = this.session = new Triton.TritonSession();
        session.liveStreamUrl = liveStreamUrl;
        session.provisioningResponse = provisioningResponse;
        // This random id becomes the sbmid query parameter, which ties the stream URL to its
        // sideband metadata connection.
        session.uuid = UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH);

        return session;
    }

    private Maybe<Tuple2<Triton.SidebandMetadata, String>> getStreamSidebandAd(Triton.TritonSession session) {
        // An exception thrown by adHtml inside map ends the Maybe with an error rather than an
        // item.
        return triton.getSidebandMetadata(session).map(sm -> Tuple.of(sm, adHtml(sm)));
    }

    private String adHtml(Triton.SidebandMetadata sidebandMetadata) throws IOException, XPathException, SAXException, ParserConfigurationException {
        // Three steps run in order: fetch the VAST XML from the metadata's ad URL, extract the
        // companion HTML resource, then insert it into the configured page template.
        String vastData   = triton.requestVastData(sidebandMetadata);
        String htmlSnippet= triton.extractHtmlSnippet(vastData);
        return triton.assembleAdHtmlPage(htmlSnippet);
    }
}
