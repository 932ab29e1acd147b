package fr.evdevio.mesure.library.android.internal.request;

import fr.evdevio.mesure.library.android.EstatStreamingTagger.SendingMode;
import fr.evdevio.mesure.library.android.EstatStreamingTagger.StreamingEvent;
import fr.evdevio.mesure.library.android.tagging.StreamingTagImpl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the eStat SDK's streaming request (the vendor's class is not available): a snapshot
 * of the tagger's values taken when the request is made, sent by
 * {@link fr.evdevio.mesure.library.android.internal.LibraryInitializer#enqueue(StreamingRequest)}
 * as the query parameters of a GET. Null values are left out.
 */
public class StreamingRequest {

    public enum RequestType {
        EVENT,
        POLLING
    }

    private final StreamingEvent event;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public StreamingRequest(StreamingTagImpl tagger, StreamingEvent event, RequestType type, boolean isConnected, SendingMode mode) {
        this.event = event;
        put("serial", tagger.getSerial());
        put("event", event.getCode());
        put("type", type);
        put("mode", mode);
        put("connected", isConnected);
        put("streamingType", tagger.getStreamingType());
        put("name", tagger.getMediaName());
        put("url", tagger.getMediaUrl());
        put("length", tagger.getMediaLength());
        put("volume", tagger.getMediaVolume());
        put("position", tagger.getCurrentPosition());
        put("previousPosition", tagger.getPreviousPosition());
        put("level1", tagger.getLevel1());
        put("level2", tagger.getLevel2());
        put("level3", tagger.getLevel3());
        put("level4", tagger.getLevel4());
        put("level5", tagger.getLevel5());
        put("genre", tagger.getMediaGenre());
        put("provider", tagger.getMediaProvider());
        put("customData", tagger.getCustomData());
        put("diffMode", tagger.getMediaDiffMode());
        put("channel", tagger.getMediaChannel());
        put("contentId", tagger.getMediaContentId());
        put("netMeasurement", tagger.getNetMeasurement());
        put("newLevel1", tagger.getNewLevel1());
        put("newLevel2", tagger.getNewLevel2());
        put("newLevel3", tagger.getNewLevel3());
        put("newLevel4", tagger.getNewLevel4());
        put("newLevel5", tagger.getNewLevel5());
        put("newLevel6", tagger.getNewLevel6());
        put("newLevel7", tagger.getNewLevel7());
        put("newLevel8", tagger.getNewLevel8());
        put("newLevel9", tagger.getNewLevel9());
        put("newLevel10", tagger.getNewLevel10());
        put("newLevel11", tagger.getNewLevel11());
    }

    private void put(String name, Object value) {
        if (value != null) {
            parameters.put(name, String.valueOf(value));
        }
    }

    public StreamingEvent getEvent() {
        return event;
    }

    public void setSequence(int sequence) {
        put("seq", sequence);
    }

    /**
     * @return the query parameters, in order, the sequence last once set
     */
    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }
}
