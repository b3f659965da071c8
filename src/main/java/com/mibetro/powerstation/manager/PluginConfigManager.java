/*
 * Holds a single set of plugin settings parsed from an XML stream, and makes readers wait until
 * that set exists. applyConfig parses the stream through parseConfigs, stores the result, logs it
 * as JSON and then releases a one-count latch. getConfigs waits on that latch, so a call made
 * before the first successful applyConfig blocks until it finishes. The one shared instance keeps
 * the application context rather than the caller's context.
 */
package com.mibetro.powerstation.manager;

import android.content.Context;
import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.powerstation.model.PluginConfigs;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginConfigManager {

    private static final String logTag = "c";

    private static PluginConfigManager instance;

    private Context appContext;

    private PluginConfigManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static PluginConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginConfigManager(context);
        }

        return instance;
    }

    private PluginConfigs configs;
    private CountDownLatch configLatch = new CountDownLatch(1);

    /**
     * get plugin configs.
     */
    public PluginConfigs getConfigs() {
        try {
            // Blocks until applyConfig counts the latch down; if the thread is interrupted, the
            // stack trace is printed and the current field is returned anyway, which may still be
            // null.
            configLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return configs;
    }

    public void applyConfig(InputStream is) throws XmlPullParserException, IOException {
        // Only the first successful call parses; later streams are ignored. If parseConfigs
        // throws, configs stays null and the latch is not released, so a later call can try again.
        if (configs == null) {
            configs = parseConfigs(is);
            LogUtils.e(logTag, "applyConfig::"+ JSON.toJSONString(configs));
            configLatch.countDown();
        }
    }

    /**
     * Walks parser events: a PluginConfigs is made at START_DOCUMENT, host and backup-host text is
     * kept only inside an open interfaces element, and the Interfaces object is attached when
     * interfaces closes. For example, <interfaces><host>a</host></interfaces> gives host "a" and
     * backupHost null.
     */
    public PluginConfigs parseConfigs(InputStream is) throws XmlPullParserException, IOException {
        PluginConfigs configs = null;
        PluginConfigs.Interfaces interfaces = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    configs = new PluginConfigs();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("interfaces")) {
                        interfaces = new PluginConfigs.Interfaces();
                    } else if (parser.getName().equals("host")) {
                        if (interfaces != null) {
                            // Steps onto the element's text event; the loop's own next() then
                            // moves on from there, so the host END_TAG is still seen.
                            parser.next();
                            interfaces.host = parser.getText();
                        }
                    } else if (parser.getName().equals("backup-host")) {
                        if (interfaces != null) {
                            parser.next();
                            interfaces.backupHost = parser.getText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("interfaces")) {
                        // configs is already set here, because START_DOCUMENT is the parser's
                        // first event.
                        configs.interfaces = interfaces;
                        // Cleared so that host tags appearing after the closing interfaces tag are
                        // ignored.
                        interfaces = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return configs;
    }
}
