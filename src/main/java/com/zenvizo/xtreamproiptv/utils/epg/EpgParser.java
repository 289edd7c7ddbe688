package com.zenvizo.xtreamproiptv.utils.epg;

import android.util.Xml;

import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.models.EpgModel;
import com.zenvizo.xtreamproiptv.utils.UrlCodec;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the provider's XMLTV guide (xmltv.php of the stored account). parse() blocks, so it is
 * called on a background thread; each programme becomes an EpgModel with its times as read
 * ("yyyyMMddHHmmss +ZZZZ").
 */
public class EpgParser {
    private final List<EpgModel> epgList = new ArrayList<>();

    public List<EpgModel> getEpgList() {
        return epgList;
    }

    /** Fetches and reads the guide; a failed request or a broken document leaves what was read so far. */
    public void parse() {
        AppPreferences p = AppPreferences.instance;
        // Credentials are query values here, so they are URL-encoded.
        String url = p.getUrl() + "xmltv.php?username=" + UrlCodec.encode(p.getUsername())
                + "&password=" + UrlCodec.encode(p.getPassword());
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take 10 s. A read that stalls for 60 s ends the parse with what was
            // read.
            c.setConnectTimeout(10_000);
            c.setReadTimeout(60_000);
            // Any other status leaves the list as it was; the finally still disconnects.
            if (c.getResponseCode() != 200) return;
            try (InputStream in = c.getInputStream()) {
                read(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private void read(InputStream in) throws Exception {
        XmlPullParser x = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        x.setInput(in, null);
        EpgModel m = null;
        for (int ev = x.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = x.next()) {
            if (ev == XmlPullParser.START_TAG) {
                String tag = x.getName();
                if ("programme".equals(tag)) {
                    // A new programme tag drops any unclosed one before it.
                    m = new EpgModel();
                    m.setStart(x.getAttributeValue(null, "start"));
                    m.setStop(x.getAttributeValue(null, "stop"));
                    m.setChannelId(x.getAttributeValue(null, "channel"));
                } else if (m != null && "title".equals(tag)) {
                    // nextText() leaves the parser on the closing tag, so the loop goes on from
                    // there.
                    m.setTitle(x.nextText());
                } else if (m != null && "desc".equals(tag)) {
                    m.setDescription(x.nextText());
                }
            } else if (ev == XmlPullParser.END_TAG && m != null && "programme".equals(x.getName())) {
                // Only closed programmes are kept. One cut off by an error is lost, but earlier
                // ones stay.
                epgList.add(m);
                m = null;
            }
        }
    }
}
