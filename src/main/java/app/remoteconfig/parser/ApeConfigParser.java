package app.remoteconfig.parser;

import android.content.Context;
import android.util.Xml;

import com.bravimex.weatherlive.core.location.util.AppLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileReader;
import java.io.IOException;

/**
 * Reads one value from a device config file in the shape of the system weather config:
 * elements with name and value attributes, e.g. {@code <item name="default_city_id" value="..."/>}.
 */
public class ApeConfigParser {
    private final String path;

    public ApeConfigParser(Context context, String path) {
        this.path = path;
    }

    /**
     * The value of the first element named key, or def when the file is missing or unreadable or
     * has no such element.
     */
    public String getValue(String key, String def) {
        // A missing file throws FileNotFoundException, which is an IOException, so def is
        // returned.
        try (FileReader reader = new FileReader(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only the name attribute is matched, whatever the element's tag. The first match
                // wins and later ones are never read.
                if (event == XmlPullParser.START_TAG && key.equals(parser.getAttributeValue(null, "name"))) {
                    String value = parser.getAttributeValue(null, "value");
                    // If the first matching element has no value attribute, the result is def and
                    // later matches are not tried.
                    return value == null ? def : value;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            AppLog.warn("ApeConfigParser", "Can't read " + path + ": " + e);
        }
        return def;
    }
}
