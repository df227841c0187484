/*
 * Contract for handling Triton streams, plus the plain data holders passed between its steps. The
 * signatures chain: parse turns a live URL into a LiveStreamUrl, doProvisioningRequest turns that
 * into a ProvisioningResponse, and SessionManager.createSession combines both with banner formats
 * into a TritonSession. composeStreamUrl and getSidebandMetadata then work from that session. All
 * holders are classes with public mutable fields and no logic.
 */
package com.calravel.pma.feature.triton.entity;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.calravel.commons.func.Function;

import io.reactivex.rxjava3.core.Maybe;

import java.util.function.Supplier;

/** Triton Digital streams: listener id, provisioning, sideband (SSE) ad metadata. */
public interface Triton {

    Uri prepareLiveStreamUrl(Uri url);

    Optional<LiveStreamUrl> parse(String liveStreamUrl);

    Optional<ProvisioningResponse> doProvisioningRequest(LiveStreamUrl liveStreamUrl);

    Uri composeStreamUrl(TritonSession session);

    Maybe<SidebandMetadata> getSidebandMetadata(TritonSession session);

    /**
     * Optional, so callers must handle an implementation that has no session manager.
     */
    Optional<SessionManager> sessionManager();

    /** The URL hook of live items. */
    default Function<Uri, Uri> getUrlPreparator() {
        // A method reference, so each call to the returned function goes through
        // prepareLiveStreamUrl on this instance.
        return this::prepareLiveStreamUrl;
    }

    class Configuration {
        public boolean addLiveStreamUniqueId;
        public boolean displayFullScreenCompanion;
        public String bannerFormats;
        /**
         * A Supplier, so the page is produced only when get is called.
         */
        public Supplier<String> adHtmlPage;
    }

    class LiveStreamUrl {
        public String mountPoint;
        public String urlQuery;
    }

    interface OnSidebandMetadataReceiveListner {
        void onSidebandMetadataReceive(SidebandMetadata metadata, String adHtml);
    }

    /**
     * Every value is a string, the port included; when ProvisioningResponseImpl fills it, a field
     * missing from the XML becomes an empty string.
     */
    class ProvisioningResponse {
        public String serverProtocol;
        public String serverIp;
        public String serverPort;
        public String mount;
        public String streamSuffix;
        public String metadataSuffix;
    }

    abstract class SessionManager {
        public abstract void clearSession();

        public abstract void startSession();

        public abstract void stopSession();

        public abstract void setSessionListener(OnSidebandMetadataReceiveListner listener);

        public abstract TritonSession createSession(LiveStreamUrl liveStreamUrl, ProvisioningResponse provisioningResponse,
                                                    String bannerFormats);
    }

    class SidebandMetadata {
        public Parameters parameters;

        public static class Parameters {
            /**
             * Boxed Integer, so a missing cue duration stays null instead of 0.
             */
            public Integer cue_time_duration;
            public String ad_id;
            public String ad_vast_url;
        }
    }

    class TritonSession {
        public LiveStreamUrl liveStreamUrl;
        public ProvisioningResponse provisioningResponse;
        public String uuid;
    }
}
