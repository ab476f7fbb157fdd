/*
 * Builds string keys of the form "<type>_<id>". buildVideoKey takes the type text from a
 * SourceType value, while buildTypedKey derives it from a VideoPlayer scene's content type.
 */
package com.jalnelin.player.controls;

abstract class EventKeys {

    enum SourceType {
        VIDEO("video"),
        AD("ad");

        private final String value;
        SourceType(String v) { this.value = v; }
        public String getValue() { return value; }
    }

    public static String buildVideoKey(SourceType sourceType, String externId) {
        return (sourceType.getValue() + "_" + externId);
    }

    public static String buildTypedKey(VideoPlayer sceneVideo, String externId) {
        String typeStr = null;
        if(sceneVideo != null) {
            if(sceneVideo.type == VideoPlayer.ContentType.CONTENT) { typeStr = "video"; }
            if(sceneVideo.type == VideoPlayer.ContentType.AD) { typeStr = "ad"; }
        }
        // If sceneVideo is null, or its type is neither CONTENT nor AD, typeStr stays null and the
        // key begins "null_", for example "null_42".
        return (typeStr + "_" + externId);
    }
}
