/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Texts from a resource bundle, by key and language.
 */
public class I18nImpl {
    private final String bundleBaseName;

    public I18nImpl(String bundleBaseName) {
        this.bundleBaseName = bundleBaseName;
    }

    /**
     * The text in that language's bundle, or in the base bundle where the language has none.
     */
    public String getText(String key, String language) {
        return ResourceBundle.getBundle(bundleBaseName, new Locale(language), getClass().getClassLoader(),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
    }
}
