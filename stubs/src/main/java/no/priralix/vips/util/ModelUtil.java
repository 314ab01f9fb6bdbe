/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelUtil {
    private static final Pattern IMAGE_SOURCE = Pattern.compile("(<img[^>]*\\ssrc=\")([^\":]+)\"");

    /**
     * Every img whose source names a resource beside the class gets that resource inline, as base64
     * data; the rest of the text comes back as it is.
     */
    public String getTextWithBase64EncodedImages(String text, Class<?> modelClass) throws IOException {
        Matcher matcher = IMAGE_SOURCE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String replacement = matcher.group();
            try (InputStream image = modelClass.getResourceAsStream(matcher.group(2))) {
                if (image != null) {
                    String type = matcher.group(2).substring(matcher.group(2).lastIndexOf('.') + 1);
                    replacement = matcher.group(1) + "data:image/" + type + ";base64,"
                            + Base64.getEncoder().encodeToString(image.readAllBytes()) + "\"";
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
